/*
 * Covers the signed-in profile page: its header with credit and phone, the tabs of its ViewPager,
 * editing, logout, and the paged transactions list. Each test signs in its own phone number
 * through ProfileHubTest.signIn. It then sets up data by calling the server directly, as that
 * user, through call and ScreenHelp.buy. Next it opens a new profile page so the tabs load after
 * that data exists. Tab 1 is transactions, tab 2 subscriptions and tab 3 the favorite products.
 * The transactions list has a header row above the rows: 31 purchases first load 31 items and
 * reach 32 after scrolling to the end, which fits 30 rows on the first page plus the header.
 */
package com.welmenex.irib.profile;

import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.buy;
import static com.welmenex.irib.ScreenHelp.get;
import static com.welmenex.irib.ScreenHelp.pullDown;
import static com.welmenex.irib.ScreenHelp.scrollToEnd;
import static com.welmenex.irib.ScreenHelp.shown;
import static com.welmenex.irib.ScreenHelp.toast;
import static com.welmenex.irib.profile.ProfileHubTest.open;
import static com.welmenex.irib.profile.ProfileHubTest.page;
import static com.welmenex.irib.profile.ProfileHubTest.shows;
import static com.welmenex.irib.profile.ProfileHubTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welmenex.irib.AppStart;
import com.welmenex.irib.R;
import com.welmenex.irib.SplashActivity;
import com.welmenex.irib.profile.ProfileHelper.ProfilePage;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerProcess;

/** The profile (tabs, edit, logout) and its transactions tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();

    /** The test's own call to the server as the signed-in user, or with the given token. */
    private static JSONObject call(Context context, String request, String token) throws Exception {
        // The user id and token are appended with "&", so every request must already hold a "?";
        // this is why profile reads send a placeholder "x=".
        return get(server, request + "&user=" + ProfileHelper.getUid(context) + "&token=" + token);
    }

    private static JSONObject call(Context context, String request) throws Exception {
        // The session token comes from the "_token" entry of the "user" preferences, and is empty
        // when none is saved.
        return call(context, request, context.getSharedPreferences("user", 0).getString("_token", ""));
    }

    /** Shows the tab and returns its page. */
    private static View tab(ProfileActivity profile, int position) throws InterruptedException {
        ViewPager pager = profile.findViewById(R.id.view_pager);
        // The pager moves first and the pump follows, so shown returns the page once its content
        // has loaded.
        pager.setCurrentItem(position);
        pump(2000);
        return shown(pager);
    }

    @Test
    public void profileShowsTheUserAndItsTabsListTheUsersItems() throws Exception {
        // The profile page that signIn returns serves as the Context for calls made as the
        // signed-in user.
        Context context = signIn(server, "09125550001");
        call(context, "service/gift?code=WELCOME");
        call(context, "api/favorite/add?product=2");
        buy(server, context, "x1", 1);
        ProfileActivity profile = open(page(ProfilePage.PAGE_PROFILE));
        pump(1000);
        String info = visibleTexts(profile.getWindow().getDecorView());
        // The header must show the credit, the phone in Persian digits and the birth-year label;
        // the visible text is the failure message.
        assertTrue(info, info.contains("اعتبار: ۵,۰۰۰") && info.contains("۰۹۱۲۵۵۵۰۰۰۱") && info.contains("سال تولد"));
        String purchases = visibleTexts(tab(profile, 1));
        // The transactions tab starts with the three column labels, then a 30000 subscription row,
        // and must also hold the gift.
        assertTrue(purchases, purchases.startsWith("مبلغ\nنوع\nتاریخ\n30000\nsubscription") && purchases.contains("gift"));
        assertTrue(visibleTexts(tab(profile, 2)).contains("Saba Films"));
        assertTrue(visibleTexts(tab(profile, 3)).contains("Winter Letters"));
    }

    @Test
    public void editSavesNameBirthYearAndGenderButRefusesNoGender() throws Exception {
        ProfileActivity profile = signIn(server, "09125550002");
        profile.findViewById(R.id.profile_edit_btn).performClick();
        pump(500);
        assertTrue(shows(profile, "edit"));
        ((EditText) profile.findViewById(R.id.profile_edit_name)).setText("Sara");
        ((NumberPicker) profile.findViewById(R.id.profile_birthyear_picker)).setValue(1990);
        profile.findViewById(R.id.profile_edit_submit_btn).performClick();
        // Without a gender the form shows a toast and saves nothing; the name read from the server
        // is still empty.
        assertEquals(profile.getString(R.string.profile_reg_gender_error), toast());
        pump(500);
        assertEquals("", call(profile, "api/profile?x=").getJSONObject("user").getString("name"));

        ((CompoundButton) profile.findViewById(R.id.profile_gender_male)).setChecked(true);
        profile.findViewById(R.id.profile_edit_submit_btn).performClick();
        pump(3000);
        // After a save the page title becomes the new name.
        assertEquals("Sara", profile.getTitle().toString());
        JSONObject user = call(profile, "api/profile?x=").getJSONObject("user");
        // Name, birth year and gender are joined into one string so one assertion checks all
        // three; a checked male button is stored as gender "1".
        assertEquals("Sara 1990 1", user.getString("name") + " " + user.getInt("birthyear") + " " + user.getString("gender"));
    }

    @Test
    public void logoutEndsTheSessionAndRestartsTheApp() throws Exception {
        ProfileActivity profile = signIn(server, "09125550003");
        // The token is read before logout, which leaves the user signed out, so it can be sent
        // again afterwards.
        String token = profile.getSharedPreferences("user", 0).getString("_token", "");
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_logout));
        // Logout asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(2000);
        assertFalse(ProfileHelper.isLoggedIn(profile));
        // The old token must be refused with status 401; get reports that as an IOException whose
        // message names the status.
        try {
            call(profile, "api/profile?x=", token);
            throw new AssertionError("the old token still works");
        } catch (java.io.IOException refused) {
            assertTrue(refused.getMessage(), refused.getMessage().contains("401"));
        }
        Intent restart = shadowOf(profile).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK so no screen from the old session stays
        // on the back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void transactionsShowTheEmptyStateThenPagesUnderTheirHeaderRow() throws Exception {
        ProfileActivity profile = signIn(server, "09125550004");
        String empty = visibleTexts(tab(profile, 1));
        // A new user with no purchases sees the default empty state.
        assertTrue(empty, empty.contains(profile.getString(R.string.empty_state_default)));

        View transactions = bought(profile, 31);
        RecyclerView list = transactions.findViewById(R.id.base_list);
        // The first page of 31 purchases gives 31 items; scrolling to the end loads the rest,
        // giving 32.
        assertEquals(31, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(32, list.getAdapter().getItemCount());
        assertTrue(visibleTexts(transactions).startsWith("مبلغ\nنوع\nتاریخ\n5000\ncredit"));
    }

    /** Buys count credits for the signed-in user and returns the transactions tab of a profile page opened then. */
    private static View bought(ProfileActivity profile, int count) throws Exception {
        // Each call adds one credit_5000 transaction for the signed-in user.
        for (int i = 0; i < count; i++) {
            buy(server, profile, "credit_5000", 0);
        }
        // A new page is opened, not the one passed in, so the transactions load after every
        // purchase.
        profile = open(page(ProfilePage.PAGE_PROFILE));
        pump(1000);
        View transactions = tab(profile, 1);
        // The screenshot is taken for its side effect of laying the screen out, giving the list
        // real sizes and child views to scroll.
        AppStart.screenshot(profile, "target/transactions.png"); // lays the screen out
        return transactions;
    }

    @Test
    public void transactionsEndAtAShortPage() throws Exception {
        View transactions = bought(signIn(server, "09125550005"), 31);
        RecyclerView list = transactions.findViewById(R.id.base_list);
        scrollToEnd(list);
        // Scrolled to the end again, a finished list asks for no further page.
        list.getChildAt(0).scrollTo(0, 0);
        list.getChildAt(0).scrollTo(0, 1_000_000);
        // The last page loaded was short, so reaching the end again starts no load and the
        // progress bar stays gone.
        assertEquals(View.GONE, transactions.findViewById(R.id.list_progress).getVisibility());
    }

    @Test
    public void transactionsPulledAfterTheirEndPageOnAgain() throws Exception {
        View transactions = bought(signIn(server, "09125550006"), 30);
        RecyclerView list = transactions.findViewById(R.id.base_list);
        scrollToEnd(list);
        // A 31st purchase is added after the list has been read to its end.
        buy(server, list.getContext(), "credit_5000", 0);
        list.getChildAt(0).scrollTo(0, 0);
        // Pulling to refresh reloads the list, so scrolling to the end pages on again: 31 rows
        // plus the header make 32.
        pullDown(transactions.findViewById(R.id.list_refresh));
        pump(1000);
        scrollToEnd(list);
        assertEquals(32, list.getAdapter().getItemCount());
    }

    @Test
    public void transactionsTabShownAgainHoldsEachRowOnce() throws Exception {
        View transactions = bought(signIn(server, "09125550007"), 31);
        // The tab's view belongs to the profile activity, so its context is that activity.
        ProfileActivity profile = (ProfileActivity) transactions.getContext();
        tab(profile, 3);
        // Showing tab 1 again after tab 3 must not add a second copy of the first page; it stays
        // at 31 items.
        assertEquals(31, ((RecyclerView) tab(profile, 1).findViewById(R.id.base_list)).getAdapter().getItemCount());
    }
}
