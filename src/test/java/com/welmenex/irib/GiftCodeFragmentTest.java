/*
 * Robolectric tests of the gift-code dialog opened from MainActivity's navigation drawer, against
 * a local server kept for the class. openGiftCode clicks the drawer row and returns the fragment
 * tagged GiftCodeDialog, or null when none was added. The signed-in test follows the dialog
 * through an empty submit, a first redemption and a repeat, checking the field error, the dialog
 * closing, the credit shown and the outcome of the repeat.
 */
package com.welmenex.irib;

import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.ScreenHelp.click;
import static com.welmenex.irib.ScreenHelp.credit;
import static com.welmenex.irib.ScreenHelp.signIn;
import static com.welmenex.irib.ScreenHelp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.irib.profile.ProfileHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerProcess;

/** The drawer's gift code sends a guest to login; a signed-in user redeems a code once. */
@RunWith(RobolectricTestRunner.class)
public class GiftCodeFragmentTest {
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();

    /** Clicks the drawer row titled with the gift-code label. */
    private static GiftCodeFragment openGiftCode(MainActivity main) throws Exception {
        // Half a second of pumping lets the click's fragment transaction commit before the tag
        // lookup.
        click(main.findViewById(R.id.navigation_drawer), main.getString(R.string.label_gift_code));
        pump(500);
        return (GiftCodeFragment) main.getSupportFragmentManager().findFragmentByTag("GiftCodeDialog");
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A guest gets no dialog; instead the next started activity is the profile screen on its
        // login page.
        assertNull(openGiftCode(main));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ProfileHelper.ProfilePage.PAGE_LOGIN, login.getSerializableExtra("initialProfilePage"));
    }

    @Test
    public void emptyCodeIsRefusedKnownCodeRedeemedOnceUsedCodeFails() throws Exception {
        // Signing in before MainActivity is built lets the activity start as a signed-in user.
        signIn(server, "09125550001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GiftCodeFragment dialog = openGiftCode(main);
        EditText code = dialog.getView().findViewById(R.id.giftcode);
        View submit = dialog.getView().findViewById(R.id.giftcode_submit);

        submit.performClick();
        // An empty submit is refused with an error on the code field.
        assertEquals(main.getString(R.string.error_field_must_not_be_empty), code.getError().toString());

        code.setText("WELCOME");
        submit.performClick();
        pump(1500);
        // A successful redemption dismisses the dialog, so no fragment with the tag remains.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("GiftCodeDialog"));
        // the server gave the gift's credit
        assertEquals(5000, credit(main));

        // Reopening creates a new dialog, whose reference replaces the old one.
        dialog = openGiftCode(main);
        ((EditText) dialog.getView().findViewById(R.id.giftcode)).setText("WELCOME");
        dialog.getView().findViewById(R.id.giftcode_submit).performClick();
        pump(1500);
        // Reusing a redeemed code must leave the dialog added, show the no-internet toast and keep
        // the credit at 5000.
        assertTrue(dialog.isAdded());
        assertEquals(main.getString(R.string.toast_no_internet), toast());
        assertEquals(5000, credit(main));
    }
}
