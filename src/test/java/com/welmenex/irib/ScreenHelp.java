package com.welmenex.irib;

import static com.welmenex.irib.AppStart.pump;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.welmenex.account.AccountRequest;
import com.welmenex.account.OtpSender;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.ServerProcess;

/** Test helpers: a user signed in by OTP as the login screen does it, a plain GET to the server, views by id. */
public final class ScreenHelp {

    private ScreenHelp() {
    }

    /** Signs the mobile number in with the code the server printed, and keeps the login as the app does. */
    public static void signIn(Context context, ServerProcess server, String mobile) throws Exception {
        final JSONObject[] verified = new JSONObject[1];
        AccountRequest.OtpCallback callback = new AccountRequest.OtpCallback() {
            @Override
            public void onResponse(int opCode, JSONObject json) {
                if (opCode == 8) verified[0] = json;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public boolean onErrorResponse(int opCode) {
                return true;
            }
        };
        OtpSender.requestOtp(context, "portal.example", "نمونه", "Sample", callback, mobile, "");
        String code = server.otp(mobile);
        OtpSender.verifyOtp(context, "portal.example", "نمونه", callback, mobile, "", code, "device");
        for (int i = 0; verified[0] == null && i < 50; i++) pump(200);
        OtpSender.saveLogin(context, verified[0]);
    }

    /** The signed-in user's params, for a test's own request. */
    public static String auth(Context context) {
        SharedPreferences login = context.getSharedPreferences("user", 0);
        return "user=" + login.getString("id", "") + "&token=" + login.getString("_token", "");
    }

    /** The server's answer to a GET of the path. */
    public static JSONObject get(ServerProcess server, String path) throws Exception {
        return new JSONObject(new String(new URL(server.baseUrl + path).openStream().readAllBytes(), "UTF-8"));
    }

    /** The views with the id below the view, in order. */
    public static List<View> all(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    public static List<View> all(View view, int id) {
        return all(view, id, new ArrayList<>());
    }

    /** The page a view pager shows. */
    public static View shown(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) return pager.getChildAt(i);
        }
        return null;
    }
}
