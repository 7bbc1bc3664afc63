/*
 * Answers sign-in questions and keeps the stored login and profile up to date. isLoggedIn reads
 * the "user" preferences, and addUserParams, canSeeVisits and isProfileComplete build on it.
 * saveProfile writes both preference files from a server answer. loadProfile and fetchProfile send
 * the same request and differ only in the request code the listener gets back, 2 or 1.
 */
package com.welmenex.irib.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.welmenex.account.OtpSender;
import com.welmenex.account.UserInfo;
import com.welmenex.irib.network.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the signed-in profile. The login (user id and token) lives in the "user" preferences under
 * "id" and "_token", as the OTP login saves it; the profile object last received from the server
 * lives in the "account" preferences under "profile".
 */
public final class ProfileHelper {

    /**
     * Request code of the profile load at start-up.
     */
    private static final int REQUEST_PROFILE = 2;
    /**
     * Request code of the profile load after a login; ProfileActivity stores the user for it.
     */
    private static final int REQUEST_LOGIN_PROFILE = 1;

    /**
     * Pages of ProfileActivity, in the order of its page keys.
     */
    public enum ProfilePage {
        PAGE_LOGIN, PAGE_REGISTER, PAGE_PROFILE, PAGE_FORGET_PASS, PAGE_EDIT
    }

    /**
     * What the user was doing when a login was asked for.
     */
    public enum AuthRequestType {
        PROFILE, GIFT_CODE, LIKE, LOGIN, PURCHASE, FAVORITE
    }

    private ProfileHelper() {
    }

    private static SharedPreferences login(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    private static SharedPreferences account(Context context) {
        return context.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * A login needs both a user id other than "0" and a token.
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences sp = login(context);
        // A missing id reads as "0", so a fresh install counts as a guest; an id of "0", an empty
        // id, or an empty or missing token each give false.
        String id = sp.getString("id", "0");
        return !id.isEmpty() && !id.equals("0") && !sp.getString("_token", "").isEmpty();
    }

    /**
     * Gives the same answer as isLoggedIn; no profile field is checked.
     */
    public static boolean isProfileComplete(Context context) {
        return isLoggedIn(context);
    }

    /**
     * Visit counts are shown to signed-in users only.
     */
    public static boolean canSeeVisits(Context context) {
        return isLoggedIn(context);
    }

    /**
     * The id comes from OtpSender, not from the "user" preferences that the other methods here
     * read.
     */
    public static String getUid(Context context) {
        return OtpSender.getUserId(context);
    }

    /**
     * The stored user; a guest gets an empty one (not registered).
     */
    public static UserInfo getUser(Context context) {
        return OtpSender.loadUser(context);
    }

    /**
     * Adds the user id and token ("user", "token") of a signed-in user to the given map, or to a
     * new one when it is null, and returns that map. Guests add nothing.
     */
    public static Map<String, String> addUserParams(Context context, Map<String, String> params) {
        // A null map is replaced, so callers may pass null; otherwise the caller's map is filled
        // in place and returned. For example, a map holding only "device" comes back with
        // "device", "user" and "token" for a signed-in user, and unchanged for a guest.
        if (params == null) params = new HashMap<>();
        if (isLoggedIn(context)) {
            SharedPreferences sp = login(context);
            params.put("user", sp.getString("id", "0"));
            params.put("token", sp.getString("_token", ""));
        }
        return params;
    }

    /**
     * Opens ProfileActivity for a result: the profile page for PROFILE, the login page otherwise.
     * After a login ProfileActivity returns result 1.
     */
    public static void requestAuth(Activity activity, AuthRequestType type, int requestCode) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        // Every type but PROFILE opens the login page, for example LIKE or PURCHASE; the page
        // travels as a Serializable enum extra.
        intent.putExtra("initialProfilePage", type == AuthRequestType.PROFILE ? ProfilePage.PAGE_PROFILE : ProfilePage.PAGE_LOGIN);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Stores a profile response ({"user": {...}}): the user object becomes the cached profile, and
     * its id and token, when present, the login.
     */
    public static void saveProfile(Context context, JSONObject response) {
        // A null response, or one without a "user" object, changes nothing and keeps the old
        // profile and login.
        if (response == null) return;
        JSONObject user = response.optJSONObject("user");
        if (user == null) return;
        // The whole user object is stored as JSON text and replaces the previous profile.
        account(context).edit().putString("profile", user.toString()).apply();
        SharedPreferences.Editor editor = login(context).edit();
        // optString gives "" for a missing key, so an answer without an id or token keeps the
        // stored value instead of blanking it; {"user":{"name":"a"}} updates the profile and
        // leaves the login as it was.
        if (user.optString("id").length() > 0) editor.putString("id", user.optString("id"));
        if (user.optString("token").length() > 0) editor.putString("_token", user.optString("token"));
        editor.apply();
    }

    /**
     * Asks the server for the signed-in user's profile; the device id goes along as "device".
     */
    public static void loadProfile(Activity activity, ApiRequest2.ApiListener listener, String deviceUid) {
        sendProfileRequest(activity, listener, deviceUid, REQUEST_PROFILE);
    }

    /**
     * The profile load after a login, answered under the login request code.
     */
    public static void fetchProfile(Activity activity, ApiRequest2.ApiListener listener, String deviceUid) {
        sendProfileRequest(activity, listener, deviceUid, REQUEST_LOGIN_PROFILE);
    }

    /**
     * The device id is added when given, then addUserParams adds the user id and token, which it
     * skips for a guest. The request code is passed through, so the listener can tell a start-up
     * load (2) from a post-login one (1).
     */
    private static void sendProfileRequest(Activity activity, ApiRequest2.ApiListener listener, String deviceUid, int requestCode) {
        Map<String, String> params = new HashMap<>();
        if (deviceUid != null) params.put("device", deviceUid);
        new ApiRequest2(activity, addUserParams(activity, params), requestCode, listener).execute("ProfileUtils");
    }
}
