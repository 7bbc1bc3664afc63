/*
 * Shows the category tree as an expandable grid, optionally narrowed to one provider given in the
 * "providerID" argument. onCreateView builds the grid and calls loadIfEmpty, which either rebinds
 * groups still held in categoryGroups or requests them from the server; onResponse refills that
 * same list and binds a new CategoryAdapter. Clicks on leaf rows come back through onCategoryClick
 * and open CategoryActivity, while expanding a group scrolls the next row into view. Failures go
 * to FragmentNavigator error views, and a reload from the error view goes through loadIfEmpty
 * again.
 */
package com.welmenex.irib.market.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.expandable.recycler.adapter.ExpandingAdapter;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.ui.BaseFragment;

import ir.privavik.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoriesFragment extends BaseFragment
        implements ExpandingAdapter.OnGroupExpandListener, EndlessPager, ApiRequest.ApiListener,
        CategoryAdapter.CategoryClickListener {
    /**
     * Zero means no provider filter: the provider is then left out of both the request and the
     * click intent.
     */
    public int providerId;
    int page;

    /**
     * Outlives the view, so when it still holds groups, loadIfEmpty rebinds them without a new
     * request.
     */
    public List<CategoryGroup> categoryGroups;

    private RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    CategoryAdapter adapter;
    /**
     * Set in onAttach only when the host context implements ReloadListener; otherwise it stays
     * null.
     */
    ReloadListener categoryListener;

    private void loadCategories(boolean useCache) {
        // Paging restarts at 0. useCache is passed to the request, and a pull refresh passes
        // false.
        page = 0;
        showLoading();

        Map<String, String> map = new HashMap<>();
        if (providerId != 0)
            map.put("provider", String.valueOf(providerId));

        new ApiRequest(getActivity(), map,
                0, this, false)
                .execute(BetterActivity.getActivityName(),
                        useCache, 60);
    }

    private void loadIfEmpty() {
        if (categoryGroups == null)
            categoryGroups = new ArrayList<>();

        if (categoryGroups.size() > 0)
            setupAdapter();
        else
            loadCategories(true);
    }

    private void setupAdapter() {
        //*****setup expandable recycler view adapter*****//

        adapter = new CategoryAdapter(getActivity(), categoryGroups, this);
        adapter.groupExpandListener = this;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onRefresh() {
        loadCategories(false);
    }

    @Override
    public final void onGroupExpanded(int groupIndex) {
        // Scroll down when the row after the expanded group is not yet visible
        if (layoutManager.findLastVisibleItemPosition() < groupIndex + 1) {
            // E.g. expanding group 3 while position 3 is the last visible one scrolls to position
            // 4; if position 5 is already visible, nothing scrolls.
            recyclerView.smoothScrollToPosition(groupIndex + 1);
        }
    }

    @Override
    public final void onResponse(int requestType, JSONObject resp) {
        // Loading is hidden before the isAdded check, so it is cleared even when the response is
        // dropped.
        hideLoading();

        // Skip if the fragment is no longer attached
        if (!isAdded())
            return;

        // Old groups are dropped before parsing; if parsing throws midway, the groups added so far
        // stay and are still bound below.
        categoryGroups.clear();
        try {
            JSONArray catsItems = resp.getJSONArray("cats");
            for (int i = 0; i < catsItems.length(); i++) {
                CategoryGroup group = new CategoryGroup();
                group.parse(getActivity(), catsItems.getJSONObject(i));
                categoryGroups.add(group);
            }

            // Parse data for main slides
            MainActivity.deliverSlides(getActivity(),
                    resp.optJSONArray("slides"),
                    resp.optInt("slidetime", 4000));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSON error, binding a fresh adapter over the shared list.
        setupAdapter();
    }

    @Override
    public final void onCategoryClick(String caption, int categoryId) {
        Intent i = new Intent(getActivity(), CategoryActivity.class);
        // Sent as a String, which CategoryActivity reads with getString; providerID goes as an int
        // and reads back as 0 there when absent.
        i.putExtra("catID", String.valueOf(categoryId));
        i.putExtra("caption", caption);
        if (providerId != 0)
            i.putExtra("providerID", providerId);
        startActivity(i);
    }

    @Override
    public final boolean onFinished(int requestType, boolean hasError) {
        hideLoading();

        if (hasError) {
            // On failure the error view is placed inside list_container; the success path below
            // instead notifies the host and reveals the empty-info view.
            FragmentNavigator.showError(getFragmentManager(), this,
                    R.id.list_container, false);

            return true;
        }

        if (categoryListener != null)
            categoryListener.onReload();

        View view = getView();
        // When the view is already destroyed, the method returns false instead of true.
        if (view != null) {
            view.findViewById(R.id.list_empty_info).setVisibility(View.VISIBLE);
        } else
            return false;

        return true;
    }

    @Override
    public final boolean onPageSelected(int requestType) {
        hideLoading();

        FragmentNavigator.showError(getFragmentManager(), this,
                R.id.list_container, true);
        return true;
    }

    @Override
    public final void onReloadRequested() {
        FragmentNavigator.hideError(getFragmentManager());
        // Clears the error first, then requests only if no groups are held, so a nonempty list is
        // just rebound.
        loadIfEmpty();
    }

    //***** Fragment Life Cycle *******//

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a ReloadListener is tolerated; the listener then stays null and
            // onFinished skips it.
            categoryListener = (ReloadListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            providerId = bundle.getInt("providerID");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler, container, false);
        //**initialize views**//

        recyclerView = (RecyclerView) view.findViewById(R.id.base_list);

        // Half the configured span count with integer division, e.g. 4 gives 2 columns and 5 also
        // gives 2.
        int cardsColumns = getResources().getInteger(R.integer.cards_span_count) / 2;
        layoutManager = new GridLayoutManager(getActivity(), cardsColumns);
        recyclerView.setLayoutManager(layoutManager);

        initViews(view);

        if (!ProfileHelper.isLoggedIn(getContext()))
            showLoginNotice();

        // Runs after recyclerView is assigned, because loadIfEmpty may bind the adapter to it at
        // once.
        loadIfEmpty();

        return view;
    }
}
