/*
 * Shows one person's profile screen. The header is drawn at once from the intent extras. A profile
 * request then fills a PersonDetail, and onRequestSuccess wires up the collapsing app bar, the
 * like button and a tab pager. The request callbacks tell the profile load (reqId 10) apart from
 * the like request sent in onClick (reqId 11). A successful like starts a fresh profile load that
 * skips the saved copy. Both requests are tagged with BetterActivity.TAG, which onDestroy cancels.
 * The bio tab reads fields of the shared person object, so the pager is built only after that
 * object has been filled.
 */
package com.welmenex.irib.market.person;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.Glide;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.irib.AnswersLogger;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.network.RequestCanceller;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.PersonDetail;
import com.welmenex.irib.market.product.ProductListFragment;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.ui.TabbedActivity;

import ir.privavik.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends TabbedActivity implements View.OnClickListener, EndlessPager, ApiRequest.ApiListener {

    /**
     * Taken first from the intent extras, then overridden by the "id" query parameter of the
     * intent data when there is one. It keys the profile, like, photos and products requests.
     */
    int personId;
    /**
     * personName and personImage come only from the extras and serve only to draw the header
     * before the profile response arrives.
     */
    String personName;
    String personImage;
    /**
     * Created empty in onCreate and filled in place by fromJson on each profile response. The app
     * bar listener, the share item and the bio tab all read this same object.
     */
    PersonDetail person;
    ImageView photo;
    View progressOverlay;
    FloatingActionButton likeButton;
    /**
     * Stays null until the first profile response looks it up in the app bar, so the early
     * showHeader call from onCreate sets only the header text.
     */
    TextView toolbarName;

    /**
     * Called once from onCreate with the intent extras, then again with the fetched Persian name
     * and photo after each profile response. Glide exceptions are caught and printed, so a failing
     * image load does not undo the name already set.
     */
    private void showHeader(String nameFa, String photoUrl) {
        AppUtils.setOrHide((TextView) findViewById(R.id.person_name_fa), nameFa);
        if (toolbarName != null) toolbarName.setText(nameFa);

        photo = (ImageView) findViewById(R.id.person_photo_thumb);
        try {
            Glide.with(this)
                    .load(photoUrl)
                    .apply(AppUtils.profileImageOptions)
                    .into(photo);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Tagged with BetterActivity.TAG so onDestroy can cancel it. useCache is false for the refresh
     * after a like.
     */
    private void loadPerson(boolean useCache) {
        // Only the person id is sent, plus whatever user params ProfileHelper adds. The progress
        // overlay is handed to the request.
        Map<String, String> params = new HashMap<>();
        params.put("person", String.valueOf(personId));
        Map<String, String> requestParams = ProfileHelper.addUserParams(this, params);
        new ApiRequest(this, requestParams, this, progressOverlay)
                .execute(BetterActivity.TAG, useCache, 10);
    }

    @Override
    public final void onRequestSuccess(int reqId, JSONObject jsonObject) {
        if (reqId == 10) {
            try {
                JSONObject p = jsonObject.getJSONObject("person");
                // A missing "person" object or bad JSON is only printed. The view setup below
                // still runs with whatever the PersonDetail already holds.
                person.fromJson(this, p);
                // The id is copied from the activity rather than read from the response, so the
                // share link always uses the requested id.
                person.personId = personId;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            View rootView = getWindow().getDecorView().getRootView();
            if (rootView != null) {
                // Set collapsing action bar appearance
                final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
                if (appBarLayout != null) {
                    toolbarName = (TextView) appBarLayout.findViewById(R.id.toolbar_person_name);
                    // The threshold is half the total scroll range. With a range of 200,
                    // visibleOnCollapse is 100: offsets 0 to -99 hide the toolbar name and show
                    // the like button unless the person is already liked. At -150 the alpha is
                    // abs(-150 + 100) / 200 = 0.25, doubled to 0.5, and at -200 it reaches 1.0.
                    final int visibleOnCollapse = appBarLayout.getTotalScrollRange() / 2;
                    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                        @Override
                        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                            if (verticalOffset > -visibleOnCollapse) {
                                toolbarName.setAlpha(0f);
                                if (!person.liked) likeButton.show(true);
                            } else {
                                likeButton.hide(true);
                                float alpha = ((float) Math.abs(verticalOffset + visibleOnCollapse) / appBarLayout.getTotalScrollRange());
                                toolbarName.setAlpha(alpha * 2);
                            }
                        }
                    });
                }

                // Redraws the header with the fetched values, replacing the ones taken from the
                // intent.
                showHeader(person.nameFa, person.photo);

                AppUtils.setTextById(rootView, R.id.person_name_en, person.nameEn);
                AppUtils.setTextById(rootView, R.id.person_likes, person.likesText);

                likeButton = (FloatingActionButton) findViewById(R.id.person_like_btn);
                likeButton.setOnClickListener(this);
                likeButton.setVisibility(person.liked ? View.INVISIBLE : View.VISIBLE);

                // Init ViewPager
                PersonPagerAdapter pagerAdapter = new PersonPagerAdapter(getSupportFragmentManager());
                // A new adapter is built on every profile response, including the refresh after a
                // like, so the bio tab is recreated with the latest person fields.
                setupViewPager(pagerAdapter);

                // The like showcase passes personId % 2 == 0 and the share showcase in
                // onCreateOptionsMenu passes personId % 2 == 1, so for any one person the two get
                // opposite values.
                if (!person.liked) showTapTargetOnce(this, likeButton, R.string.showcase_person_like,
                        "person_like", personId % 2 == 0);
            }
        } else if (reqId == 11) {
            // Like successful
            likeButton.setIndeterminate(false);
            // After a like succeeds, the profile reloads without the saved copy to refresh
            // the like count and liked flag.
            likeButton.setVisibility(View.INVISIBLE);

            // Load updated profile
            loadPerson(false);
        }
    }

    @Override
    public final boolean onRequestFailed(int reqId, boolean canRetry) {
        // Only a failed profile load shows the error screen over R.id.container. A failed like
        // only stops the button's spinner.
        if (reqId == 10) {
            FragmentNavigator.showError(getSupportFragmentManager(), this, R.id.container, false);
            return true;
        } else {
            // Like failed
            likeButton.setIndeterminate(false);
            return false;
        }
    }

    @Override
    public final boolean onRequestError(int reqId) {
        if (reqId == 10) {
            FragmentNavigator.showError(getSupportFragmentManager(), this, R.id.container, false);
            return true;
        } else {
            // Like failed
            likeButton.setIndeterminate(false);
            return false;
        }
    }

    @Override
    public final void onRetry() {
        FragmentNavigator.hideError(getSupportFragmentManager());
        // Retry may fall back on the saved copy, unlike the post-like refresh.
        loadPerson(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        progressOverlay = findViewById(R.id.person_progress_overlay);

        // Find the person ID, name and image passed with the intent.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            personId = b.getInt("personID");
            personName = b.getString("personName");
            personImage = b.getString("personImage");
        }

        // Find person ID set as a query parameter.
        Uri uri = getIntent().getData();
        // When both extras and a data URI are present, the URI wins. A missing or non-numeric "id"
        // makes Integer.valueOf throw NumberFormatException, so personId becomes 0.
        if (uri != null) {
            try {
                personId = Integer.valueOf(uri.getQueryParameter("id"));
            } catch (NumberFormatException e) {
                personId = 0;
            }
        }

        // Set toolbar
        setTitle("");

        // Instantly show person header to update UI faster.
        showHeader(personName, personImage);

        // The empty PersonDetail must exist before loadPerson runs, because onRequestSuccess fills
        // it in place rather than replacing it.
        if (person == null) {
            person = new PersonDetail();

            // Request person to view details
            loadPerson(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.person, menu);

        // Show the share showcase after menu items have been inflated.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                showTapTargetOnce(PersonActivity.this, findViewById(R.id.action_share_person),
                        R.string.showcase_person_share, "person_share", personId % 2 == 1);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share_person) {
            // The text uses person's names and personId, which are set only once a profile
            // response has arrived. Before that they hold whatever a new PersonDetail starts with.
            AppUtils.shareText(this, getString(R.string.person_share_text, person.nameFa, person.nameEn)
                    + "http://persons.example/person/?id=" + person.personId);

            // Log share event
            AnswersLogger.logShare("PERSON", person.nameFa, "person/"+person.personId);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending load and like requests are dropped when the screen is destroyed; a screen that
        // only stops still gets their answers.
        RequestCanceller.cancel(this, BetterActivity.TAG);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.person_like_btn) {
            // A logged-out user is sent to sign in with request code 100. onActivityResult
            // recreates the activity when that returns result code 1, and the like itself is not
            // sent again automatically.
            if (!ProfileHelper.isLoggedIn(this)) {
                ProfileHelper.requestAuth(this, ProfileHelper.AuthRequestType.LIKE, 100);
                return;
            }

            // The spinner is turned off again in onRequestSuccess, onRequestFailed or
            // onRequestError for the like request.
            likeButton.setIndeterminate(true);

            // Send like request
            Map<String, String> params = new HashMap<>();
            params.put("person", String.valueOf(personId));
            params.put("like", "1");
            // Sent with reqId 11. execute gets false in the position where loadPerson passes
            // useCache.
            new ApiRequest(this, ProfileHelper.addUserParams(this, params), 11, this, false)
                    .execute(BetterActivity.TAG, false, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 100 && resultCode == 1) {
            // User logged-in
            // Recreate activity to update menu and other stuff.
            recreate();
        }
    }

    /**
     * Custom PagerAdapter for this activity sections.
     */
    public final class PersonPagerAdapter extends FragmentPagerAdapter {

        public PersonPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            // Titles and page count both come from SectionConfig.personSections, so getItem's
            // positions must line up with that array.
            return getString(SectionConfig.personSections[position]);
        }

        @Override
        public final Fragment getItem(int position) {
            // Set fragment type based on position
            Fragment fragment;
            Bundle args = new Bundle();
            // Position 1 is the photo grid and 2 is the product list filtered by this person; 0 or
            // any other position is the bio. The bio copies person fields into its arguments when
            // the fragment is made, so later changes to person do not reach a bio fragment that
            // already exists.
            switch (position) {
                case 1:
                    fragment = new PersonPhotosFragment();
                    args.putInt("personID", personId);
                    break;
                case 2:
                    fragment = new ProductListFragment();
                    ListParams params = new ListParams();
                    params.person = String.valueOf(personId);
                    args.putParcelable("productsParams", params);
                    break;
                default:
                    fragment = new PersonBioFragment();
                    args.putString("personBio", person.biography);
                    args.putString("personAge", person.age);
                    args.putString("personNat", person.nationality);
                    args.putString("personBP", person.birthplace);
                    break;
            }

            // Pass arguments to fragment
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public final int getCount() {
            return SectionConfig.personSections.length;
        }
    }

}
