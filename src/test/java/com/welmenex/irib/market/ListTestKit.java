package com.welmenex.irib.market;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.account.AccountRequest;
import com.welmenex.account.OtpSender;
import com.welmenex.irib.AppStart;
import com.welmenex.irib.AppUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.ServerProcess;

/** Helpers for the list-screen tests: wait for a state, click a row by its text, page a list, sign in. */
public final class ListTestKit {

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            AppStart.pump(100);
        }
    }

    /** Clicks the nearest clickable view holding the text view that shows text; false when none shows it. */
    public static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v.performClick();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Scrolls the list to its last row, which asks its pager for the next page, and lets the page come. */
    public static void scrollToEnd(RecyclerView list) throws InterruptedException {
        AppStart.pump(300);
        ((ViewGroup) list.getChildAt(0)).scrollTo(0, 1_000_000);
        AppStart.pump(1000);
    }

    public static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Signs in with the code the server sends to the phone, as the login screen does. */
    public static void signIn(ServerProcess server, String mobile) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject[] login = new JSONObject[1];
        AccountRequest.OtpCallback callback = new AccountRequest.OtpCallback() {
            @Override
            public void onResponse(int opCode, JSONObject json) {
                if (opCode == 8) login[0] = json;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }

            @Override
            public boolean onErrorResponse(int opCode) {
                return false;
            }
        };
        OtpSender.requestOtp(context, "portal.example", "نمونه", "Sample", callback, mobile, "");
        String code = server.otp(mobile);
        OtpSender.verifyOtp(context, "portal.example", "نمونه", callback, mobile, "", code, AppUtils.getUserId(context));
        until(() -> login[0] != null);
        OtpSender.saveLogin(context, login[0]);
    }
}
