/*
 * Checks ProductsListActivity and its list fragment: paging, sorting, empty states, search,
 * bookmarks and a genre list. open builds the activity from the same extras a caller would pass,
 * with the cache turned off so every list comes from the server. list finds the fragment by its
 * tag. The assertions wait on conditions with until, polling, not on a fixed pump time. Sort order
 * is checked against the catalog data file the server is loaded from.
 */
package com.welmenex.irib.market.product;

import static com.welmenex.irib.AppStart.visibleTexts;
import static com.welmenex.irib.ScreenHelp.rows;
import static com.welmenex.irib.ScreenHelp.scrollToEnd;
import static com.welmenex.irib.ScreenHelp.signIn;
import static com.welmenex.irib.ScreenHelp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.profile.ProfileHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import server.ServerProcess;

/** Product lists (paging, sorts, empty states) and ProductsListActivity (search, bookmarks, a genre). */
@RunWith(RobolectricTestRunner.class)
public class ProductListsTest {
    @ClassRule
    public static final ServerProcess server = ServerProcess.forClass();

    /** Opens ProductsListActivity with the extras a caller puts; the list fragment is its first page's host. */
    private static ProductsListActivity open(ListParams params, boolean expandSearch, String caption) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsListActivity.class)
                .putExtra("productsParams", params).putExtra("productsSortable", true)
                .putExtra("productsUseCache", false).putExtra("expandSearch", expandSearch);
        if (caption != null) intent.putExtra("caption", caption).putExtra("headerImage", server.baseUrl + "files/img/g.png");
        return Robolectric.buildActivity(ProductsListActivity.class, intent).setup().get();
    }

    private static ProductListFragment list(ProductsListActivity activity) {
        // Returns null if no fragment is registered under this tag.
        return (ProductListFragment) activity.getSupportFragmentManager().findFragmentByTag("productsList");
    }

    /** The empty state's text once it shows. */
    private static String emptyText(ProductsListActivity activity) throws InterruptedException {
        // Waits for the empty view to become visible before reading its text, so a list still
        // loading is not mistaken for an empty one.
        until(() -> activity.findViewById(R.id.list_empty_info).getVisibility() == View.VISIBLE);
        return ((TextView) activity.findViewById(R.id.list_empty_text)).getText().toString();
    }

    @Test
    public void pagesOf24EndOnTheLastPageAndEachSortRestartsFromPageOne() throws Exception {
        ProductsListActivity activity = open(new ListParams(), false, null);
        ProductListFragment fragment = list(activity);
        RecyclerView grid = activity.findViewById(R.id.base_list);
        // The first page has 24 rows and the second brings 36. The second page is then the last,
        // so shouldLoad is false and a further scroll adds nothing.
        until(() -> rows(grid) == 24);
        scrollToEnd(grid);
        until(() -> rows(grid) == 36);
        assertFalse(fragment.shouldLoad());
        scrollToEnd(grid);
        assertEquals(36, rows(grid));

        Map<Integer, JSONObject> data = new HashMap<>();
        // The path is relative to the working directory, so the test must run from the project
        // root. The map gives each product's catalog entry by id, for fields the Product model
        // lacks (date, visit).
        JSONArray all = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/catalog.json")), "UTF-8"))
                .getJSONArray("products");
        for (int i = 0; i < all.length(); i++) data.put(all.getJSONObject(i).getInt("id"), all.getJSONObject(i));
        Map<Integer, Comparator<com.welmenex.irib.market.models.Product>> sorts = new HashMap<>();
        // Date uses reverseOrder for newest first. Visits and price are negated to sort high to
        // low. For example, prices 4000 then 3000 compare as -4000 then -3000, which gives ≤ 0 and
        // passes.
        sorts.put(R.id.list_sort_by_date, Comparator.comparing(p -> data.get(p.id).optString("date"), Comparator.reverseOrder()));
        sorts.put(R.id.list_sort_by_name, Comparator.comparing(p -> p.name.toLowerCase()));
        sorts.put(R.id.list_sort_by_visits, Comparator.comparing(p -> -data.get(p.id).optInt("visit")));
        sorts.put(R.id.list_sort_by_price, Comparator.comparing(p -> -p.price));
        for (Map.Entry<Integer, Comparator<com.welmenex.irib.market.models.Product>> sort : sorts.entrySet()) {
            // HashMap order is unspecified, so each sort must restart on its own from page one.
            // The size must go back to exactly 24, not stay at 36.
            activity.findViewById(sort.getKey()).performClick();
            until(() -> fragment.products.size() == 24);
            for (int i = 1; i < 24; i++) {
                assertTrue(fragment.params.sort + " " + i, sort.getValue().compare(fragment.products.get(i - 1), fragment.products.get(i)) <= 0);
            }
        }
    }

    @Test
    public void emptyOwnedListShowsTheCategoryStateAndAnEmptyCategoryTheDefaultWithoutSorting() throws Exception {
        signIn(server, "09120000601");
        ListParams owned = new ListParams();
        owned.owned = "1";
        ProductsListActivity ownedList = open(owned, false, null);
        // A new user owns nothing, and the owned list shows the category empty text.
        assertEquals(ownedList.getString(R.string.empty_state_category), emptyText(ownedList));

        ListParams noProducts = new ListParams();
        noProducts.category = "999";
        ProductsListActivity category = open(noProducts, false, null);
        // A category with no products shows the default empty text and hides the sort menu.
        assertEquals(category.getString(R.string.empty_state_default), emptyText(category));
        assertEquals(View.GONE, category.findViewById(R.id.list_sort_menu).getVisibility());
    }

    @Test
    public void searchOpensExpandedListsMatchesAndShowsTheSearchEmptyState() throws Exception {
        // With null params and expandSearch set, the search view opens already expanded over the
        // full list.
        ProductsListActivity activity = open(null, true, null);
        android.view.MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        assertTrue(item.isActionViewExpanded());
        android.widget.SearchView search = (android.widget.SearchView) item.getActionView();
        RecyclerView grid = activity.findViewById(R.id.base_list);
        until(() -> rows(grid) == 24);

        search.setQuery("garden", true);
        // The query must narrow the list to the single matching product.
        until(() -> rows(activity.findViewById(R.id.base_list)) == 1);
        assertTrue(visibleTexts(activity.findViewById(R.id.products_list)).contains("Mother's Garden"));

        search.setQuery("no such film", true);
        assertEquals(activity.getString(R.string.empty_state_search), emptyText(activity));
    }

    @Test
    public void bookmarksListTheUsersFavouritesAfterARefreshAndAGenreListShowsItsCaption() throws Exception {
        signIn(server, "09120000602");
        ListParams favorites = new ListParams();
        favorites.favorite = "1";
        ProductsListActivity bookmarks = open(favorites, false, null);
        // The user starts with no favourites.
        assertEquals(bookmarks.getString(R.string.empty_state_default), emptyText(bookmarks));
        // A one-element array, because the anonymous listener cannot assign a local that the until
        // lambda also reads.
        boolean[] added = new boolean[1];
        Map<String, String> params = new HashMap<>();
        params.put("product", "7");
        // The request for product 7 is sent with the user's params added, straight through
        // ApiRequest and outside the screen. The open list only sees the change once onRefresh
        // reloads it.
        new ApiRequest(RuntimeEnvironment.getApplication(), ProfileHelper.addUserParams(RuntimeEnvironment.getApplication(), params), 28,
                new ApiRequest.ApiListener() {
                    @Override
                    public void onResponse(int requestCode, JSONObject json) {
                        added[0] = true;
                    }
                }, false).execute("test", false, 10);
        until(() -> added[0]);
        list(bookmarks).onRefresh();
        until(() -> rows(bookmarks.findViewById(R.id.base_list)) == 1);
        assertEquals(7, list(bookmarks).products.get(0).id);
        // Once rows exist, the empty view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, bookmarks.findViewById(R.id.list_empty_info).getVisibility());

        // The caption is the genre title, a space and the genre name. Passing it also makes open
        // add the header image.
        String caption = RuntimeEnvironment.getApplication().getString(R.string.product_genres_title) + " Action";
        ListParams genre = new ListParams();
        genre.tag = "3";
        ProductsListActivity action = open(genre, false, caption);
        RecyclerView grid = action.findViewById(R.id.base_list);
        until(() -> rows(grid) == 4);
        // Tag 3 gives 4 rows; the searched product from before must not be among them.
        assertTrue(visibleTexts(grid).contains("Night Raid") && !visibleTexts(grid).contains("Mother's Garden"));
        assertTrue(visibleTexts(action.findViewById(R.id.toolbar)).contains(caption));
        // The header shows because a caption and a header image were passed.
        assertEquals(View.VISIBLE, action.findViewById(R.id.products_list_header).getVisibility());
    }
}
