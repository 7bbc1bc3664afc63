/*
 * Tests an in-app purchase screen started with sku, payload, type and package extras: it shows the
 * content title and price, signs in by phone and code, then charges through the buttonMTN button
 * and returns a result. setUp runs AsyncTask work inline and registers a new sku for each test in
 * ApiClient. After that, idling the main looper after a click finishes the whole request. The
 * verification code is never typed from a real message: submitPhone captures it from System.out,
 * where it is printed. Results are read from the finished activity's result code and its
 * RESPONSE_CODE extra.
 */
package net.melsafen.jhub.jstore.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.melsafen.jhub.CharkhoneSdkApp;
import net.melsafen.jhub.inappsdk.R;
import net.melsafen.jhub.service.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class InAppFacadeActivityTest {

    /**
     * Static, so it keeps counting across test methods: each setUp registers "coins_1", "coins_2"
     * and so on, and a sku marked paid in one test is never the sku of another.
     */
    private static int count;
    private Application app;
    private String sku;

    @Before
    public void setUp() {
        // Running AsyncTask work on the calling thread makes each click's request finish during
        // the looper idle that follows it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        CharkhoneSdkApp.initSdk(app, new String[0]);
        // Both permissions are granted by default; the last test denies them before the screen
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        sku = "coins_" + (++count);
        ApiClient.putContent(sku, "Gold coins", "inapp", 50000);
    }

    /** Starts the screen with the extras a caller's startActivityForResult carries. */
    private Activity start() {
        Intent intent = new Intent(app, InAppFacadeActivity.class).putExtra("sku", sku)
                .putExtra("developerPayload", "payload-1").putExtra("type", "inapp")
                .putExtra("packageName", app.getPackageName());
        Activity a = Robolectric.buildActivity(InAppFacadeActivity.class, intent).setup().get();
        // Idled so work posted during setup has run before the first assertion.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Types the phone, pays by MTN and returns the code the stand-in printed as its SMS. */
    public static String submitPhone(Activity a, String phone) {
        // System.out is swapped only around the click and restored in finally, so a throwing click
        // does not leave output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            ((TextView) a.findViewById(R.id.tellEditText)).setText(phone);
            click(a, R.id.buttonMTN);
        } finally {
            System.setOut(out);
        }
        // The first four digits after "verification code" are taken. No match gives null, which
        // the tests read as "no code was sent".
        Matcher m = Pattern.compile("verification code (\\d{4})").matcher(sms.toString());
        return m.find() ? m.group(1) : null;
    }

    public static void submitCode(Activity a, String code) {
        ((TextView) a.findViewById(R.id.verifyEditText)).setText(code);
        click(a, R.id.buttonOk);
    }

    public static void dismissAlert() {
        shadowOf(getMainLooper()).idle();
        // Idled first so the dialog is showing; button1 is its positive button, and the second
        // idle runs what the tap posts.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void purchaseSignsInByCodeAndEndsPaidOnlyOnceTheContentIsPaid() {
        Activity a = start();
        assertEquals("Gold coins", text(a, R.id.contentTitle));
        assertEquals(" ۵,۰۰۰ تومان", text(a, R.id.contentAmount));
        assertTrue(shown(a, R.id.buttonMTN) && shown(a, R.id.buttonIPG));

        String code = submitPhone(a, "09121234567");
        assertTrue(shown(a, R.id.linearVerify));
        submitCode(a, code);
        // signed in, the MTN charge is refused: the content is unpaid
        dismissAlert();
        // A refused charge closes the screen with RESULT_CANCELED and RESPONSE_CODE 1; the -1
        // default tells a missing extra apart.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("RESPONSE_CODE", -1));

        // with the saved sign-in the next purchase goes straight to the payment step
        a = start();
        // The saved sign-in skips the phone form: the payment buttons show without linearTell, and
        // the button names the saved number.
        assertTrue(shown(a, R.id.buttonMTN) && shown(a, R.id.buttonIPG) && !shown(a, R.id.linearTell));
        assertEquals("خرید با ایرانسل\nسیم‌کارت ۰۹۱۲۱۲۳۴۵۶۷", text(a, R.id.buttonMTN));
        // Marked paid before the tap, so this charge succeeds and the screen returns RESULT_OK
        // with RESPONSE_CODE 0.
        ApiClient.setPaid(sku, true);
        click(a, R.id.buttonMTN);
        dismissAlert();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        // The purchase data must be JSON naming this test's sku as productId.
        assertTrue(result.getStringExtra("INAPP_PURCHASE_DATA").contains("\"productId\":\"" + sku + "\""));
    }

    @Test
    public void phoneMustBe09AndNineDigits() {
        Activity a = start();
        // An empty number sends no code and shows the "required" error.
        assertEquals(null, submitPhone(a, ""));
        assertEquals("شماره موبایل الزامی است", text(a, R.id.textError));
        // A digit short, the +98 form, a trailing letter and a first digit other than 0 each send
        // no code and show the "invalid" error. Each number is the message of its own failure.
        for (String bad : new String[]{"0912123456", "+989121234567", "09121234567a", "19121234567"}) {
            assertEquals(null, submitPhone(a, bad));
            assertEquals(bad, "شماره موبایل نامعتبر است", text(a, R.id.textError));
        }
        // Spaces around a valid number are accepted, and the code form opens.
        assertTrue(submitPhone(a, " 09121234567 ") != null);
        assertTrue(shown(a, R.id.linearVerify));
    }

    @Test
    public void codeMustBeTheIssuedOne() {
        Activity a = start();
        String code = submitPhone(a, "09351234567");
        // a code delivered by SMS fills the field
        a.sendBroadcast(new Intent(InAppFacadeActivity.getSmsAction()).putExtra("verifyCode", code)
                .setPackage(app.getPackageName()));
        shadowOf(getMainLooper()).idle();
        assertEquals(code, text(a, R.id.verifyEditText));

        submitCode(a, "");
        assertEquals("کد تایید الزامی است", text(a, R.id.textError));
        // A non-empty code under four characters gets its own error, apart from the empty case.
        submitCode(a, "123");
        assertEquals("کد تایید باید حداقل ۴ حرف باشد", text(a, R.id.textError));
        // One is added to the issued code, wrapping 9999 to 0000 and padding to four digits, e.g.
        // 0417 gives 0418. The result always differs from the code yet passes the length check, so
        // it reaches the "wrong code" error.
        submitCode(a, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        assertEquals("کد تایید نادرست است", text(a, R.id.textError));
        assertTrue(shown(a, R.id.linearVerify));

    }

    @Test
    public void cancelledPermissionRequestsLeaveThePhoneStepForTheNextTap() {
        // With both permissions denied, submitting the phone asks for them and sends no code.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        Activity a = start();
        assertEquals(null, submitPhone(a, "09121234567"));
        // each request comes back cancelled: empty result arrays
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // With only one permission granted the screen asks again and still sends nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(null, submitPhone(a, "09121234567"));
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // After two cancelled requests the phone form stays open, the code form stays hidden and
        // the screen does not finish.
        assertTrue(shown(a, R.id.linearTell) && !shown(a, R.id.linearVerify) && !a.isFinishing());
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // Once both permissions are held, the same tap sends a code.
        assertTrue(submitPhone(a, "09121234567") != null);
    }
}
