/*
 * Drives the profile hub and its OTP login against a server shared by every test in the class, and
 * supplies helpers that ProfileTest and others reuse: page, open, shows and signIn. A login page
 * is a ViewFlipper whose displayed child marks the step. In these tests 1 is the e-mail form shown
 * on opening, 0 the phone form, 2 the code form, and "login as guest" moves to child 3. Codes are
 * never typed from a real message; askCode reads the one the server recorded for the phone or
 * e-mail through server.otp. Typing a full code into the pincode field is enough to submit it, and
 * signIn relies on this.
 */
package com.welmenex.irib.profile;

import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.ScreenHelp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welmenex.irib.AppStart;
import com.welmenex.irib.R;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.profile.ProfileHelper.ProfilePage;
import com.welmenex.irib.web.WebActivity;

import java.time.Duration;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.ServerProcess;

/** The profile hub and the login by OTP, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileHubTest {
    /**
     * As a ClassRule the server starts once before the first test and stops after the last. Tests
     * use different phone numbers so their server-side users stay apart.
     */
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();

    /**
     * The Intent names no component; Robolectric.buildActivity supplies ProfileActivity.
     */
    static Intent page(ProfilePage page) {
        return new Intent().putExtra("initialProfilePage", page);
    }

    static ProfileActivity open(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume; the pump after it lets the page's first load
        // finish before callers look at it.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        pump(1000);
        return activity;
    }

    static ProfileActivity open(String link) throws InterruptedException {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Pages are told apart by fragment tag ("login", "profile", "edit"); false means no fragment
     * with that tag is added.
     */
    static boolean shows(ProfileActivity activity, String pageKey) {
        return activity.getSupportFragmentManager().findFragmentByTag(pageKey) != null;
    }

    static int step(ProfileActivity activity) {
        return ((ViewFlipper) activity.findViewById(R.id.login_otp_layout_flipper)).getDisplayedChild();
    }

    static void type(ProfileActivity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** On the login page: asks a code for the phone number and returns the code the server printed. */
    static String askCode(ServerProcess server, ProfileActivity activity, String phone) throws InterruptedException {
        activity.findViewById(R.id.login_by_phone).performClick();
        type(activity, R.id.login_phonenumber_edit, phone);
        activity.findViewById(R.id.login_submit_phone_btn).performClick();
        pump(1000);
        // Read only after the pump, so the server has had time to record the code for this phone.
        return server.otp(phone);
    }

    /** Signs in through the app's login as a guest asking for the profile; returns the profile page. */
    static ProfileActivity signIn(ServerProcess server, String phone) throws InterruptedException {
        // For a guest, PAGE_PROFILE opens the login, as the first test asserts, so the same page
        // is signed in through and then shows the profile.
        ProfileActivity activity = open(page(ProfilePage.PAGE_PROFILE));
        type(activity, R.id.login_pincode_edit, askCode(server, activity, phone));
        pump(3000);
        return activity;
    }

    @Test
    public void hubOpensTheAskedPageAndDeepLinksAndALoginReturnsResult1() throws Exception {
        // Three page extras and three deep links must all show the login for a guest, including
        // the profile and add-credit links, which need a signed-in user.
        for (Intent guest : List.of(page(ProfilePage.PAGE_LOGIN), page(ProfilePage.PAGE_REGISTER), page(ProfilePage.PAGE_PROFILE),
                new Intent(Intent.ACTION_VIEW, Uri.parse("examplestore://login")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("examplestore://register")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("examplestore://profile/addcredit")))) {
            assertTrue(guest.toString(), shows(open(guest), "login"));
        }
        ProfileActivity fsub = open("examplestore://fsub");
        // The fsub link shows the add-credit toast.
        assertEquals(fsub.getString(R.string.toast_fsub_add_credit), toast());

        // The code sent to the phone, opened as a link, is typed in and signs in; the asker gets result 1.
        String code = askCode(server, open(page(ProfilePage.PAGE_LOGIN)), "09120000001");
        // The code goes in the link's path; the page must type it, sign in, finish and return
        // result 1 to the caller.
        ProfileActivity byLink = open("examplestore://otp/" + code);
        pump(2000);
        assertTrue(byLink.isFinishing());
        assertEquals(1, shadowOf(byLink).getResultCode());
        // A new code is asked for the same number before the portal link, which carries it in the
        // otp query parameter.
        code = askCode(server, open(page(ProfilePage.PAGE_LOGIN)), "09120000001");
        ProfileActivity byPortal = open("http://portal.example/otp/?otp=" + code);
        pump(2000);
        assertEquals(1, shadowOf(byPortal).getResultCode());

        // Signed in, the add-credit link shows the profile and starts the purchase.
        ProfileActivity credit = open("examplestore://profile/addcredit");
        pump(2000);
        assertTrue(shows(credit, "profile"));
        assertEquals(PurchaseActivity.class.getName(), shadowOf(credit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void phoneCodeSignsInSavesTheLoginAndLoadsTheProfile() throws Exception {
        ProfileActivity activity = open(page(ProfilePage.PAGE_PROFILE));
        // The page opens on the e-mail form.
        assertEquals(1, step(activity)); // no Iranian SIM: the e-mail page
        activity.findViewById(R.id.login_as_guest).performClick();
        assertEquals(3, step(activity));
        // clickMenuItem returns false when the menu has no such item, which fails the test.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_login_help));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://portal.example/account_faq.html", help.getStringExtra("url"));

        askCode(server, activity, "09121234567");
        assertEquals(2, step(activity));
        TextView resend = activity.findViewById(R.id.login_pincode_resend_countdown);
        // Straight after a code is sent, the resend control shows a countdown below one minute and
        // cannot be tapped.
        assertTrue(resend.getText().toString().startsWith("ارسال دوباره (۰:۵"));
        assertTrue(!resend.isEnabled());
        // Advances the paused main looper's clock by 60 seconds, running the countdown's delayed
        // ticks until the resend label replaces it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(activity.getString(R.string.profile_login_pincode_resend), resend.getText().toString());
        resend.performClick();
        // Resend goes back to the phone form (child 0) and sends nothing by itself. The number
        // stays in the field, so the next submit asks for a code without retyping.
        assertEquals(0, step(activity));

        activity.findViewById(R.id.login_submit_phone_btn).performClick();
        pump(1000);
        type(activity, R.id.login_pincode_edit, server.otp("09121234567"));
        pump(3000);
        assertTrue(shows(activity, "profile"));
        assertTrue(ProfileHelper.isLoggedIn(activity));
        // The phone number is shown in Persian digits.
        assertTrue(AppStart.visibleTexts(activity.getWindow().getDecorView()).contains("۰۹۱۲۱۲۳۴۵۶۷"));
    }

    @Test
    public void badPhoneAndEmailAreRefusedAndAWrongCodeClearsTheCodePage() throws Exception {
        ProfileActivity activity = open(page(ProfilePage.PAGE_LOGIN));
        activity.findViewById(R.id.login_by_phone).performClick();
        EditText phone = activity.findViewById(R.id.login_phonenumber_edit);
        // One number is a digit short and the other does not start with 09; both must be refused
        // with the same error.
        for (String bad : List.of("0912123456", "08121234567")) {
            // The old error is cleared so the second pass checks an error set by its own submit.
            phone.setError(null);
            phone.setText(bad);
            activity.findViewById(R.id.login_submit_phone_btn).performClick();
            assertEquals(activity.getString(R.string.error_phone_not_valid), String.valueOf(phone.getError()));
        }
        activity.findViewById(R.id.login_by_email).performClick();
        EditText email = activity.findViewById(R.id.login_email_edit);
        email.setText("user @mail");
        activity.findViewById(R.id.login_submit_email_btn).performClick();
        // The space is removed from the field, and the address without it is still refused.
        assertEquals("user@mail", email.getText().toString());
        assertEquals(activity.getString(R.string.error_email_address_not_valid), String.valueOf(email.getError()));
        pump(500);
        // A refused address keeps the e-mail form (child 1) on screen.
        assertEquals(1, step(activity));

        email.setText("user@mail.example");
        activity.findViewById(R.id.login_submit_email_btn).performClick();
        pump(1000);
        String code = server.otp("user@mail.example");
        // Whichever of "0000" and "1111" differs from the real code is typed, so the attempt is
        // always wrong.
        type(activity, R.id.login_pincode_edit, code.equals("0000") ? "1111" : "0000");
        pump(2000);
        // A wrong code keeps the code form, empties its field and signs nobody in; the real code
        // typed afterwards still works.
        assertEquals(2, step(activity));
        assertEquals("", ((EditText) activity.findViewById(R.id.login_pincode_edit)).getText().toString());
        assertTrue(!ProfileHelper.isLoggedIn(activity));
        type(activity, R.id.login_pincode_edit, code);
        pump(3000);
        assertEquals(1, shadowOf(activity).getResultCode());
        // An e-mail login saves the address on the user and returns result 1.
        assertEquals("user@mail.example", ProfileHelper.getUser(activity).email);
    }

    @Test
    public void aLaunchNamingOnlyALoginReasonShowsTheLogin() throws Exception {
        // No initialProfilePage extra is given; the loginReasonResId extra alone must lead to the
        // login.
        assertTrue(shows(open(new Intent().putExtra("loginReasonResId", R.string.notice_login)), "login"));
    }

    @Test
    public void aCodeAcceptedAfterTheUserLeftTouchesNoScreen() throws Exception {
        // The controller is kept so the test can drive the lifecycle after the code is typed.
        ActivityController<ProfileActivity> left = Robolectric.buildActivity(ProfileActivity.class, page(ProfilePage.PAGE_LOGIN)).setup();
        type(left.get(), R.id.login_pincode_edit, askCode(server, left.get(), "09120000002"));
        // The activity is destroyed while the code is still being checked, and the answer arrives
        // during the later pump. The test has no assertion: it passes when handling that late
        // answer throws nothing.
        left.pause().stop().destroy();
        pump(2000);
    }
}
