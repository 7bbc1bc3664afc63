/*
 * Hosts the persons list fragment and a search box that swaps in a searched list. showList either
 * reuses the fragment registered under TAG or builds a new one whose arguments ask for the full
 * list or for a search, then replaces the container with it. Every submitted search builds a fresh
 * fragment. Requests tagged TAG are cancelled in onStop.
 */
package com.welmenex.irib.market.person;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.welmenex.irib.AnswersLogger;
import com.welmenex.irib.R;
import com.welmenex.irib.network.RequestCanceller;

import ir.privavik.BetterActivity;

public class PersonsListActivity extends BetterActivity {

    SearchView searchView;
    /**
     * Set from the "expandSearch" extra in onCreate and read later when the options menu is built.
     */
    boolean expandSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persons);

        // Find expandSearch passed with the intent.
        Bundle b = getIntent().getExtras();
        if (b != null) expandSearch = b.getBoolean("expandSearch");

        // Show the main list by default.
        showList(true, "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.search_view, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.
                getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // Expand search if the caller asked for it.
        if (expandSearch) searchItem.expandActionView();

        if (searchView != null) {
            // Set query text listener for the new SearchView
            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    // Passing false for reuse forces a new fragment that carries the query.
                    showList(false, query);

                    // Log search event
                    AnswersLogger.logSearch(query);
                    return true;
                }
            };
            searchView.setOnQueryTextListener(queryTextListener);
        }

        return true;
    }

    private void showList(boolean reuse, String search) {
        // Check if current exists, if not create new
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        PersonListFragment listFragment;
        if (reuse && fragment != null) listFragment = (PersonListFragment) fragment;
        else {
            listFragment = new PersonListFragment();
            Bundle args = new Bundle();
            // An empty search string means the full list: with "", the fragment gets
            // personFullList set to true instead of a search argument.
            if (search.length() > 0) args.putString("search", search);
            else args.putBoolean("personFullList", true);
            listFragment.setArguments(args);
        }

        // Replace the current list fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.persons_list, listFragment, TAG).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling in onStop rather than onDestroy means that leaving the screen, even briefly,
        // drops any pending list requests.
        RequestCanceller.cancel(this, TAG);
    }
}
