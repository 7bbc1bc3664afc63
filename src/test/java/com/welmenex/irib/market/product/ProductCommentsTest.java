/*
 * Opens a product's comments tab and checks paging, the empty state, and the actions of a guest
 * and of a signed-in user. comments(id) builds ProductActivity, pumps until the product loads,
 * moves the pager to index 3 and pumps again so the first page of comments arrives, then returns
 * the page being shown. It also stores the activity in the product field, which the assertions use
 * for strings and launched intents, so every call replaces the screen the test is looking at.
 * Comments come in pages of 24; scrolling the list to its end fetches the next page.
 */
package com.welmenex.irib.market.product;

import static com.welmenex.irib.AppStart.pump;
import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.all;
import static com.welmenex.irib.ScreenHelp.auth;
import static com.welmenex.irib.ScreenHelp.get;
import static com.welmenex.irib.ScreenHelp.shown;
import static com.welmenex.irib.ScreenHelp.signIn;
import static com.welmenex.irib.ScreenHelp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welmenex.irib.R;
import com.welmenex.irib.profile.ProfileActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ServerProcess;

/** A product's comments tab: paging, empty state, rating, review, like, dislike, report. */
@RunWith(RobolectricTestRunner.class)
public class ProductCommentsTest {
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();
    /**
     * The activity from the latest comments call, replaced on every call.
     */
    private ProductActivity product;

    /** Opens the product and its comments tab, and returns that page. */
    private View comments(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("productID", id);
        product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        pump(2000);
        ViewPager pager = product.findViewById(R.id.view_pager);
        pager.setCurrentItem(3);
        pump(2000);
        return shown(pager);
    }

    /**
     * Only checks that ProfileActivity was started, not the request code.
     */
    private static void assertSentToLogin(android.app.Activity from) {
        started(from, ProfileActivity.class);
    }

    @Test
    public void guestPagesBy24SeesEmptyStateAndIsSentToLogin() throws Exception {
        View page = comments(1);
        assertEquals(24, all(page, R.id.comment_name).size());
        // The page begins with the write-review label, then the first comment's author and text,
        // each on its own line.
        assertTrue(visibleTexts(page).startsWith(product.getString(R.string.label_write_review) + "\nSima\nMy favourite."));
        // Back on the tab after the pager dropped it, the page loaded is shown once.
        ViewPager pager = product.findViewById(R.id.view_pager);
        // Going to tab 0 and back may drop and rebuild the comments page. The count must stay at
        // 24; a reload that appended the same page again would give 48.
        pager.setCurrentItem(0);
        pager.setCurrentItem(3);
        pump(2000);
        page = shown(pager);
        assertEquals(24, all(page, R.id.comment_name).size());
        // Reaching the end loads page 2, the last one (2 of 26).
        View list = page.findViewById(R.id.base_list);
        ((ScrollView) ((ViewGroup) list).getChildAt(0)).scrollTo(0, 100000);
        pump(2000);
        assertEquals(26, all(page, R.id.comment_name).size());
        // Each row ends with its date and then the like, dislike and report labels, each followed
        // by a newline.
        assertTrue(visibleTexts(page).endsWith("Ali\nA beautiful film.\n۲۰۱۷-۰۱-۱۱\n" + product.getString(R.string.label_like) + "\n"
                + product.getString(R.string.label_dislike) + "\n" + product.getString(R.string.label_report) + "\n"));
        // A guest's like sends them to login.
        all(page, R.id.comment_like_btn).get(0).performClick();
        assertSentToLogin(product);

        page = comments(2);
        // Product 2 has no comments, so the empty state shows the comments message and an add
        // button that also leads to login.
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_empty_info).getVisibility());
        assertEquals(product.getString(R.string.empty_state_comments), ((TextView) page.findViewById(R.id.list_empty_text)).getText().toString());
        View add = page.findViewById(R.id.list_empty_btn);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertSentToLogin(product);
    }

    @Test
    public void userRatesLikesDislikesReportsAndReviewsAndTheListFollows() throws Exception {
        signIn(server, "09127770001");
        View page = comments(1);
        // Touching the stars (right to left) rates the product.
        RatingBar stars = page.findViewById(R.id.comment_header_rating);
        // The touch lands at 30% of the width from the left. With the stars laid out right to
        // left, that position must read as a rating of 4.
        long t = SystemClock.uptimeMillis();
        float x = stars.getWidth() * 0.3f, y = stars.getHeight() / 2f;
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(4f, stars.getRating(), 0);
        // Like, dislike and report go to three different comments, at indexes 0, 1 and 2, so each
        // count can be checked apart.
        all(page, R.id.comment_like_btn).get(0).performClick();
        all(page, R.id.comment_dislike_btn).get(1).performClick();
        all(page, R.id.comment_report_btn).get(2).performClick();
        // The review dialog opens with the stars given.
        page.findViewById(R.id.comment_header_review_btn).performClick();
        pump(500);
        Dialog review = ShadowDialog.getLatestDialog();
        // The review dialog starts with the 4 stars already given on the header.
        assertEquals(4f, ((RatingBar) review.findViewById(R.id.review_rating)).getRating(), 0);
        ((EditText) review.findViewById(R.id.review_text)).setText("Worth a second look.");
        review.findViewById(R.id.review_submit_btn).performClick();
        pump(1500);

        // Reopened, the list and the rating follow the server.
        page = comments(1);
        String texts = visibleTexts(page);
        // The user's own review now comes first, with the author shown only by a masked number
        // prefix.
        assertTrue(texts, texts.startsWith(product.getString(R.string.label_write_review) + "\n0912***\nWorth a second look.\n"));
        // The liked comment shows +1 and the disliked one -1 next to its author.
        assertTrue(texts, texts.contains("Sima\n+۱\nMy favourite.") && texts.contains("Majid\n-۱\nThe kids in it are great."));
        // The rating count on the product screen has been reloaded as well.
        assertEquals("۲۷", ((TextView) product.findViewById(R.id.product_rating_count)).getText().toString());
        // The report reached the server: another user's report makes two.
        signIn(server, "09127770002");
        assertEquals(2, get(server, "api/comment/report?comment=24&" + auth(product)).getInt("reports"));
    }
}
