/*
 * Robolectric tests that open MainActivity directly with intents and exercise its bottom bar, deep
 * links, slide pager, home list, error view, clips and genres sections. They check the toolbar
 * title, the last_section preference that the activity saves, the texts the container shows and
 * the intents that clicks start. open builds the activity and runs the looper until the first
 * server responses have arrived; texts and find read what is on screen. All tests share one server
 * from the class rule; the error test stops it and relaunches it in a finally block so that later
 * tests still reach it.
 */
package com.welmenex.irib;

import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.pullDown;
import static com.welmenex.irib.ScreenHelp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tmall.ultraviewpager.UltraViewPager;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.web.WebActivity;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ServerProcess;

/** Bottom bar, deep links, slides, home, clips and genres: MainActivity's sections against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainSectionsTest {
    /**
     * One server process, shared by every test of the class, is started and stopped by the
     * ClassRule.
     */
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();

    private static MainActivity open(Intent intent) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 1500 ms of looper time lets the section's first request come back and be rendered before
        // any test reads the screen.
        pump(1500);
        return main;
    }

    private static String texts(MainActivity main) {
        // Only the container is read, so toolbar and bottom-bar labels don't satisfy the content
        // checks.
        return visibleTexts(main.findViewById(R.id.container));
    }

    private static String lastSection(MainActivity main) {
        // Returns null until the activity has saved a section.
        return PreferenceManager.getDefaultSharedPreferences(main).getString("last_section", null);
    }

    /** The first visible view below root showing exactly this text. */
    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the loop keeps only a shown
        // view whose text is exactly equal; "Most watched" would otherwise also match a longer
        // title.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        // The failure lists everything visible, which shows what the screen held instead.
        throw new AssertionError("no " + text + " in " + visibleTexts(root));
    }

    @Test
    public void bottomBarShowsEachSectionWithItsTitleAndSearchOpensTheSearchScreen() throws Exception {
        MainActivity main = open(new Intent());
        // Each row holds the tab id, the title string, the saved section key and a text that the
        // section's server data shows. The main tab comes last, so the final check at 256 expects
        // SECTION_MAIN.
        Object[][] tabs = {
                {R.id.tab_movies, R.string.main_film, "SECTION_MOVIES", "Desert Chase"},
                {R.id.tab_clips, R.string.main_clip, "SECTION_CLIPS", "Setar Night"},
                {R.id.tab_ziarat, R.string.main_webcam, "SECTION_WEBCAM", "Shrine Courtyard"},
                {R.id.tab_genres, R.string.main_genres, "SECTION_GENRES", "Comedy"},
                {R.id.tab_persons, R.string.main_persons, "SECTION_PERSONS", "Sara Ahmadi"},
                {R.id.tab_cats, R.string.main_cats, "SECTION_CATS", "Documentary"},
                {R.id.tab_main, R.string.main_featured, "SECTION_MAIN", "Most watched"}};
        for (Object[] tab : tabs) {
            main.findViewById((Integer) tab[0]).performClick();
            pump(1500);
            // The toolbar title is the section name preceded by a single space.
            assertEquals(" " + main.getString((Integer) tab[1]), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(tab[2], lastSection(main));
            assertTrue(texts(main), texts(main).contains((String) tab[3]));
        }
        // Search is clicked twice, and both times it starts ProductsListActivity with expandSearch
        // set, instead of switching the section.
        main.findViewById(R.id.tab_search).performClick();
        assertTrue(started(main, ProductsListActivity.class).getBooleanExtra("expandSearch", false));
        main.findViewById(R.id.tab_search).performClick();
        assertTrue(started(main, ProductsListActivity.class).getBooleanExtra("expandSearch", false));
        // Search leaves last_section as it was, which is the main section clicked last in the
        // loop.
        assertEquals("SECTION_MAIN", lastSection(main));
    }

    @Test
    public void deepLinksOpenTheirSectionsAndAnUnknownPathNone() throws Exception {
        // Each row holds a deep link, the section it should select and a text that section shows.
        // videos/series is not a known path, so the activity stays on the main section.
        String[][] links = {
                {"boushraa://videos/movies", "SECTION_MOVIES", "Most watched"},
                {"boushraa://videos/clips", "SECTION_CLIPS", "Setar Night"},
                {"boushraa://channels/tv", "SECTION_TV", "Channel One"},
                {"boushraa://channels/radio", "SECTION_RADIO", "Radio Payam"},
                {"boushraa://channels/webcam", "SECTION_WEBCAM", "Shrine Courtyard"},
                {"boushraa://videos/series", "SECTION_MAIN", "Most watched"}};
        for (String[] link : links) {
            // A fresh activity is opened for every link; the saved section comes from that link's
            // handling alone.
            MainActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])));
            // The link serves as the assertion message, so a failure names the link that went
            // wrong.
            assertEquals(link[0], link[1], lastSection(main));
            assertTrue(texts(main), texts(main).contains(link[2]));
        }
    }

    @Test
    public void slidesOfTheResponseShowAndAClickFollowsItsLink() throws Exception {
        MainActivity main = open(new Intent());
        UltraViewPager slides = main.findViewById(R.id.slidespager);
        assertEquals(View.VISIBLE, slides.getVisibility());
        // The response carries four slides, so the pager's adapter holds four pages.
        assertEquals(4, slides.getViewPager().getAdapter().getCount());
        Set<String> links = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            slides.getViewPager().setCurrentItem(i);
            // After the current page is set, the pager's first child is clicked and the intent it
            // starts is read at once, so each slide's intent is taken before the next click.
            slides.getViewPager().getChildAt(0).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // A slide either starts WebActivity explicitly with a url extra, or starts an implicit
            // ACTION_VIEW whose data is the link; both kinds of intent go into one set.
            if (intent.getComponent() != null) {
                assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
                links.add(intent.getStringExtra("url"));
            } else {
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                links.add(intent.getDataString());
            }
        }
        // Set equality ignores the order of the slides, and four distinct entries prove that each
        // slide led to its own link.
        assertEquals(Set.of("http://shop.example/product/?id=11", "http://shop.example/product/?id=19",
                "http://market.example/cat/?id=30", "http://mediaapp.example/web/giftcode.html"), links);
    }

    @Test
    public void homeShowsColouredSectionsOfTenCardsWhoseCardAndMoreFollowAndAPullReloads() throws Exception {
        MainActivity main = open(new Intent());
        RecyclerView list = main.findViewById(R.id.base_list);
        // The adapter is kept so that a reload, which installs a new adapter, can be told apart
        // from a list that never refreshed.
        RecyclerView.Adapter before = list.getAdapter();
        // The drag on list_refresh triggers a reload, which gets 1500 ms to come back.
        pullDown(main.findViewById(R.id.list_refresh));
        pump(1500);
        assertNotSame(before, list.getAdapter());
        assertTrue(texts(main).contains("Most watched"));
        View title = find(main.findViewById(R.id.container), "Most watched");
        // The section title uses the colour that the server gives for it.
        assertEquals(Color.parseColor("#ffd54f"), ((TextView) title).getCurrentTextColor());
        // The row is reached three parents up from the title, so this depends on the item layout's
        // nesting.
        ViewGroup row = (ViewGroup) title.getParent().getParent().getParent();
        assertEquals(Color.parseColor("#2e2e2e"), ((ColorDrawable) row.findViewById(R.id.market_section_image).getBackground()).getColor());
        // A section's horizontal list holds ten cards.
        assertEquals(10, ((RecyclerView) row.findViewById(R.id.market_section_items)).getAdapter().getItemCount());

        ((View) find(main.findViewById(R.id.container), "Desert Chase").getParent()).performClick();
        Intent product = started(main, ProductActivity.class);
        // The card starts ProductActivity with the product's id, 14, and its name.
        assertEquals(14, product.getIntExtra("productID", 0));
        assertEquals("Desert Chase", product.getStringExtra("productName"));
        // The more button starts an intent whose data is the section's category link and whose
        // caption is the section title.
        row.findViewById(R.id.market_section_more_btn).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals("http://market.example/cat/?id=10", more.getDataString());
        assertEquals("Most watched", more.getStringExtra("caption"));
    }

    @Test
    public void guestSeesTheSignInNoticeAndAServerErrorShowsTheErrorViewWhoseRetryReloads() throws Exception {
        // The shared server is stopped so that a listener which answers every path with status 500
        // and a JSON error body can serve the app's requests.
        server.stop();
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        failing.createContext("/", ex -> {
            byte[] body = "{\"error\":\"server_error\"}".getBytes();
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        MainActivity main;
        try {
            main = open(new Intent());
        } finally {
            failing.stop(0);
            server.launch();
        }
        // The guest notice is a toast with a custom view, so it is read through the toast view's
        // texts.
        assertTrue(visibleTexts(ShadowToast.getLatestToast().getView()).contains(main.getString(R.string.notice_login)));
        // On an error, list_container's first child is the error view: its first child holds the
        // message and its second is the retry control.
        ViewGroup error = (ViewGroup) ((ViewGroup) main.findViewById(R.id.list_container)).getChildAt(0);
        assertEquals(main.getString(R.string.network_null_response), ((TextView) error.getChildAt(0)).getText().toString());
        assertTrue(!texts(main).contains("Most watched"));
        // Retry now reaches the relaunched server, so the home sections load and "Most watched"
        // appears.
        error.getChildAt(1).performClick();
        pump(1500);
        assertTrue(texts(main), texts(main).contains("Most watched"));
    }

    @Test
    public void clipsShowsSectionsThenProvider6CategoriesThenNewestOfCategory138() throws Exception {
        MainActivity main = open(new Intent());
        main.findViewById(R.id.tab_clips).performClick();
        pump(1500);
        // The clips section first shows its section rows, such as the "Music" title and the "Setar
        // Night" card.
        assertTrue(texts(main), texts(main).contains("Music\n") && texts(main).contains("Setar Night"));
        find(main.findViewById(R.id.container), main.getString(R.string.market_section_categories)).performClick();
        pump(1500);
        // The categories entry shows a category with its count ("Clips" followed by 8), and
        // categories of other kinds such as Movies are left out.
        assertTrue(texts(main), texts(main).contains("Clips\n8\n") && !texts(main).contains("Movies"));
        find(main.findViewById(R.id.container), main.getString(R.string.market_section_news)).performClick();
        pump(1500);
        // The (?s) flag lets .* span newlines, so the regex requires the three news titles in this
        // order and the check rejects the clip list's content.
        assertTrue(texts(main), texts(main).matches("(?s).*\nMorning News\n.*\nWeather This Week\n.*\nMarket Report\n.*") && !texts(main).contains("Setar Night"));
    }

    @Test
    public void genresShowTheirGridAndAGenreOpensItsProductList() throws Exception {
        MainActivity main = open(new Intent());
        main.findViewById(R.id.tab_genres).performClick();
        pump(1500);
        // The genres grid shows genre names as separate texts.
        assertTrue(texts(main), texts(main).contains("Drama\n") && texts(main).contains("Sport\n"));
        ((View) find(main.findViewById(R.id.container), "Comedy").getParent()).performClick();
        Intent list = started(main, ProductsListActivity.class);
        // The list's caption is the genres title followed by the genre name, and its params carry
        // the genre's tag, "2".
        assertEquals(main.getString(R.string.product_genres_title) + " Comedy", list.getStringExtra("caption"));
        assertEquals("2", ((ListParams) list.getParcelableExtra("productsParams")).tag);
        // The started intent is used to build the list screen itself, which must show only
        // products of that tag.
        ProductsListActivity products = Robolectric.buildActivity(ProductsListActivity.class, list).setup().get();
        pump(2000);
        String shown = visibleTexts(products.getWindow().getDecorView());
        assertTrue(shown, shown.contains(list.getStringExtra("caption")) && shown.contains("The Lucky Taxi") && !shown.contains("Desert Chase"));
    }
}
