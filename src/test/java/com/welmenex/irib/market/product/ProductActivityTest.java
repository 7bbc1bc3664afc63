/*
 * Checks what ProductActivity shows and where its buttons lead, using Robolectric and a server
 * process shared by the whole class. Every test opens the screen through open, which sets up the
 * activity and then pumps the main looper so the product request can answer before any assertion.
 * Sign-in is recorded on the server by signIn and holds for later opens in the same test, so each
 * test checks the guest path before signing in. Screens that get launched are checked from the
 * Robolectric shadow's record of started intents, through started and assertLoginAsked.
 */
package com.welmenex.irib.market.product;

import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.buy;
import static com.welmenex.irib.ScreenHelp.signIn;
import static com.welmenex.irib.ScreenHelp.started;
import static com.welmenex.irib.ScreenHelp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.welmenex.irib.R;
import com.welmenex.irib.market.FullImageActivity;
import com.welmenex.irib.market.PurchaseActivity;
import com.welmenex.irib.market.category.CategoryActivity;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.provider.ProviderActivity;
import com.welmenex.irib.player.PlayerActivity;
import com.welmenex.irib.profile.ProfileActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ServerProcess;

/** The product screen, play, bookmark, download, share and links, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    /**
     * As a JUnit class rule, the process starts once before the first test and is shared by every
     * test here. A test that stops it has to launch it again before any later step needs the
     * network.
     */
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();
    /**
     * The application context, used to aim each intent at ProductActivity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * setClass replaces any component the intent already names, so a deep-link ACTION_VIEW intent
     * that carries only a URI still reaches ProductActivity. setup runs the full create-to-resume
     * lifecycle. The two-second pump gives the asynchronous product load time to fill the views;
     * without it, text assertions would read empty fields.
     */
    private ProductActivity open(Intent intent) throws Exception {
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent.setClass(context, ProductActivity.class)).setup().get();
        pump(2000);
        return activity;
    }

    /**
     * Passes the id in the "productID" int extra, the same key the purchase intent is later
     * checked for.
     */
    private ProductActivity open(int id) throws Exception {
        return open(new Intent().putExtra("productID", id));
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if the
     * view is missing.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Login must be asked for with startActivityForResult and request code 100, and the target
     * must be ProfileActivity; a plain startActivity would fail the first check.
     */
    private static void assertLoginAsked(Activity a) {
        assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode);
        started(a, ProfileActivity.class);
    }

    /**
     * Takes the most recently created dialog and requires that it is still showing, so a dismissed
     * dialog from an earlier step cannot satisfy the test.
     */
    private static ListView dialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.base_list);
    }

    @Test
    public void productScreenShowsDetailsPriceRatingAndTabs() throws Exception {
        // A deep link opens product 2 and its review dialog; the price is shown with the old one struck through.
        ProductActivity a = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/product/?id=2&review=1")));
        // The review query parameter is what opens the dialog registered under this fragment tag.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("reviewDialog"));
        assertEquals("Winter Letters", text(a, R.id.product_name));
        assertEquals("Drama", text(a, R.id.product_category));
        assertEquals("۳,۰۰۰", text(a, R.id.product_price));
        TextView old = a.findViewById(R.id.product_price_old);
        assertEquals("۴,۰۰۰", old.getText().toString());
        // The old price must carry the strike-through paint flag, not just its text.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Visits stay blank for a guest; the signed-in open further down fills them in.
        assertEquals("", text(a, R.id.product_visits));
        ViewPager pager = a.findViewById(R.id.view_pager);
        String[] pages = new String[4];
        // Walks the pages from last to first and pumps after each switch so that page's content
        // has loaded. Each entry joins the title and the visible texts, so a failing assertion
        // prints the whole page.
        for (int i = 3; i >= 0; i--) {
            pager.setCurrentItem(i);
            pump(1500);
            pages[i] = pager.getAdapter().getPageTitle(i) + ": " + visibleTexts(pager);
        }
        // The description tab comes first; its title is checked against the fixed string it must
        // start with.
        assertTrue(pages[0], pages[0].startsWith("توضیحات") && pages[0].contains("Letters found in an old house."));
        assertTrue(pages[1], pages[1].contains("Narges Farhadi") && pages[1].contains("Amir Salehi"));
        assertTrue(pages[2], pages[2].contains("The Quiet Road"));
        // The fourth page is the comments tab, marked by the write-review label.
        assertTrue(pages[3], pages[3].contains(a.getString(R.string.label_write_review)));

        // A free product, with its rating; a signed-in user sees the visits.
        signIn(server, "09120000019");
        // Opened after signIn, so this load carries the user's session.
        a = open(1);
        assertEquals(a.getString(R.string.product_price_free), text(a, R.id.product_price));
        assertEquals("۲۶", text(a, R.id.product_rating_count));
        // The 0.5 tolerance accepts any displayed rating from 3.5 to 4.5.
        assertEquals(4.0f, ((RatingBar) a.findViewById(R.id.product_overall_rating)).getRating(), 0.5f);
        // The visits text is the label, a space, then a count that starts with the checked digit.
        assertTrue(text(a, R.id.product_visits).startsWith(a.getString(R.string.product_visits_count) + " ۳"));

        // A pack opens on its contents.
        a = open(19);
        pager = a.findViewById(R.id.view_pager);
        // A pack opens with the pager on index 2, not index 0 as the earlier product did.
        assertEquals(2, pager.getCurrentItem());
        String pack = visibleTexts(pager);
        assertTrue(pack, pack.contains("Neighbours, Episode 1") && pack.contains("Neighbours, Episode 4"));
    }

    @Test
    public void unreachableServerOpensTheSavedCopyOrNoneWithRefreshThatAsksTheServer() throws Exception {
        // Loading product 4 while the server is up saves a copy that the offline open below falls
        // back on.
        open(4);
        server.stop();
        // Product 4 was seen: its saved copy answers; product 5 never was: an empty rating.
        ProductActivity a = open(5);
        ImageView fab = a.findViewById(R.id.product_watch_fab);
        // With no server answer, the watch button shows the refresh icon in place of play.
        assertEquals(R.drawable.ic_refresh, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.findViewById(R.id.product_overall_rating).getVisibility());
        // Product 5 has no saved copy, so the rating bar stays visible with a count of zero.
        assertEquals("۰", text(a, R.id.product_rating_count));
        a = open(4);
        fab = a.findViewById(R.id.product_watch_fab);
        assertEquals("Blue Window", text(a, R.id.product_name));
        assertEquals(R.drawable.ic_refresh, shadowOf(fab.getDrawable()).getCreatedFromResId());
        // Relaunching before the click lets the refresh reach the server; the play icon afterwards
        // shows the load succeeded.
        server.launch();
        fab.performClick();
        pump(2000);
        assertEquals(R.drawable.ic_play_arrow_white_48dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playSendsGuestToLoginNotOwnedToPurchaseAndOfflineNowhere() throws Exception {
        // A guest tapping play is sent to login, not to the player.
        ProductActivity a = open(4);
        a.findViewById(R.id.product_watch_fab).performClick();
        assertLoginAsked(a);

        signIn(server, "09120000020");
        // This signed-in user does not own product 2, so play opens PurchaseActivity for that
        // product.
        a = open(2);
        a.findViewById(R.id.product_watch_fab).performClick();
        Intent purchase = started(a, PurchaseActivity.class);
        assertEquals(2, purchase.getIntExtra("productID", 0));

        a = open(4);
        // With no active network reported, the tap must start nothing and only show the
        // no-internet toast.
        shadowOf(a.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.findViewById(R.id.product_watch_fab).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.toast_no_internet), toast());
    }

    @Test
    public void playOpensTheOneFileTheChosenFileOrTheSubjectsFile() throws Exception {
        // Product 2 is owned through a subscription to its provider.
        signIn(server, "09120000021");
        // The price is read before buying, so the change below is caused by the purchase.
        assertEquals("۳,۰۰۰", text(open(2), R.id.product_price));
        buy(server, context, "x1", 1);
        ProductActivity a = open(2);
        // Once owned through the subscription, the price slot shows the subscribed status in place
        // of a price.
        assertEquals(a.getString(R.string.product_status_subscribed), text(a, R.id.product_price));
        a.findViewById(R.id.product_watch_fab).performClick();
        Intent play = started(a, PlayerActivity.class);
        // A product with a single file plays it directly. The player gets the HLS link and the id
        // as a String extra, unlike the int id the purchase intent carries.
        assertEquals(server.baseUrl + "files/stream/p2.m3u8", play.getStringExtra("streamLink"));
        assertEquals("2", play.getStringExtra("productID"));

        a = open(1);
        a.findViewById(R.id.product_watch_fab).performClick();
        // Product 1 has two files, so play first asks which one; choosing index 1 plays the second
        // file.
        ListView list = dialogList();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertEquals(server.baseUrl + "files/video/p1-1.mp4", started(a, PlayerActivity.class).getStringExtra("streamLink"));

        // Product 27 lists its subjects, and choosing index 1 plays the second subject's stream.
        a = open(27);
        a.findViewById(R.id.product_watch_fab).performClick();
        list = dialogList();
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertEquals(server.baseUrl + "files/stream/p27-s2.m3u8", started(a, PlayerActivity.class).getStringExtra("streamLink"));
    }

    @Test
    public void playerLoadsTheStreamResumesWhereItPausedAndTogglesControls() throws Exception {
        signIn(server, "09120000022");
        open(4).findViewById(R.id.product_watch_fab).performClick();
        // Robolectric keeps one record of started activities for the application, so a throwaway
        // Activity's shadow returns the intent the product screen just fired.
        Intent play = shadowOf(Robolectric.buildActivity(Activity.class).get()).getNextStartedActivity();
        ActivityController<PlayerActivity> first = Robolectric.buildActivity(PlayerActivity.class, play).setup();
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) first.get().findViewById(R.id.player_view)).getPlayer();
        // A film longer than 2 minutes is wrapped with the ads source; the content is the HLS stream.
        HlsMediaSource stream = (HlsMediaSource) ((AdsMediaSource) player.mediaSource).content;
        assertEquals(server.baseUrl + "files/stream/p4.m3u8", stream.uri.toString());
        assertTrue(player.getPlayWhenReady());
        // The seek to 42 s followed by pause, stop and destroy makes the player save its position
        // as the activity goes down.
        player.seekTo(0, 42_000L);
        first.pause().stop().destroy();

        PlayerActivity again = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        PlayerView view = again.findViewById(R.id.player_view);
        // A new PlayerActivity built from the same intent must start at the saved 42 000 ms.
        assertEquals(42_000L, ((SimpleExoPlayer) view.getPlayer()).getCurrentPosition());
        pump(500);
        // After 500 ms the controls hide and the fullscreen flag is set. A tap brings the controls
        // back and leaves only the two layout flags; a second tap hides them again.
        assertTrue((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        view.performClick();
        pump(500);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, view.getSystemUiVisibility());
        view.performClick();
        pump(500);
        assertTrue((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        // Any other link plays as a progressive stream.
        play.putExtra("streamLink", server.baseUrl + "files/video/p4.mp4");
        view = Robolectric.buildActivity(PlayerActivity.class, play).setup().get().findViewById(R.id.player_view);
        // An mp4 link is still wrapped with the ads source, but its content is an
        // ExtractorMediaSource.
        assertTrue(((AdsMediaSource) ((SimpleExoPlayer) view.getPlayer()).mediaSource).content instanceof ExtractorMediaSource);
    }

    @Test
    public void bookmarkAsksGuestToLoginAndFollowsTheServersFavourites() throws Exception {
        ProductActivity a = open(4);
        // A guest's bookmark tap asks for login, the same way play does.
        shadowOf(a).clickMenuItem(R.id.action_favorite_product);
        assertLoginAsked(a);

        signIn(server, "09120000023");
        a = open(4);
        // Each tap sends a request and swaps the icon only after the server answers, hence the
        // pump. The bookmarks list is then read back to check the server really holds the change.
        assertEquals(R.drawable.ic_action_bookmark_empty, bookmarkIcon(a));
        shadowOf(a).clickMenuItem(R.id.action_favorite_product);
        pump(2000);
        assertEquals(R.drawable.ic_action_bookmark_filled, bookmarkIcon(a));
        assertTrue(bookmarks().contains("Blue Window"));
        shadowOf(a).clickMenuItem(R.id.action_favorite_product);
        pump(2000);
        assertEquals(R.drawable.ic_action_bookmark_empty, bookmarkIcon(a));
        assertFalse(bookmarks().contains("Blue Window"));
    }

    /**
     * Looks the item up in the toolbar's own menu, where the activity sets its icons.
     */
    private static MenuItem menuItem(Activity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * The icon's source resource id tells filled from empty.
     */
    private static int bookmarkIcon(Activity a) {
        return shadowOf(menuItem(a, R.id.action_favorite_product).getIcon()).getCreatedFromResId();
    }

    /** The bookmarks list, opened as the drawer's bookmarks item opens it. */
    private String bookmarks() throws Exception {
        // favorite "1" filters to the user's favourites. With the cache off, the list reflects the
        // server's state after each toggle, not an earlier copy.
        ListParams params = new ListParams();
        params.favorite = "1";
        Intent intent = new Intent(context, ProductsListActivity.class).putExtra("productsParams", params)
                .putExtra("productsSortable", true).putExtra("productsUseCache", false);
        ProductsListActivity list = Robolectric.buildActivity(ProductsListActivity.class, intent).setup().get();
        pump(2000);
        // Returns every visible text in the window, so the check only needs the product name to
        // appear.
        return visibleTexts(list.getWindow().getDecorView());
    }

    @Test
    public void downloadOffersTheFilesOfAFreeProductAndSendsOthersToPurchase() throws Exception {
        ProductActivity a = open(1);
        // The download item is visible for the free product 1.
        assertTrue(menuItem(a, R.id.action_download_product).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_download_product);
        ListView list = dialogList();
        assertEquals(2, list.getCount());
        // Picking the second of its two files hands the file URL to the system as an ACTION_VIEW
        // intent, not to the in-app player.
        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.baseUrl + "files/video/p1-1.mp4", view.getDataString());

        a = open(11);
        shadowOf(a).clickMenuItem(R.id.action_download_product);
        // Product 11 is not free, so download opens PurchaseActivity for it.
        assertEquals(11, started(a, PurchaseActivity.class).getIntExtra("productID", 0));
    }

    @Test
    public void shareAndLinksOpenTheirScreens() throws Exception {
        ProductActivity a = open(1);
        shadowOf(a).clickMenuItem(R.id.action_share_product);
        // Share goes through a chooser, so the real send intent is inside EXTRA_INTENT. Its text
        // must hold both the product link and the description.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("http://shop.example/product/?id=1") && text.contains("A teacher returns to her village."));

        a.findViewById(R.id.product_category).performClick();
        // The category id goes out as a String extra, while the provider id below is an int.
        assertEquals("11", started(a, CategoryActivity.class).getStringExtra("catID"));
        a.findViewById(R.id.product_provider).performClick();
        Intent provider = started(a, ProviderActivity.class);
        assertEquals(1, provider.getIntExtra("providerID", 0));
        // providerRef records that the provider screen was reached from the product page.
        assertEquals("ProductPage", provider.getStringExtra("providerRef"));
        a.findViewById(R.id.product_image_small).performClick();
        Intent image = started(a, FullImageActivity.class);
        // Tapping the small image opens the large image's URL with the caption extra.
        assertEquals(server.baseUrl + "files/img/p1-big.png", image.getStringExtra("url"));
        assertEquals("The Quiet Road", image.getStringExtra("caption"));
    }
}
