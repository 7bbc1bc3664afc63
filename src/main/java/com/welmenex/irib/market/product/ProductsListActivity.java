/*
 * Shows one product list screen configured from its intent extras, with an optional caption and a
 * header image loaded by Glide. The list itself is a ProductListFragment that receives the filter,
 * sort and cache flags as arguments under a fixed fragment tag. The activity holds the filter
 * object: a search submit writes the query into it and swaps in a fresh list fragment. Requests
 * still running when the activity stops are cancelled by the activity's name.
 */
package com.welmenex.irib.market.product;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.AnswersLogger;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.network.RequestCanceller;

import ir.privavik.BetterActivity;

/**
 * A product list of its own (search results, bookmarks, a genre): hosts a ProductListFragment
 * with the extras productsParams, productsSortable and productsUseCache as its arguments. The
 * search view puts the submitted text into the list's search filter.
 */
public class ProductsListActivity extends BetterActivity {

    private static final String LIST_TAG = "productsList";

    /**
     * Assigned in onCreateOptionsMenu; the query listener uses it to drop focus after a submit.
     */
    SearchView searchView;
    boolean expandSearch;
    ListParams params;
    boolean sortable;
    boolean useCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_list);

        // Cache use defaults to true both when there are no extras at all and when only the
        // productsUseCache extra is absent.
        useCache = true;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            params = b.getParcelable("productsParams");
            sortable = b.getBoolean("productsSortable");
            useCache = b.getBoolean("productsUseCache", true);
            expandSearch = b.getBoolean("expandSearch");
            String caption = b.getString("caption");
            if (caption != null) setTitle(caption);
            String headerImage = b.getString("headerImage");
            if (headerImage != null) {
                ImageView header = (ImageView) findViewById(R.id.products_list_header);
                header.setVisibility(View.VISIBLE);
                Glide.with(this).load(headerImage).into(header);
            }
        }
        // Without productsParams the list starts from an empty filter, so a search still has an
        // object to write into.
        if (params == null) params = new ListParams();

        // On a first start no fragment has the tag yet, so one is created. After recreation, the
        // restored fragment is kept instead of being replaced.
        showList(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_view, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setIconifiedByDefault(false);
        // When expandSearch is set, the search field opens as soon as the menu appears.
        if (expandSearch) searchItem.expandActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // The other filters stay; the list starts again from page 1 with the text.
                params.search = query;
                showList(false);
                AnswersLogger.logSearch(query);
                return true;
            }
        });
        return true;
    }

    /**
     * With reuse, a list fragment already there (after recreation) is kept with its state.
     */
    private void showList(boolean reuse) {
        // Only the onCreate call passes reuse as true; a search always builds a new fragment.
        if (reuse && getSupportFragmentManager().findFragmentByTag(LIST_TAG) != null) return;

        ProductListFragment listFragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putParcelable("productsParams", params);
        args.putBoolean("productsSortable", sortable);
        args.putBoolean("productsUseCache", useCache);
        listFragment.setArguments(args);

        // replace, not add, so each search leaves exactly one list fragment under LIST_TAG.
        getSupportFragmentManager().beginTransaction().replace(R.id.products_list, listFragment, LIST_TAG).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The list's requests carry the activity name as their tag.
        RequestCanceller.cancel(this, getActivityName());
    }
}
