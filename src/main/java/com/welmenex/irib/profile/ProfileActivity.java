/*
 * Hosts the profile screens in one container, acting as the navigator the fragments call and as
 * the listener for its API requests. onCreate picks the first page from saved state, intent extras
 * or a deep-link URI, then shows either the code login or the profile. Fragments are swapped
 * through replaceFragment, which tags each one with a page key and reuses one already added. API
 * replies reach onResponse by request code and lead back to login, to the profile, or to finishing
 * with a result.
 */
package com.welmenex.irib.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welmenex.irib.AnswersLogger;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest2;
import com.welmenex.irib.network.RequestCanceller;
import com.welmenex.irib.profile.ProfileHelper.ProfilePage;
import com.welmenex.utils.ProcessPhoenix;

import ir.privavik.BetterActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends BetterActivity implements ApiRequest2.ApiListener, ProfileNavigator {
    /**
     * The page a finished login leads to: a login reply shows the profile when this is
     * PAGE_PROFILE and otherwise finishes. It is saved across recreation as "initialPage".
     */
    ProfilePage currentPage;
    /**
     * Fragment tags indexed by ProfilePage ordinal, so their order must follow the enum's order.
     */
    private static final String[] pageKeys = {"login", "register", "profile", "forgetPass", "edit"};
    /**
     * Code from an otp deep link; it is null when there is none, and the fragment then reads the
     * argument as empty.
     */
    private String otpCode;
    /**
     * Set by a profile link with an addcredit path and handed to the next ProfileFragment only
     * once.
     */
    private boolean addCreditPending;
    /**
     * The "next" query of the addcredit link; the value "fsub" makes onActivityResult reopen this
     * screen with the fsub link.
     */
    private String nextUrl;
    /**
     * String resource shown when login opens; 0, the getInt default, shows nothing.
     */
    private int loginReason;

    /**
     * Always shows the code login fragment under the "login" tag; the argument only becomes
     * currentPage, the place a finished login leads to. A pending otpCode is passed on as
     * "initialOtp".
     */
    @Override
    public void navigateTo(ProfilePage profilePage) {
        BaseProfileFragment loginOtpFragment = new LoginOtpFragment();
        Bundle bundle = new Bundle();
        bundle.putString("initialOtp", this.otpCode);
        loginOtpFragment.setArguments(bundle);
        replaceFragment(profilePage, ProfilePage.PAGE_LOGIN, loginOtpFragment, getString(R.string.profile_login_title), R.anim.slide_from_left, R.anim.push_to_right);
        if (this.loginReason > 0) {
            showMessage(this.loginReason, MessageType.INFO);
        }
    }

    /**
     * Sends the edits with the stored user id and token, which default to "0"; gender is "1" for
     * male and "2" otherwise. Request code 5 makes onResponse show the profile again.
     */
    @Override
    public void saveProfile(String name, int birthyear, boolean isMaleSelected) {
        Map<String, String> params = new HashMap<>();
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        params.put("user", sp.getString("id", "0"));
        params.put("token", sp.getString("_token", "0"));
        params.put("name", name);
        params.put("birthyear", String.valueOf(birthyear));
        params.put("gender", isMaleSelected ? "1" : "2");
        new ApiRequest2(this, params, 5, this).execute("ProfileUtils");
    }

    @Override
    public void loadProfile() {
        ProfileHelper.fetchProfile(this, this, AppUtils.getUserId(this));
    }

    @Override
    public void handleAction(int actionType) {
        switch (actionType) {
            // Action 6 cancels every pending request before calling ProcessPhoenix.triggerRebirth;
            // every other action returns to login.
            case 6:
                RequestCanceller.cancelAll(this);
                ProcessPhoenix.triggerRebirth(this);
                return;
            default:
                navigateTo(ProfilePage.PAGE_LOGIN);
                return;
        }
    }

    @Override
    public void showProfileFragment() {
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        ProfileFragment profileFragment = new ProfileFragment();
        if (this.addCreditPending) {
            this.addCreditPending = false;
            Bundle args = new Bundle();
            args.putBoolean("initialProfileAddCredit", true);
            profileFragment.setArguments(args);
        }
        showPage(ProfilePage.PAGE_PROFILE, profileFragment, getString(R.string.title_profile));
    }

    @Override
    public void showEditFragment() {
        replaceFragment(ProfilePage.PAGE_PROFILE, ProfilePage.PAGE_EDIT, new ProfileEditFragment(), getString(R.string.profile_edit_title), R.anim.slide_from_right, R.anim.push_to_left);
    }

    /**
     * Uses the shown page as the return target too, with fade animations.
     */
    private void showPage(ProfilePage pageKey, BaseProfileFragment fragment, String title) {
        replaceFragment(pageKey, pageKey, fragment, title, R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Records currentPage, then replaces the container content with the page's fragment under the
     * tag that pageKeys gives for the page's ordinal.
     */
    private void replaceFragment(ProfilePage currentPage, ProfilePage pageKey, BaseProfileFragment fragment, String title, int in, int out) {
        this.currentPage = currentPage;
        FragmentManager fm = getSupportFragmentManager();
        // Reuse a fragment already added under the same tag
        Fragment foundFragment = fm.findFragmentByTag(pageKeys[pageKey.ordinal()]);
        if (foundFragment != null) {
            fragment = (BaseProfileFragment) foundFragment;
        }
        try {
            // Set on every call, so a reused fragment also points at this activity.
            fragment.navigator = this;
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(in, out);
            transaction.replace(R.id.container, fragment, pageKeys[pageKey.ordinal()]);
            transaction.commit();
            setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshProfile() {
        // Sends the user parameters with request code 6, which falls to the default case in
        // onResponse.
        new ApiRequest2(this, ProfileHelper.addUserParams(this, null), 6, this).execute("ProfileUtils");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 with RESULT_OK reopens this screen. recreate keeps the saved state, so onCreate
        // takes the page from "initialPage". When nextUrl is "fsub", the fsub URI forces the
        // profile page and queues its message.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            this.addCreditPending = false;
            Intent intent = getIntent();
            intent.putExtra("initialProfilePage", ProfilePage.PAGE_PROFILE);
            intent.setData(this.nextUrl != null && this.nextUrl.equals("fsub") ? Uri.parse("sample://fsub") : null);
            setIntent(intent);
            recreate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Default used when nothing below names a page.
        this.currentPage = ProfilePage.PAGE_PROFILE;
        // Saved state takes precedence over the intent extras, and a deep link below can still
        // override both.
        if (savedInstanceState != null) {
            this.currentPage = (ProfilePage) savedInstanceState.getSerializable("initialPage");
        } else {
            Bundle arguments = getIntent().getExtras();
            if (arguments != null) {
                if (arguments.containsKey("initialProfilePage")) {
                    this.currentPage = (ProfilePage) arguments.getSerializable("initialProfilePage");
                }
                // getInt gives 0 when the key is missing.
                this.loginReason = arguments.getInt("loginReasonResId");
            }
        }
        // The link's host picks the page, e.g. an otp link with path "/1234" sets otpCode to
        // "1234".
        Uri data = getIntent().getData();
        if (data != null) {
            String host = data.getHost();
            String path = data.getPath();
            if (host.equals("login")) {
                this.currentPage = ProfilePage.PAGE_LOGIN;
            } else if (host.equals("profile")) {
                this.currentPage = ProfilePage.PAGE_PROFILE;
                // An addcredit path flags the next ProfileFragment to open its add-credit option
                // and keeps the next query for onActivityResult.
                if (path.contains("/addcredit")) {
                    this.addCreditPending = true;
                    this.nextUrl = data.getQueryParameter("next");
                }
            } else if (host.equals("otp")) {
                this.currentPage = ProfilePage.PAGE_LOGIN;
                this.otpCode = path.replace("/", "");
            } else if (host.equals("register")) {
                this.currentPage = ProfilePage.PAGE_REGISTER;
            } else if (host.equals("portal.example") && path.equals("/otp/")) {
                this.currentPage = ProfilePage.PAGE_LOGIN;
                this.otpCode = data.getQueryParameter("otp");
            }
            // An fsub link, matched by host or by path, forces the profile page; the message is
            // posted so it shows after onCreate has finished.
            if (host.equals("fsub") || (path != null && path.equals("/fsub"))) {
                this.currentPage = ProfilePage.PAGE_PROFILE;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ProfileActivity.this.showMessage(R.string.toast_fsub_add_credit, MessageType.INFO);
                    }
                });
            }
        }
        // Login and register both open the code login. The profile opens only when logged in, and
        // otherwise login opens with the profile as the return page. Other pages show nothing
        // here.
        switch (this.currentPage) {
            case PAGE_LOGIN:
            case PAGE_REGISTER:
                navigateTo(ProfilePage.PAGE_LOGIN);
                return;
            case PAGE_PROFILE:
                if (ProfileHelper.isLoggedIn(this)) {
                    showProfileFragment();
                    return;
                } else {
                    navigateTo(ProfilePage.PAGE_PROFILE);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("initialPage", this.currentPage);
    }

    @Override
    public void onResponse(int requestCode, JSONObject jsonObject) {
        switch (requestCode) {
            case 0:
                try {
                    navigateTo(ProfilePage.PAGE_LOGIN);
                    AnswersLogger.logSignUp(true);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
            case 7:
                try {
                    ProfileHelper.saveProfile(this, jsonObject);
                    AnswersLogger.logLogin(true);
                    if (this.currentPage == ProfilePage.PAGE_PROFILE) {
                        showProfileFragment();
                        return;
                    } else {
                        setResult(1);
                        finish();
                        return;
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case 4:
                try {
                    navigateTo(ProfilePage.PAGE_LOGIN);
                    return;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    return;
                }
            case 5:
                try {
                    showProfileFragment();
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public boolean onErrorResponse(int requestCode) {
        switch (requestCode) {
            case 0:
                AnswersLogger.logSignUp(false);
                return false;
            case 1:
                AnswersLogger.logLogin(false);
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onStop() {
        // Requests under "ProfileUtils", this screen's tag, are dropped so no reply arrives after onStop.
        RequestCanceller.cancel(this, "ProfileUtils");
        super.onStop();
    }
}
