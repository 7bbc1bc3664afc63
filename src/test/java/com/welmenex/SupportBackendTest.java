/*
 * Robolectric tests that drive the support library's request classes against a local server
 * started once for the class, waiting for asynchronous answers by polling while the main looper is
 * idled between checks. Each test goes through a public entry point: the update check through
 * AnalyticsHelper, OTP sign-in through OtpSender, a gift code through ServiceRequest, and message
 * pulling through MessagesDbActivity. login() is the shared setup: it runs the OTP exchange and
 * saves the resulting login for tests that need a signed-in user.
 */
package com.welmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welmenex.account.AccountRequest;
import com.welmenex.account.OtpSender;
import com.welmenex.account.UserInfo;
import com.welmenex.service.ServiceRequest;
import com.welmenex.service.pull.ui.MessagesDbActivity;
import com.welmenex.update.VersionInfo;
import com.welmenex.utils.DeviceUtils;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ServerProcess;

/**
 * The support packages against the stand-in server on the app's server_url (port 8090).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportBackendTest {
    /**
     * As a JUnit ClassRule, the server is set up once before this class's tests and torn down
     * after them.
     */
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();
    /**
     * Robolectric's application for the current test; every request and preference lookup below
     * uses it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Checks the condition about every 10 ms for up to 10 s (10_000 ms); idling the main looper
     * after each sleep delivers the callbacks that network threads posted to it, and once the
     * deadline has passed with the condition still false the test fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records what an account request reports: "ok 7", "error 8", ... */
    private static final class Recorder implements AccountRequest.OtpCallback {
        /**
         * Callback events in arrival order, compared as a whole by the tests.
         */
        final List<String> events = new ArrayList<>();
        /**
         * JSON of the latest successful response; after login it holds the verification answer
         * that saveLogin needs.
         */
        JSONObject json;

        @Override
        public void onResponse(int opCode, JSONObject json) {
            this.json = json;
            events.add("ok " + opCode);
        }

        @Override
        public boolean shouldRetry() {
            // Declines retries; the exact event lists asserted below expect one outcome per
            // request.
            return false;
        }

        @Override
        public boolean onErrorResponse(int opCode) {
            events.add("error " + opCode);
            return true;
        }
    }

    /**
     * Runs the two-step OTP flow: request a code (op code 7), optionally send a wrong code and
     * wait for error 8, then send the server's real code, wait for ok 8 and save the login from
     * that response.
     */
    private Recorder login(String mobile, boolean tryWrongCodeFirst) throws InterruptedException {
        Recorder recorder = new Recorder();
        OtpSender.requestOtp(context, "portal.example", "نمونه", "Sample", recorder, mobile, "");
        await(() -> recorder.events.contains("ok 7"));
        // The issued code is read back from the server for this mobile number.
        String code = server.otp(mobile);
        if (tryWrongCodeFirst) {
            // The wrong code is picked to differ from the real one: 0000, or 1111 when the real
            // code is 0000.
            OtpSender.verifyOtp(context, "portal.example", "نمونه", recorder, mobile, "", code.equals("0000") ? "1111" : "0000", DeviceUtils.getUniqueId(context));
            await(() -> recorder.events.contains("error 8"));
        }
        OtpSender.verifyOtp(context, "portal.example", "نمونه", recorder, mobile, "", code, DeviceUtils.getUniqueId(context));
        await(() -> recorder.events.contains("ok 8"));
        // Saving must follow the successful verification, because only then does recorder.json
        // hold the ok 8 response.
        OtpSender.saveLogin(context, recorder.json);
        return recorder;
    }

    @Test
    public void registerChecksForUpdateAndHandsTheResultToTheApp() throws Exception {
        // One-element arrays let the lambda store results that the test thread reads afterwards.
        final VersionInfo[] result = new VersionInfo[1];
        final boolean[] available = new boolean[1];
        // initialize runs before register, whose update check delivers its answer to the lambda.
        AnalyticsHelper.initialize(context, "Example_app", "pushe-id");
        AnalyticsHelper.register(context, (updateAvailable, info) -> {
            available[0] = updateAvailable;
            result[0] = info;
        });
        // Waits on result rather than available, since available is false both before the answer
        // and for an answer with no update.
        await(() -> result[0] != null);
        assertTrue(available[0]);
        assertEquals(823, result[0].version);
        assertEquals("8.2.3", result[0].versionName);
        assertEquals(server.baseUrl + "files/app/irib-823.apk", result[0].updateLink);
        // The first posted notification must open the same update link the callback received.
        Notification notice = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(result[0].updateLink, shadowOf(notice.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void otpSignInAcceptsOnlyTheSentCodeAndKeepsTheLogin() throws Exception {
        Recorder recorder = login("09121112233", true);
        // The exact order shows that the wrong code was refused before the right one was accepted.
        assertEquals(List.of("ok 7", "error 8", "ok 8"), recorder.events);
        UserInfo user = OtpSender.loadUser(context);
        assertEquals("09121112233", user.mobile);
        assertTrue(user.isRegistered());
        assertEquals(recorder.json.getString("uid"), OtpSender.getUserId(context));
        // The token is read from the "user" prefs under "_token"; mode 0 is MODE_PRIVATE.
        assertEquals(recorder.json.getString("token"), context.getSharedPreferences("user", 0).getString("_token", null));
    }

    @Test
    public void giftCodeIsRedeemedOnce() throws Exception {
        // Without the wrong-code step, only ok 7 and ok 8 occur before the gift requests.
        login("09124445566", false);
        final List<String> events = new ArrayList<>();
        ServiceRequest.ResponseListener listener = new ServiceRequest.ResponseListener() {
            @Override
            public void onSubmitSuccess() {
                events.add("success");
            }

            @Override
            public boolean onRequestFailed(int requestCode) {
                events.add("failed " + requestCode);
                return true;
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }
        };
        // The same parameters go into two requests with request code 7; the second repeats the
        // code and must fail.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", OtpSender.getUserId(context));
        params.put("code", "WELCOME");
        params.put("service_id", "20");
        new ServiceRequest(context, params, 7, listener).send("GiftCodeDialog");
        // Waiting for each outcome before the next send fixes the order of the two events.
        await(() -> events.size() == 1);
        new ServiceRequest(context, params, 7, listener).send("GiftCodeDialog");
        await(() -> events.size() == 2);
        assertEquals(List.of("success", "failed 7"), events);
    }

    /**
     * Opens the messages screen and returns the first line of each row; with awaitPull it waits
     * until three rows appear, otherwise it reads whatever the list shows right after setup.
     */
    private List<String> listedMessages(boolean awaitPull) throws InterruptedException {
        MessagesDbActivity activity = Robolectric.setupActivity(MessagesDbActivity.class);
        // The list is taken as the first child of the content view, so it must be the activity's
        // root view.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (awaitPull) {
            await(() -> list.getCount() == 3);
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((String) list.getItemAtPosition(i)).split("\n")[0]);
        }
        // Finishing lets the next call build a fresh activity over the same stored messages.
        activity.finish();
        return rows;
    }

    @Test
    public void messagesArePulledIntoTheTableAndListed() throws Exception {
        // After the first pull the three titles appear in this order.
        assertEquals(List.of("Clips", "Nowruz gift", "Welcome"), listedMessages(true));
        // Opened again, the stored messages are listed at once, before any pull answers.
        assertEquals(List.of("Clips", "Nowruz gift", "Welcome"), listedMessages(false));
    }
}
