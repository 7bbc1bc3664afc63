/*
 * Signs a user in on a server process, buys provider 1's subscription through the purchase screen,
 * then opens the profile's subscriptions tab and checks it against the server's own answer. The
 * row for that subscription must show its start and end dates as the server reports them, and the
 * full-subscription banner must still show. Tapping the row and the banner's button must each
 * start a screen with the expected extras. Buying provider 0 afterwards must list the full
 * subscription and hide the banner. StoreBillingService's paid flag for a sku is static state, so
 * buyPaid sets it only around its own purchase.
 */
package com.welmenex.irib.market.subscription;

import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.ask;
import static com.welmenex.irib.ScreenHelp.click;
import static com.welmenex.irib.ScreenHelp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.vending.billing.StoreBillingService;
import com.welmenex.irib.R;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.PurchaseActivityTest;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.web.WebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ServerProcess;

/** The profile's subscriptions tab lists what the user bought, with dates, and the full-subscription banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionsFragmentTest {

    /** Buys a subscription through its link and the market app, which this test's own call set paid. */
    private static void buyPaid(int providerId) throws Exception {
        // The sku is "x" plus the provider id, so provider 1 uses "x1" and provider 0 uses "x0";
        // it is marked paid before the purchase screen opens so the store reports a paid purchase.
        StoreBillingService.setPaid("MYKET", "x" + providerId, true);
        // The screen is started the way an outside link starts it: a VIEW intent whose id query
        // parameter carries the provider id.
        PurchaseActivity p = Robolectric.buildActivity(PurchaseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://mediaapp.example/subs/?id=" + providerId))).setup().get();
        pump(1500);
        // The returned Intent must target WebActivity, and the purchase screen must have set
        // RESULT_OK.
        Intent done = PurchaseActivityTest.pick(p, 3);
        // Cleared before the assertions, so a failed check still leaves the sku unpaid for later
        // purchases in the same process.
        StoreBillingService.setPaid("MYKET", "x" + providerId, false);
        assertEquals(WebActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
    }

    /** The profile page with its subscriptions tab chosen. */
    private static ProfileActivity subscriptionsTab() throws Exception {
        // The user is already signed in, so PAGE_PROFILE opens the profile itself rather than the
        // login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("initialProfilePage", ProfileHelper.ProfilePage.PAGE_PROFILE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        pump(1500);
        // The tab is found by its visible label; click returns false when no such label exists,
        // which fails the test here.
        assertTrue(click(profile.findViewById(R.id.tab_layout), "اشتراک‌ها"));
        pump(1500);
        return profile;
    }

    @Test
    public void subscriptionsAreListedWithDatesAndTheBannerUntilFullSubscription() throws Exception {
        // Try-with-resources stops the server on port 8090 even when an assertion fails.
        try (ServerProcess server = ServerProcess.start(8090)) {
            signIn(server, "09126660007");
            buyPaid(1);
            ProfileActivity profile = subscriptionsTab();
            View tab = profile.getWindow().getDecorView();
            // The dates are read from the server through the profile's session rather than written
            // into the test. Element 0 is the only subscription bought so far.
            JSONObject sub = ask(profile, "api/subscriptions").getJSONArray("sub").getJSONObject(0);
            String texts = visibleTexts(tab);
            // Name, start line and end line must appear as consecutive lines; the whole visible
            // text is the failure message.
            assertTrue(texts, texts.contains("Saba Films\nشروع: " + sub.getString("start_date") + "\nپایان: " + sub.getString("end_date")));
            // A single provider's subscription does not hide the full-subscription banner.
            assertEquals(View.VISIBLE, tab.findViewById(R.id.user_full_sub_layout).getVisibility());

            assertTrue(click(tab, "Saba Films"));
            // getNextStartedActivity takes the queued intent off the queue, so the call after the
            // banner click sees only the banner's purchase.
            Intent provider = shadowOf(profile).getNextStartedActivity();
            assertEquals(ProviderActivity.class.getName(), provider.getComponent().getClassName());
            assertEquals(1, provider.getIntExtra("providerID", 0));
            assertEquals("SubsList", provider.getStringExtra("providerRef"));

            tab.findViewById(R.id.user_full_sub_purchase_btn).performClick();
            Intent full = shadowOf(profile).getNextStartedActivity();
            // A default of -1 for providerID tells a missing extra apart from the 0 the banner
            // must send.
            assertEquals(4, full.getIntExtra("purchaseType", 0));
            assertEquals(0, full.getIntExtra("providerID", -1));

            // Provider 0 is the id the banner asked to buy. A new profile page is built so its tab
            // loads after this purchase.
            buyPaid(0);
            profile = subscriptionsTab();
            tab = profile.getWindow().getDecorView();
            assertTrue(visibleTexts(tab).contains("Full subscription"));
            // GONE, not INVISIBLE: the banner must take no space once the full subscription is
            // held.
            assertEquals(View.GONE, tab.findViewById(R.id.user_full_sub_layout).getVisibility());
        }
    }
}
