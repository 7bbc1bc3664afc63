/*
 * Builds the account service's one-time-code requests and keeps the resulting login on the device.
 * requestOtp and verifyOtp send the contact, plus the code for verify, through AccountRequest
 * under OP_REQUEST or OP_VERIFY, so one OtpCallback can tell the two answers apart. saveLogin
 * stores a verify answer in two prefs files, and loadUser and getUserId read back what it stored.
 */
package com.welmenex.account;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in by a one-time code from the account service. The host and labels name the portal and the
 * app, and the account endpoints take no device id; requests go to the one server setting. The login is kept in the "user" prefs (id, _token)
 * and the account's profile in the "account" prefs.
 */
public final class OtpSender {
    /**
     * Passed to AccountRequest and echoed to the callback's onResponse and onErrorResponse.
     */
    public static final int OP_REQUEST = 7;
    public static final int OP_VERIFY = 8;

    private OtpSender() {
    }

    // The contact goes as "phone" when a mobile number is given, else as "email".
    private static Map<String, String> contact(String mobile, String email) {
        Map<String, String> params = new HashMap<>();
        // A null or empty mobile falls back to email, so exactly one contact key is sent; email
        // itself is not checked and may go in as null.
        if (mobile != null && !mobile.isEmpty()) {
            params.put("phone", mobile);
        } else {
            params.put("email", email);
        }
        return params;
    }

    public static void requestOtp(Context context, String host, String labelFa, String labelEn, AccountRequest.OtpCallback callback, String mobile, String email) {
        new AccountRequest(context, OP_REQUEST, "account/otp/request", contact(mobile, email), callback).send();
    }

    public static void verifyOtp(Context context, String host, String labelFa, AccountRequest.OtpCallback callback, String mobile, String email, String code, String deviceUserId) {
        Map<String, String> params = contact(mobile, email);
        // The code joins the same map, so the verify query carries the contact key plus code.
        params.put("code", code);
        new AccountRequest(context, OP_VERIFY, "account/otp/verify", params, callback).send();
    }

    /**
     * Keeps the id and token of a verified login and the account's profile that came with it.
     */
    public static void saveLogin(Context context, JSONObject response) {
        // optString yields an empty string for a missing uid or token, so a malformed answer
        // stores empty values rather than failing.
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("id", response.optString("uid"))
                .putString("_token", response.optString("token")).apply();
        JSONObject user = response.optJSONObject("user");
        // A missing user object is saved as "{}", so loadUser reads an empty profile rather than
        // nothing.
        context.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("profile", user == null ? "{}" : user.toString()).apply();
    }

    public static UserInfo loadUser(Context context) {
        SharedPreferences login = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        UserInfo info = new UserInfo();
        // A device without a saved login gets an empty id, which UserInfo.isRegistered treats as a
        // guest.
        info.id = login.getString("id", "");
        info.user = info.id;
        info.token = login.getString("_token", "");
        try {
            // Missing profile keys read as "" or 0. If the stored text is not valid JSON, the
            // constructor throws before any profile field is set, so they all keep UserInfo's
            // defaults.
            JSONObject user = new JSONObject(context.getSharedPreferences("account", Context.MODE_PRIVATE).getString("profile", "{}"));
            info.name = user.optString("name");
            info.email = user.optString("email");
            info.mobile = user.optString("mobile");
            info.gender = user.optString("gender");
            info.level = user.optInt("level");
            info.credit = user.optInt("credit");
            info.birthYear = user.optInt("birthyear");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getUserId(Context context) {
        // Unlike loadUser this defaults to "0"; isRegistered treats both "0" and "" as no account.
        return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", "0");
    }
}
