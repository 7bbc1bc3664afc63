/*
 * Shows the launch screen and loads the user profile before opening the main screen. One second
 * after creation, a posted runnable starts the profile request with this activity as its listener.
 * Loaded data is saved and leads to MainActivity, as does a skipped request. Empty or failed
 * responses show an error and a retry button, which restarts the load. The navigated flag records
 * that the splash has already moved on.
 */
package com.welmenex.irib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenex.irib.network.ApiRequest2;
import com.welmenex.irib.profile.ProfileHelper;

import ir.privavik.BetterActivity;

import org.json.JSONObject;

/**
 * The activity listens both for the retry button click and for the ApiRequest2 callbacks of the
 * profile load.
 */
public class SplashActivity extends BetterActivity implements View.OnClickListener, ApiRequest2.ApiListener
{
    /**
     * The Handler is created on the UI thread, so the delayed load runs there too.
     */
    private Handler handler = new Handler();
    private boolean navigated;

    /**
     * The runnable is kept in a field so onDestroy can cancel the same instance that was posted.
     */
    private Runnable loadRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            loadContent();
        }
    };

    @Override
    public void onCreate(Bundle saveInstanceState)
    {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_splash);

        // The first load waits one second, which gives the logo animation time to play before the
        // request starts.
        handler.postDelayed(loadRunnable, 1000L);
        findViewById(R.id.splash_retry_btn).setOnClickListener(this);

        ImageView imageView = (ImageView) findViewById(R.id.splash_image);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fall_appear_from_top);
        imageView.startAnimation(animation);

        // navigated starts false on each creation and is set only by openMain.
        navigated = false;
    }

    @Override
    public void onDestroy()
    {
        // A first load still waiting for its second does not run on a finished splash.
        handler.removeCallbacks(loadRunnable);
        // The pending load is removed before the superclass teardown, so a load that has not
        // started yet cannot fire on a finished activity.
        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        // A retry switches back to the loading state and requests again; loadContent calls
        // showLoading a second time, which does no harm.
        showLoading();
        loadContent();
    }

    @Override
    public void onDataLoaded(int requestCode, JSONObject response)
    {
        // The profile is saved before navigating, so MainActivity can read it at once.
        ProfileHelper.saveProfile(this, response);
        openMain();
    }

    @Override
    public boolean onEmptyResponse(int requestCode)
    {
        // After navigation, empty responses are not handled here and false is returned, so no
        // error UI is shown on a finished activity.
        if (navigated)
        {
            return false;
        }

        // false selects the null-response message rather than the no-internet one.
        showError(false);
        return true;
    }

    @Override
    public boolean onConnectionError()
    {
        showError(true);
        return true;
    }

    @Override
    public void onSkipped(int requestCode)
    {
        // A skipped request goes straight to the main screen with no profile saved.
        openMain();
    }

    private void loadContent()
    {
        // Load profile data
        ProfileHelper.loadProfile(this, this, AppUtils.getUserId(this));
        // The loading state is set after the request is started. With the delayed first load, the
        // progress view only appears after the one-second wait.
        showLoading();
    }

    private void openMain()
    {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);

        // finish() removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
        navigated = true;
    }

    private void showLoading()
    {
        // UI changes
        findViewById(R.id.splash_error).setVisibility(View.INVISIBLE);
        findViewById(R.id.splash_retry_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.splash_progress).setVisibility(View.VISIBLE);
    }

    private void showError(boolean connectionError)
    {
        TextView errorText = (TextView) findViewById(R.id.splash_error);
        // setOrHide would hide an empty message, but the line below makes the view visible again
        // in either case.
        AppUtils.setOrHide(errorText,
                connectionError ?
                getString(R.string.connection_error_no_internet) :
                getString(R.string.network_null_response));

        // UI changes
        errorText.setVisibility(View.VISIBLE);
        findViewById(R.id.splash_retry_btn).setVisibility(View.VISIBLE);
        // The progress view is made invisible rather than gone, so the layout does not shift
        // between the loading and error states.
        findViewById(R.id.splash_progress).setVisibility(View.INVISIBLE);
    }
}
