/*
 * Static helpers shared by the screen tests: OTP sign-in in the same steps the login screen takes,
 * direct JSON requests to the server, a looper wait with a deadline, view searches by id or text,
 * list paging and pull-to-refresh, and checks on started intents and toasts. signIn stores the
 * login in the "user" preferences, which auth reads, so signIn must come before auth, ask, credit
 * and buy. until and the list helpers advance time only through AppStart.pump, so callbacks posted
 * to the main looper run only while they wait.
 */
package com.welmenex.irib;

import static com.welmenex.irib.AppStart.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.account.AccountRequest;
import com.welmenex.account.OtpSender;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ServerProcess;

/**
 * Test helpers: a user signed in by OTP as the login screen does it, the test's own calls to the server,
 * waiting for a state, views by id or text, lists paged to their end, what a screen started or toasted.
 */
public final class ScreenHelp {

    /**
     * The class holds no state, so it is never instantiated.
     */
    private ScreenHelp() {
    }

    /** Signs the mobile number in with the code the server printed, and keeps the login as the app does; returns the login. */
    public static JSONObject signIn(ServerProcess server, String mobile) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous callback hand its result out, since a local
        // variable it captures cannot be reassigned.
        JSONObject[] verified = new JSONObject[1];
        AccountRequest.OtpCallback callback = new AccountRequest.OtpCallback() {
            @Override
            public void onResponse(int opCode, JSONObject json) {
                // Only responses with opCode 8 are kept; any other response leaves the slot empty,
                // so until keeps waiting.
                if (opCode == 8) verified[0] = json;
            }

            @Override
            public boolean shouldRetry() {
                // Without retries, a failed request reaches onErrorResponse at once instead of
                // being repeated.
                return false;
            }

            @Override
            public boolean onErrorResponse(int opCode) {
                // Any error response ends the test with its op code.
                throw new AssertionError("sign-in failed: " + opCode);
            }
        };
        OtpSender.requestOtp(context, "portal.example", "نمونه", "Sample", callback, mobile, "");
        // The server keeps the code it issued for the number; reading it back replaces the SMS a
        // user would receive.
        String code = server.otp(mobile);
        // The verify request carries the code and the app's own user id, as the login screen sends
        // them.
        OtpSender.verifyOtp(context, "portal.example", "نمونه", callback, mobile, "", code, AppUtils.getUserId(context));
        until(() -> verified[0] != null);
        // Saving the verified response is what later requests read, through auth, as the signed-in
        // user.
        OtpSender.saveLogin(context, verified[0]);
        return verified[0];
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of wall-clock time, but the condition is checked before any
        // pumping, so a condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The looper advances in 100 ms steps, so the wait can overrun the deadline by at most
            // about one step.
            pump(100);
        }
    }

    /** The signed-in user's params, for a test's own request. */
    public static String auth(Context context) {
        SharedPreferences login = context.getSharedPreferences("user", 0);
        // When nobody is signed in, both values are empty and the result is "user=&token=".
        return "user=" + login.getString("id", "") + "&token=" + login.getString("_token", "");
    }

    /** The server's answer to a GET of the path. */
    public static JSONObject get(ServerProcess server, String path) throws Exception {
        return read(server.baseUrl + path);
    }

    /** The server's answer to one content API path (at the app's server_url) for the signed-in user. */
    public static JSONObject ask(Context context, String path) throws Exception {
        // A "?" is appended before the user params, so the path must not carry a query of its own.
        return read(context.getString(R.string.server_url) + path + "?" + auth(context));
    }

    private static JSONObject read(String url) throws Exception {
        // try-with-resources closes the stream; the whole body is decoded as UTF-8, and a body
        // that is not JSON throws JSONException.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static int credit(Context context) throws Exception {
        // The credit is read from the user object of api/profile, so it reflects the server's
        // current value and not the app's cached one.
        return ask(context, "api/profile").getJSONObject("user").getInt("credit");
    }

    /** Buys the sku for the signed-in user through the server, as a paid store would confirm it; returns the confirmation's answer. */
    public static JSONObject buy(ServerProcess server, Context context, String sku, int subs) throws Exception {
        String user = "&" + auth(context);
        // The start call returns a payload number, which the confirm call must echo. With sku "a"
        // and subs 0, the start path is "api/purchase/start?isSubs=0&sku=a&user=…&token=…".
        int payload = get(server, "api/purchase/start?isSubs=" + subs + "&sku=" + sku + user).getInt("payload");
        // finalStatus=0 with the receipt "r" is the confirmation the test sends for every
        // purchase.
        return get(server, "api/purchase/confirm?finalStatus=0&receipt=r&isSubs=" + subs + "&payload=" + payload + user);
    }

    /** The views with the id below the view, in order. */
    public static List<View> all(View view, int id, List<View> found) {
        // A depth-first walk that visits the view before its children, so the list follows the
        // order of the hierarchy; found collects across the recursion.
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
        // Returns the first visible child, which relies on a pager that hides its other pages;
        // null when every child is hidden.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) return pager.getChildAt(i);
        }
        return null;
    }

    /** Clicks the nearest clickable view holding the text view that shows text; false when none shows it. */
    public static boolean click(View view, String text) {
        // On an exact text match the walk climbs from the text view through its ancestors to the
        // first one with a click listener, and clicks it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                // Returns performClick's result, which is true when a listener handled the click.
                if (v.hasOnClickListeners()) return v.performClick();
            }
        }
        // A matching text view with no listening ancestor falls through here and returns false,
        // because a TextView is not a ViewGroup; the search then continues with its siblings.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Scrolls the list to its last row, which asks its pager for the next page, and lets the page come. */
    public static void scrollToEnd(RecyclerView list) throws InterruptedException {
        // Running the looper first lets the list lay out its rows before the scroll.
        pump(300);
        ((ViewGroup) list.getChildAt(0)).scrollTo(0, 1_000_000);
        // One second lets the next page's request return and its rows bind.
        pump(1000);
    }

    /** Pulls the list_refresh view down from its top, as a user's finger would. */
    public static void pullDown(View refresh) {
        long t = SystemClock.uptimeMillis();
        // DOWN at y 50, then MOVE and UP at y 300, all at x 200 and with the same down time t,
        // make a 250 px downward drag.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 200, step[1], 0));
        }
    }

    public static int rows(RecyclerView list) {
        // Counts the adapter's items, including rows that are not laid out.
        return list.getAdapter().getItemCount();
    }

    /** The activity the given one started next, which must be of the type. */
    public static Intent started(Activity a, Class<?> type) {
        // Consumes the next started intent, so a second call checks the one after it.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text of the app's last toast. */
    public static String toast() {
        // Expects the app's custom toast layout, with a toast_text view; a toast without it cannot
        // be read here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
