/*
 * Robolectric tests that drive MainActivity's navigation drawer and toolbar options menu, and
 * check which activity each entry starts and with which extras. startMain reaches MainActivity
 * through SplashActivity, tap clicks a view found by its text or content description, and
 * drawerItem chains opening the drawer, tapping an item, waiting and checking that the drawer
 * closed, then returns the next started intent. Each getNextStartedActivity call consumes the
 * intent it returns. The drawer test depends on its order: the guest checks must run before the
 * sign-in, and the signed-in checks after the profile reload.
 */
package com.welmenex.irib;

import static com.welmenex.irib.AppStart.next;
import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.person.PersonsListActivity;
import com.welmenex.irib.profile.ProfileActivity;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.web.WebActivity;
import com.welmenex.service.pull.ui.MessagesDbActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ServerProcess;

/** The drawer and the options menu of MainActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {
    /**
     * A single server process serves every test method of the class; the ClassRule starts it
     * before the first test and stops it after the last.
     */
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();

    static MainActivity startMain() throws Exception {
        // The splash screen is fully set up (create, start, resume), and then the looper runs for
        // 2000 ms so whatever the splash schedules has time to happen; next is then expected to
        // yield the MainActivity that the splash started.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        pump(2000);
        return next(splash, MainActivity.class);
    }

    /** Taps the view with this text or content description, as a user does. */
    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings of both text and content
        // description, so the toolbar's icon button can be reached through its description.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // With no match the assertion names the missing text, instead of get(0) failing with an
        // index error.
        assertFalse("no view shows " + text, found.isEmpty());
        // Only the first match is clicked, so a text that appears twice hits whichever view
        // findViewsWithText lists first.
        found.get(0).performClick();
    }

    static void openDrawer(MainActivity main) {
        // The drawer opens through the view that carries the drawer_open string, as a user's tap
        // would, rather than through DrawerLayout.openDrawer.
        tap(main.getWindow().getDecorView(), main.getString(R.string.drawer_open));
    }

    /** Opens the drawer with the toolbar's button and taps the item with this title. */
    private static Intent drawerItem(MainActivity main, int title) throws InterruptedException {
        openDrawer(main);
        // The search is limited to the navigation view, so a toolbar title with the same text
        // cannot be hit instead.
        tap(main.findViewById(R.id.navigation_drawer), main.getString(title));
        // Running the looper for 200 ms lets the item's handler and the drawer's closing take
        // effect before the drawer's state is checked.
        pump(200);
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // Returns null when the item started no activity, as happens for the about-us item.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> type, Intent intent) {
        // This only fits explicit intents, whose component is set; implicit intents are checked
        // through their data instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void drawerHeaderTurnsFromGuestToUserOnOpenAndItemsOpenTheirPages() throws Exception {
        MainActivity main = startMain();
        NavigationView drawer = main.findViewById(R.id.navigation_drawer);
        View header = drawer.getHeaderView(0);

        // A guest: the header asks to sign in; header and add-credit open the profile page, gift code the login page.
        openDrawer(main);
        // The header's shown texts, joined with newlines, are checked while the user is still a
        // guest.
        String texts = visibleTexts(header);
        assertTrue(texts, texts.contains(main.getString(R.string.profile_navigation_reg_login)));
        // As a guest, clicking the header starts ProfileActivity on PAGE_PROFILE.
        header.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertStarts(ProfileActivity.class, profile);
        assertEquals(ProfileHelper.ProfilePage.PAGE_PROFILE, profile.getSerializableExtra("initialProfilePage"));
        // The drawer is opened again because the previous click left it in another state;
        // add-credit also leads to ProfileActivity for a guest.
        openDrawer(main);
        header.findViewById(R.id.navigation_profile_addcredit).performClick();
        assertStarts(ProfileActivity.class, shadowOf(main).getNextStartedActivity());
        // As a guest, the gift-code item opens the profile activity on its login page instead of a
        // dialog.
        Intent login = drawerItem(main, R.string.label_gift_code);
        assertEquals(ProfileHelper.ProfilePage.PAGE_LOGIN, login.getSerializableExtra("initialProfilePage"));

        // On the profile page the user signs in, saves a name and gender (the edit page's save).
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, login).setup().get();
        ScreenHelp.signIn(server, "09351234567");
        page.saveProfile("Sara", 1370, false);
        // Running the looper for 1500 ms gives the save request time to reach the server and be
        // answered.
        pump(1500);

        // Signed in, gift code opens the dialog, which redeems a code on the server.
        drawerItem(main, R.string.label_gift_code);
        android.app.Dialog gift = ShadowDialog.getLatestDialog();
        ((EditText) gift.findViewById(R.id.giftcode)).setText("WELCOME");
        gift.findViewById(R.id.giftcode_submit).performClick();
        pump(1500);
        // The dialog only closes after the server has answered the redeem request.
        assertFalse(gift.isShowing());

        // The profile page reloads the profile; opened again, the drawer shows the user.
        page.loadProfile();
        pump(1500);
        openDrawer(main);
        texts = visibleTexts(header);
        // The header starts with the saved name, then the credit label followed by the amount in
        // local digits, as AppUtils.toLocalDigits renders " 5000".
        assertTrue(texts, texts.startsWith("Sara\n" + main.getString(R.string.profile_credit_amount) + AppUtils.toLocalDigits(" 5000")));
        // The avatar is checked through the resource id that its drawable was created from.
        assertEquals(R.drawable.perfect_female, shadowOf(((ImageView) header.findViewById(R.id.navigation_profile_avatar)).getDrawable()).getCreatedFromResId());
        header.findViewById(R.id.navigation_profile_addcredit).performClick();
        Intent credit = shadowOf(main).getNextStartedActivity();
        // When signed in, add-credit starts a store URI intent instead of ProfileActivity.
        assertEquals("examplestore://profile/addcredit", credit.getDataString());

        // The other items.
        assertEquals("http://news.example", drawerItem(main, R.string.market_section_news).getDataString());
        Intent bookmarks = drawerItem(main, R.string.profile_section_favorites);
        assertEquals("1", ((ListParams) bookmarks.getParcelableExtra("productsParams")).favorite);
        assertStarts(PersonsListActivity.class, drawerItem(main, R.string.main_persons));
        // About-us starts no activity; it shows AboutFragment inside MainActivity, found by its
        // tag.
        assertNull(drawerItem(main, R.string.label_about_us));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AboutFragment") != null);
        assertStarts(MessagesDbActivity.class, drawerItem(main, R.string.label_messages));
        assertEquals("http://apps.example/apps/dl.php?flavor=main", drawerItem(main, R.string.label_other_apps).getDataString());
        Intent help = drawerItem(main, R.string.label_help);
        assertStarts(WebActivity.class, help);
        assertEquals("http://mediaapp.example/faq.php?provider=" + main.getString(R.string.app_name) + "&lang=fa", help.getStringExtra("url"));
    }

    @Test
    public void optionsMenuOpensShareFeedbackAndLatestChangesAndClearsTheCache() throws Exception {
        MainActivity main = startMain();
        Menu menu = ((android.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu is expected to hold exactly five items, one for each action exercised
        // below.
        assertEquals(5, menu.size());
        // The startup requests leave Volley cache files; at least one must exist so that clearing
        // the cache can be observed.
        File[] cached = main.getCacheDir().listFiles((dir, name) -> name.startsWith("volley-"));
        assertTrue(cached.length > 0);

        // performIdentifierAction runs the item's handler as if the user had selected the item.
        menu.performIdentifierAction(R.id.action_clear_cache, 0);
        assertEquals(0, main.getCacheDir().listFiles((dir, name) -> name.startsWith("volley-")).length);
        assertEquals(main.getString(R.string.dialog_cache_cleared), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        menu.performIdentifierAction(R.id.action_latest_changes, 0);
        assertEquals(main.getString(R.string.last_changes), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        menu.performIdentifierAction(R.id.action_share_app, 0);
        assertStarts(ShareActivity.class, shadowOf(main).getNextStartedActivity());
        menu.performIdentifierAction(R.id.action_feedback, 0);
        assertStarts(FeedbackActivity.class, shadowOf(main).getNextStartedActivity());
        // Only the Filmaa and Cinamakhaneh builds have an intro; this build's flags are off.
        menu.performIdentifierAction(R.id.action_display_intro, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
