/*
 * Loads CategoriesActivity from a ServerProcess on port 8090 and polls with until for list texts
 * instead of pumping a fixed time. Tapping a group header toggles its child categories, and
 * tapping a child opens CategoryActivity, whose action bar, product container and menu are
 * checked. The search item must start ProductsListActivity with the category's params, and the
 * share item a chooser whose wrapped intent carries the share text.
 */
package com.welmenex.irib.market.category;

import static com.welmenex.irib.AppStart.next;
import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.click;
import static com.welmenex.irib.ScreenHelp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerProcess;

/** The category groups expand and collapse; a category opens with its title, subtitle, products and menu. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void groupsToggleAndACategoryOpensWithItsProductsSearchAndShare() throws Exception {
        try (ServerProcess server = ServerProcess.start(8090)) {
            CategoriesActivity categories = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
            View list = categories.findViewById(R.id.base_list);
            // until polls the condition, so the test waits only as long as the categories request
            // takes.
            until(() -> visibleTexts(list).contains("Movies"));
            assertTrue(visibleTexts(list).contains("Animation"));
            // Groups start collapsed: a group's name shows but its child categories do not.
            assertFalse(visibleTexts(list).contains("Drama"));

            assertTrue(click(list, "Movies"));
            until(() -> visibleTexts(list).contains("Drama"));
            assertTrue(visibleTexts(list).contains("Comedy"));
            // The second tap must collapse the group and the third expand it again, so the header
            // toggles rather than only opening.
            click(list, "Movies");
            until(() -> !visibleTexts(list).contains("Drama"));
            click(list, "Movies");
            until(() -> visibleTexts(list).contains("Drama"));
            // Header taps only expand and collapse; none starts an activity.
            assertEquals(null, shadowOf(categories).getNextStartedActivity());

            click(list, "Drama");
            CategoryActivity category = next(categories, CategoryActivity.class);
            View products = category.findViewById(R.id.container);
            // The subtitle arrives with the category's data; String.valueOf turns a null subtitle
            // into the text null, so the comparison stays false until it loads.
            until(() -> "Drama films".equals(String.valueOf(category.getActionBar().getSubtitle())));
            assertEquals("Drama", category.getActionBar().getTitle().toString());
            until(() -> visibleTexts(products).contains("Mother's Garden"));
            // Only the category's own products show, not products of other categories.
            assertFalse(visibleTexts(products).contains("Desert Chase"));

            shadowOf(category).clickMenuItem(R.id.action_search);
            Intent search = shadowOf(category).getNextStartedActivity();
            assertEquals(ProductsListActivity.class.getName(), search.getComponent().getClassName());
            assertTrue(search.getBooleanExtra("expandSearch", false));
            assertEquals("Drama", search.getStringExtra("caption"));
            // The params carry the category id as a string, the same id the shared link ends with.
            assertEquals("11", ((ListParams) search.getParcelableExtra("productsParams")).category);

            shadowOf(category).clickMenuItem(R.id.action_share_category);
            Intent share = shadowOf(category).getNextStartedActivity();
            // The share intent is a chooser, so the text sits on the intent wrapped in its
            // EXTRA_INTENT extra.
            String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.contains("Drama") && text.endsWith("http://market.example/cat/?id=11"));
        }
    }
}
