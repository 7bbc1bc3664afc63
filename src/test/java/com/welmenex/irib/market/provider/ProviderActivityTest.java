/*
 * Checks ProviderActivity: its details, the subscription button in each state, and its menu. open
 * passes the provider id with a fixed providerRef and pumps until the provider loads. The button's
 * icon resource is how the tests read its state: buy for a provider that offers a subscription,
 * info for one that does not, checked once subscribed. infoDialog taps the button and returns the
 * texts of the dialog that opens, which is what the button does in the info and checked states.
 */
package com.welmenex.irib.market.provider;

import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.auth;
import static com.welmenex.irib.ScreenHelp.buy;
import static com.welmenex.irib.ScreenHelp.get;
import static com.welmenex.irib.ScreenHelp.shown;
import static com.welmenex.irib.ScreenHelp.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.welmenex.irib.R;
import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.profile.ProfileActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ServerProcess;

/** A provider's screen, its subscription button in each state, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProviderActivityTest {
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();

    private static ProviderActivity open(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProviderActivity.class)
                .putExtra("providerID", id).putExtra("providerRef", "Test");
        ProviderActivity provider = Robolectric.buildActivity(ProviderActivity.class, intent).setup().get();
        pump(2000);
        return provider;
    }

    private static int icon(ProviderActivity provider) {
        // Returns the resource id the button's drawable was created from.
        return shadowOf(((ImageView) provider.findViewById(R.id.provider_info_btn)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the button and returns the texts of the dialog it opens. */
    private static String infoDialog(ProviderActivity provider) throws Exception {
        provider.findViewById(R.id.provider_info_btn).performClick();
        // The pump lets the dialog show before the latest dialog is read.
        pump(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return visibleTexts(dialog.getWindow().getDecorView());
    }

    @Test
    public void guestSeesTheProviderIsSentToLoginAndUsesTheMenu() throws Exception {
        ProviderActivity provider = open(1);
        String texts = visibleTexts(provider.getWindow().getDecorView());
        // The name is followed directly by the title of the first entry in
        // SectionConfig.providerSections.
        assertTrue(texts, texts.contains("Saba Films\n" + provider.getString(SectionConfig.providerSections[0])));
        // Each content type is listed with its count on the next line.
        assertTrue(texts, texts.contains("Movies\n8\nSeries\n2\n"));
        assertEquals(R.drawable.ic_buy, icon(provider));
        // Non-null drawables show the avatar and header images have been set.
        assertTrue(((ImageView) provider.findViewById(R.id.provider_avatar_image)).getDrawable() != null);
        assertTrue(((ImageView) provider.findViewById(R.id.provider_header_image)).getDrawable() != null);
        ViewPager pager = provider.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        pump(2000);
        // The second page lists the provider's products, each row starting with its name and
        // price.
        assertTrue(visibleTexts(shown(pager)).startsWith("Desert Chase\n۳,۰۰۰\nGuests\n"));

        provider.findViewById(R.id.provider_info_btn).performClick();
        // A guest tapping the buy button is sent to the profile screen.
        assertEquals(ProfileActivity.class.getName(), shadowOf(provider).getNextStartedActivity().getComponent().getClassName());

        shadowOf(provider).clickMenuItem(R.id.action_share_provider);
        Intent share = shadowOf(provider).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the formatted string with the provider's link appended directly, with
        // no separator.
        assertEquals(provider.getString(R.string.provider_share_text, "Saba Films") + "http://shop.example/provider/?id=1",
                share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(provider).clickMenuItem(R.id.action_search);
        Intent search = shadowOf(provider).getNextStartedActivity();
        assertEquals(ProductsListActivity.class.getName(), search.getComponent().getClassName());
        // Search opens the product list filtered to this provider, with the id as a String, the
        // search expanded and the provider's name as caption.
        assertEquals("1", ((ListParams) search.getParcelableExtra("productsParams")).provider);
        assertTrue(search.getBooleanExtra("expandSearch", false));
        assertEquals("Saba Films", search.getStringExtra("caption"));
        shadowOf(provider).clickMenuItem(R.id.action_clear_cache);
        pump(300);
        // Clearing the cache confirms with a dialog.
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(provider.getString(R.string.dialog_cache_cleared)));

        // A provider without subscriptions only tells so.
        provider = open(3);
        // Provider 3 has no subscriptions, so the button shows the info icon and its dialog only
        // says none is available.
        assertEquals(R.drawable.ic_info_white_24dp, icon(provider));
        assertTrue(infoDialog(provider).contains(provider.getString(R.string.dialog_subscription_not_available)));
    }

    @Test
    public void userGoesToPurchaseAndOnceSubscribedSeesTheExpiryDate() throws Exception {
        signIn(server, "09127770004");
        ProviderActivity provider = open(1);
        provider.findViewById(R.id.provider_info_btn).performClick();
        // A signed-in user's tap opens PurchaseActivity with purchase type 4 and the provider's
        // id.
        Intent purchase = shadowOf(provider).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals(4, purchase.getIntExtra("purchaseType", 0));
        assertEquals(1, purchase.getIntExtra("providerID", 0));

        // The test's own paid purchase stands for the store's; the screen reloads when the purchase returns.
        assertEquals("completed", buy(server, provider, "x1", 1).getString("finalStatus"));
        // The expiry date is read from the API before the screen reloads, so the dialog text can
        // be compared with it.
        String expiry = get(server, "api/provider?id=1&" + auth(provider)).getJSONObject("provider").getString("expireDate");
        // A result code of 0 with no data is enough to reload the screen, as the checked icon
        // shows.
        shadowOf(provider).receiveResult(purchase, 0, null);
        pump(2000);
        assertEquals(R.drawable.ic_checked, icon(provider));
        assertTrue(infoDialog(provider).contains(provider.getString(R.string.dialog_subscription_expire_date_info, expiry)));
    }
}
