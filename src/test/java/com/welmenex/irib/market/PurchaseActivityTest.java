/*
 * Exercises PurchaseActivity's payment flows against one ServerProcess shared by the whole class
 * through the ClassRule. Each test signs in a different phone number and starts the purchase
 * directly, through a deep link, or from a profile, product or provider screen, then reads the
 * latest AlertDialog: the server's payment-method chooser, the credit amounts, or the no-method
 * info. Picking a chooser item and pumping shows which activity it started, and results are fed
 * back with receiveResult to check that PurchaseActivity finishes, toasts a failure or reports
 * RESULT_OK. Store purchases go through StoreBillingService, whose recorded requests are checked,
 * and the SDK path is driven through InAppFacadeActivity's phone and code steps.
 */
package com.welmenex.irib.market;

import static com.welmenex.irib.AppStart.next;
import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.ask;
import static com.welmenex.irib.ScreenHelp.credit;
import static com.welmenex.irib.ScreenHelp.signIn;
import static com.welmenex.irib.ScreenHelp.toast;
import static net.melsafen.jhub.jstore.activity.InAppFacadeActivityTest.dismissAlert;
import static net.melsafen.jhub.jstore.activity.InAppFacadeActivityTest.submitCode;
import static net.melsafen.jhub.jstore.activity.InAppFacadeActivityTest.submitPhone;
import static net.melsafen.jhub.jstore.activity.InAppFacadeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.vending.billing.StoreBillingService;
import com.welmenex.irib.R;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.web.WebActivity;

import net.melsafen.jhub.jstore.activity.InAppFacadeActivity;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ServerProcess;

/** Purchases go through PurchaseActivity; the billing stand-ins answer unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * The ClassRule starts one server before the first test and stops it after the last, so every
     * test here talks to the same server; each signs in with its own phone number.
     */
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();
    /**
     * Every bank buy URL must begin with this prefix followed by the signed-in uid and then a
     * token parameter.
     */
    private static final String BUY = "https://panel.examplestore.example/api/buy/?user=";

    static AlertDialog dialog() {
        // Robolectric keeps the most recently shown AlertDialog, so this always reflects whatever
        // the activity showed last, including a chooser that replaced an earlier one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String texts(AlertDialog dialog) {
        return visibleTexts(dialog.getWindow().getDecorView());
    }

    static PurchaseActivity start(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume; the pump then lets the
        // payment-methods request answer so the chooser exists before a test reads it.
        PurchaseActivity p = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        pump(1500);
        return p;
    }

    /** Picks an item of the latest chooser and returns what the activity started then. */
    public static Intent pick(Activity a, int item) throws Exception {
        shadowOf(dialog()).clickOnItem(item);
        pump(1500);
        // This is null when the item started no activity, for instance when it opened another
        // dialog or sent a store purchase.
        return shadowOf(a).getNextStartedActivity();
    }

    static Intent creditIntent() {
        // Every credit test starts PurchaseActivity with this intent, checking afterwards for
        // credit amounts and the addcredit parameter.
        return new Intent(RuntimeEnvironment.getApplication(), PurchaseActivity.class).putExtra("purchaseType", 2);
    }

    @Test
    public void addCreditOffersTheServersMethodsAndBankOpensTheBuyPage() throws Exception {
        signIn(server, "09126660001");
        Context app = RuntimeEnvironment.getApplication();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("examplestore://profile/addcredit")).setPackage(app.getPackageName())).setup().get();
        pump(2000);
        PurchaseActivity p = next(profile, PurchaseActivity.class);
        assertEquals(app.getString(R.string.dialog_choose_payment_method_title), shadowOf(dialog()).getTitle());
        String methods = texts(dialog());
        // visibleTexts ends each title with a newline, so each contains check matches a whole
        // method title from the server's four.
        assertTrue(methods, methods.contains("Bank card\n") && methods.contains("Mobile bill\n") && methods.contains("Store\n") && methods.contains("Market app\n"));

        // Item 0, the bank card method, opens the buy page in WebActivity rather than a dialog.
        Intent web = pick(p, 0);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith(BUY + ProfileHelper.getUid(app) + "&token="));
        // The URL must end with the flavor, the addcredit flag and the store parameters, with
        // provider=0 for a credit purchase.
        assertTrue(url, url.endsWith("&flavor=examplevendor&addcredit=1&iab=1&providercode=Examplestore&provider=0&versioncode=822"));
        // Even a cancelled web page makes PurchaseActivity report RESULT_OK and finish.
        shadowOf(p).receiveResult(web, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(p.isFinishing());
    }

    @Test
    public void storeAndSdkGatewaysEndUnpaidWithoutCredit() throws Exception {
        signIn(server, "09126660002");
        // The service is connected before the purchase starts, so the last entry in its requests
        // list belongs to this test.
        StoreBillingService store = StoreBillingService.connect("MYKET");
        PurchaseActivity p = start(creditIntent());
        // Item 3 opens a dialog of credit amounts instead of an activity, so pick returns null.
        assertEquals(null, pick(p, 3));
        assertEquals(p.getString(R.string.profile_credit_dialog_title), shadowOf(dialog()).getTitle());
        assertTrue(texts(dialog()).contains("۵۰۰۰ تومان اعتبار"));
        // The first amount starts no activity either: it sends a buy request to the store service,
        // which answers unpaid, so the activity toasts iab_failed and finishes.
        assertEquals(null, pick(p, 0));
        String buy = store.requests.get(store.requests.size() - 1);
        // The request must name the app package, the credit_5000 sku and the inapp type; what
        // follows varies and is not checked.
        assertTrue(buy, buy.startsWith("buy com.welmenex.irib credit_5000 inapp "));
        assertEquals(p.getString(R.string.iab_failed), toast());
        assertTrue(p.isFinishing());

        // The SDK's screen: the panel's title and price, the phone step, the issued code signs in, the charge is unpaid.
        p = start(creditIntent());
        // Item 2 shows a further chooser, and item 1 there opens the SDK screen for the
        // credit_10000 sku.
        pick(p, 2);
        Intent sdk = pick(p, 1);
        assertEquals(InAppFacadeActivity.class.getName(), sdk.getComponent().getClassName());
        assertEquals("credit_10000", sdk.getStringExtra("sku"));
        // Running AsyncTasks on the calling thread lets the facade's background work finish within
        // the pumps below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The phone-state and SMS permissions are granted up front so the facade can run its phone
        // step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        Activity facade = Robolectric.buildActivity(InAppFacadeActivity.class, sdk).setup().get();
        pump(500);
        assertEquals("۱۰۰۰۰ تومان اعتبار", text(facade, R.id.contentTitle));
        assertEquals(" ۱۰,۰۰۰ تومان", text(facade, R.id.contentAmount));
        // An empty number and a ten-digit number are rejected, so submitPhone returns null for
        // both; the eleven-digit number yields the code that submitCode then signs in with.
        assertEquals(null, submitPhone(facade, ""));
        assertEquals(null, submitPhone(facade, "0912123456"));
        submitCode(facade, submitPhone(facade, "09121234567"));
        dismissAlert();
        // The charge is unpaid, so the facade ends with RESULT_CANCELED; that code and its result
        // intent are then handed to PurchaseActivity as its activity result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(facade).getResultCode());
        shadowOf(p).receiveResult(sdk, shadowOf(facade).getResultCode(), shadowOf(facade).getResultIntent());
        assertEquals(p.getString(R.string.iab_failed), toast());
        assertTrue(p.isFinishing());
        // Neither the store route nor the SDK route added any credit.
        assertEquals(0, credit(p));
    }

    @Test
    public void oneMethodStartsAtOnceAndNoneShowsTheInfo() throws Exception {
        signIn(server, "09126660003");
        PurchaseActivity p = start(creditIntent());
        AlertDialog chooser = dialog();
        // A reply with a single method is fed in directly with request code 18; the chooser is not
        // replaced and the bank page starts at once.
        p.onRequestSuccess(18, new JSONObject("{\"methods\":[{\"title\":\"Bank card\",\"type\":\"BANK\"}]}"));
        assertSame(chooser, dialog());
        assertTrue(shadowOf(p).getNextStartedActivity().getStringExtra("url").contains("&addcredit=1"));

        p = start(creditIntent());
        // An empty methods list with info and url replaces the chooser with a dialog titled
        // iab_no_payment_method showing the info text.
        p.onRequestSuccess(18, new JSONObject("{\"methods\":[],\"info\":\"Payments are closed today.\",\"url\":\"" + server.baseUrl + "files/help/payment.html\"}"));
        assertNotSame(chooser, dialog());
        assertEquals(p.getString(R.string.iab_no_payment_method), shadowOf(dialog()).getTitle());
        assertTrue(texts(dialog()).contains("Payments are closed today."));
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        pump(200);
        // The neutral button sends the help page as intent data, not as the url extra the buy page
        // uses, and then finishes the activity.
        assertEquals(server.baseUrl + "files/help/payment.html", shadowOf(p).getNextStartedActivity().getDataString());
        assertTrue(p.isFinishing());
    }

    @Test
    public void productPurchaseOpensTheBuyPageAndReloadsTheProduct() throws Exception {
        signIn(server, "09126660004");
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("productID", 2)).setup().get();
        pump(2000);
        product.findViewById(R.id.product_watch_fab).performClick();
        PurchaseActivity p = next(product, PurchaseActivity.class);
        // For a product, PurchaseActivity starts the buy page at once with no chooser, and its URL
        // ends with product=2 and provider=0.
        Intent web = shadowOf(p).getNextStartedActivity();
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("&product=2&iab=1&providercode=Examplestore&provider=0&versioncode=822"));
        // RESULT_OK from the buy page comes back from PurchaseActivity as RESULT_OK.
        shadowOf(p).receiveResult(web, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Delivering that result to the product screen makes it reload the product; the pump lets
        // the reload answer.
        shadowOf(product).receiveResult(shadowOf(product).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        pump(1500);
        // not bought: the buy button starts the purchase again
        product.findViewById(R.id.product_watch_fab).performClick();
        // The server still reports the product as not bought, so the button opens PurchaseActivity
        // again.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void providerSubscriptionOpensTheBuyPageAndItsLinkBuysThroughTheStoreUnpaid() throws Exception {
        signIn(server, "09126660005");
        ProviderActivity provider = Robolectric.buildActivity(ProviderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProviderActivity.class).putExtra("providerID", 1)).setup().get();
        pump(2000);
        // The info button of provider 1 starts a subscription purchase, whose buy URL ends with
        // provider=1 where product and credit purchases carried provider=0.
        provider.findViewById(R.id.provider_info_btn).performClick();
        PurchaseActivity p = next(provider, PurchaseActivity.class);
        String url = shadowOf(p).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.endsWith("&flavor=examplevendor&iab=1&providercode=Examplestore&provider=1&versioncode=822"));

        StoreBillingService store = StoreBillingService.connect("MYKET");
        // The subs link with id 1 opens PurchaseActivity straight to the chooser, and item 3 there
        // buys through the store with the x1 sku.
        p = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mediaapp.example/subs/?id=1")));
        pick(p, 3);
        String buy = store.requests.get(store.requests.size() - 1);
        assertTrue(buy, buy.startsWith("buy com.welmenex.irib x1 inapp "));
        assertEquals(p.getString(R.string.iab_failed), toast());
        assertTrue(p.isFinishing());
        // After the unpaid store purchase, the subscriptions API lists no subscription for this
        // user.
        assertEquals(0, ask(p, "api/subscriptions").getJSONArray("sub").length());
    }
}
