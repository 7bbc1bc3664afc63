/*
 * Checks the persons list, its search and a product's cast against one ServerProcess started for
 * the class on a fixed day, so exactly which person is born today is known. The list is polled
 * with until and counted with rows: the first page gives 24 rows and scrolling to the end loads
 * the rest. Tapping a card starts PersonActivity with the person's id and name, while a card
 * tapped after a refresh starts nothing. Search submits queries through the toolbar's SearchView,
 * and the product test opens the cast tab and checks that only cast members show, without the
 * born-today label.
 */
package com.welmenex.irib.market.person;

import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.all;
import static com.welmenex.irib.ScreenHelp.click;
import static com.welmenex.irib.ScreenHelp.rows;
import static com.welmenex.irib.ScreenHelp.scrollToEnd;
import static com.welmenex.irib.ScreenHelp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.R;
import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.market.product.ProductActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerProcess;

/** The persons list (born-today cards, paging, search) and a product's cast; a card opens PersonActivity. */
@RunWith(RobolectricTestRunner.class)
public class PersonsTest {
    // Mehrdad Kazemi (person 1) was born on 04-12: on the server's day he is born today.
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass("2000-04-12");

    @Test
    public void fullListShowsBornTodayFirstPagesToTheEndAndACardOpensThePerson() throws Exception {
        PersonsListActivity activity = Robolectric.buildActivity(PersonsListActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.base_list);
        // The first page holds 24 rows.
        until(() -> rows(grid) == 24);
        String bornToday = activity.getString(R.string.person_born_today), texts = visibleTexts(grid);
        // The born-today person leads the list, their native-script name first and the Latin name
        // after it.
        assertTrue(texts, texts.startsWith("مهرداد کاظمی\nMehrdad Kazemi\n"));
        // Equal first and last positions mean the born-today label appears at most once, on a
        // single card.
        assertEquals(texts.indexOf(bornToday), texts.lastIndexOf(bornToday));
        // The label must come before the next person's card, so it belongs to the first card.
        assertTrue(texts.indexOf(bornToday) < texts.indexOf("Sara Ahmadi"));

        // Scrolling to the end loads the last page, 26 rows in all, after which shouldLoad reports
        // false and no further page is requested.
        scrollToEnd(grid);
        until(() -> rows(grid) == 26);
        assertFalse(((PersonListFragment) activity.getSupportFragmentManager().findFragmentByTag(PersonsListActivity.TAG)).shouldLoad());

        click(grid, "Sara Ahmadi");
        Intent person = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals(2, person.getIntExtra("personID", 0));
        // The card passes the person's id and native-script name as extras.
        assertEquals("سارا احمدی", person.getStringExtra("personName"));

        // A card tapped while the list reloads (its row no longer bound) opens nothing.
        View card = (View) all(grid, R.id.person_photo).get(0).getParent();
        ((PersonListFragment) activity.getSupportFragmentManager().findFragmentByTag(PersonsListActivity.TAG)).refresh();
        // refresh has run before the click, so the card's old row is no longer bound and tapping
        // it must start nothing.
        card.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchListsMatchesAndAQueryWithNoMatchShowsNoResults() throws Exception {
        // With expandSearch set, the screen opens with the search view expanded in the toolbar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonsListActivity.class).putExtra("expandSearch", true);
        PersonsListActivity activity = Robolectric.buildActivity(PersonsListActivity.class, intent).setup().get();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        until(() -> rows(activity.findViewById(R.id.base_list)) == 24);

        // setQuery with submit set to true runs the search at once; a single match narrows the
        // list to one row.
        search.setQuery("sara", true);
        until(() -> rows(activity.findViewById(R.id.base_list)) == 1);
        assertTrue(visibleTexts(activity.findViewById(R.id.persons_list)).contains("Sara Ahmadi"));

        search.setQuery("nobody", true);
        // With no match the empty-state container turns visible and shows the search empty text.
        until(() -> activity.findViewById(R.id.list_empty_info).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.empty_state_search), ((TextView) activity.findViewById(R.id.list_empty_text)).getText().toString());
    }

    @Test
    public void aProductsCastListsItsPersons() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("productID", 1);
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        View root = product.getWindow().getDecorView();
        // productSections[1] is the cast tab's string resource; until retries the click because
        // click returns false until the tab's text is on screen.
        String castTab = product.getString(SectionConfig.productSections[1]);
        until(() -> click(root, castTab));
        until(() -> visibleTexts(root).contains("Reza Moradi"));
        String texts = visibleTexts(root);
        // Only the product's cast is listed; a person outside it must be absent.
        assertTrue(texts.contains("Mehrdad Kazemi") && texts.contains("Sara Ahmadi") && !texts.contains("Leila Karimi"));
        // Even though the server's day makes one cast member born today, the cast list never shows
        // the born-today label.
        assertFalse(texts.contains(product.getString(R.string.person_born_today)));
    }
}
