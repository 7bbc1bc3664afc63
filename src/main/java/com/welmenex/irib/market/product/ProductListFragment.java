package com.welmenex.irib.market.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.github.clans.fab.FloatingActionMenu;
import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.irib.R;
import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.Product;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.ui.BaseFragment;
import com.welmenex.irib.ui.EmptyStateUtils;
import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;

import ir.privavik.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paginated products list
 */
public final class ProductListFragment extends BaseFragment implements View.OnClickListener,
        EndlessRecyclerView.Pager, EndlessPager,
        ApiRequest.ApiListener, ProductCardAdapter.OnItemClickListener  {
    /**
     * Filled from arguments and replaced by the saved copy on recreation, so a chosen sort
     * survives.
     */
    ListParams params;
    // products
    List<Product> products;
    private EndlessRecyclerView recyclerView;
    private int page;
    private Random random;

    private boolean loading = false;
    private boolean endReached = false;
    private int perPage = 24;

    // Whether requests may use the cache
    private boolean useCache;
    // True if the list can be sorted
    private boolean sortable;
    private boolean emptyShown;

    FloatingActionMenu sortMenu;

    public ProductListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            params = args.getParcelable("productsParams");
            sortable = args.getBoolean("productsSortable", false);
            // Defaults to true and is passed to each request as the fallbackOnErrors flag.
            useCache = args.getBoolean("productsUseCache", true);

            // A null params or category throws inside; the catch keeps the sortable value from the
            // arguments.
            try {
                // Categories starting with "module:" are not sortable
                if (params.category.startsWith("module:")) sortable = false;
            } catch (Exception ignored) {
            }
        }
        // Saved state wins over arguments.
        if (savedInstanceState != null) {
            params = savedInstanceState.getParcelable("productsParams");
        }
        page = 1;
        random = new Random();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_endless_recycler, container, false);

        recyclerView = (EndlessRecyclerView) view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(true);
        int numColumns = getResources().getInteger(R.integer.product_card_width_dips);
        // Calculates the number of columns based on screen width
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(), numColumns));
        recyclerView.setPager(this);

        // Listeners and sortMenu are set only when sortable, so every use of sortMenu is guarded
        // by sortable.
        if (sortable) {
            view.findViewById(R.id.list_sort_by_date).setOnClickListener(this);
            view.findViewById(R.id.list_sort_by_name).setOnClickListener(this);
            view.findViewById(R.id.list_sort_by_visits).setOnClickListener(this);
            view.findViewById(R.id.list_sort_by_price).setOnClickListener(this);

            sortMenu = (FloatingActionMenu) view.findViewById(R.id.list_sort_menu);
            sortMenu.setVisibility(View.VISIBLE);
            sortMenu.setClosedOnTouchOutside(true);
        }

        initViews(view);
        if (!ProfileHelper.isProfileComplete(getContext())) showLoginNotice();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves params so sort and filters survive recreation.
        outState.putParcelable("productsParams", params);
        super.onSaveInstanceState(outState);
    }

    /**
     * Requests for sorted data
     * @param sort Sorting type
     */
    private void applySort(String sort) {
        // Clearing the list and page and hiding the empty state (which resets emptyShown) makes
        // loadData request page 1 with the new sort.
        if (params == null) params = new ListParams();
        params.sort = sort;

        products = null;
        page = 1;

        hideEmptyState();
        loadData();
    }

    /**
     * Loads a page
     */
    private void loadPage(final int position, boolean fallbackOnErrors) {
        showLoading();
        // This local map shadows the params field.
        Map<String, String> params = new HashMap<>();
        if (this.params != null) {
            this.params.addParams(params);
        }
        // Put after addParams, so these values replace any same keys it added.
        params.put("perpage", String.valueOf(perPage));
        params.put("page", String.valueOf(position));

        // Tag 1 is used only here; onResponse and onFinished do not check tags.
        new ApiRequest(getActivity(), ProfileHelper.addUserParams(getActivity(), params), 1, this, false)
                .execute(BetterActivity.getActivityName(), fallbackOnErrors, 10);
    }

    /**
     * Loads products and updates UI; binds already loaded products or performs API call depending on
     * loaded products and some flags
     */
    private void loadData() {
        // If there is no products, so init an empty list
        if (products == null) products = new ArrayList<>();

        // If we have products in list, so update UI; the pager asks for any next page
        if (products.size() > 0) {
            bindAdapter();
            return;
        }
        // If previous call resulted in an empty state, so show it again and return
        if (emptyShown) {
            // Unlike the comments list, this branch binds no adapter.
            showEmptyState();
            return;
        }

        // Otherwise, so request to load the page and update UI
        loadPage(page, useCache);
        bindAdapter();
    }

    /**
     * Updates UI based on new data
     */
    private void bindAdapter() {
        // params must be non-null here, or reading person throws.
        int cardType = ProductCardAdapter.CardType.TYPE_COINS;
        // Lists filtered by person show occupation instead of price.
        if (params.person != null) cardType = ProductCardAdapter.CardType.TYPE_TEXT_PRICE;

        ProductCardAdapter adapter = new ProductCardAdapter(getActivity(), products, this, cardType);
        // The card adapter is wrapped; onResponse notifies this wrapper through getAdapter().
        recyclerView.setAdapter(new jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter(adapter));
    }

    /**
     * Shows an empty state
     */
    private void showEmptyState() {
        int emptyType = EmptyStateUtils.EmptyStateType.DEFAULT;
        // Search takes priority over owned; with neither set the default empty state is used.
        if (params.search != null) {
            emptyType = EmptyStateUtils.EmptyStateType.SEARCH;
        } else if (params.owned != null) {
            emptyType = EmptyStateUtils.EmptyStateType.CATEGORY;
        }

        // Passes no button id and no listener, unlike the comments list.
        EmptyStateUtils.show(getView(), 0,
                null, emptyType);

        emptyShown = true;
        // Hide sort menu when showing empty state
        if (sortable) sortMenu.setVisibility(View.GONE);
    }

    /**
     * Hides empty state
     */
    private void hideEmptyState() {
        View v = getView();
        if (v == null) return;
        // INVISIBLE keeps the view's space in the layout; without a view the method returns early
        // and emptyShown stays set.
        v.findViewById(R.id.list_empty_info).setVisibility(View.INVISIBLE);
        emptyShown = false;
        // Restore sort menu visibility
        if (sortable) sortMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Pulls-to-refresh list
     */
    @Override
    public void onRefresh() {
        page = 1;
        // Clearing the list makes loadData skip the binding branch and request the first page;
        // hiding the empty state resets emptyShown.
        products = null;
        hideEmptyState();
        loadData();
    }

    /**
     * Called when an API request is successful
     * @param tag Request ID
     * @param json Response JSON
     */
    @Override
    public void onResponse(int tag, JSONObject json) {
        // A response that arrives after detaching is dropped without touching the list or the UI.
        if (isDetached()) return; // Fragment detached before loading
        try {
            JSONArray results = json.getJSONArray("list");
            for (int i = 0; i < results.length(); i++) {
                JSONObject obj = results.getJSONObject(i);
                Product p = new Product();
                p.fromJson(getContext(), obj);
                // Each product gets a random placeholder color from the fragment's single Random.
                p.colorRes = SectionConfig.randomColor(random);
                products.add(p);
            }

            // For example, 24 results leave paging on and 10 end it; a parse error keeps the items
            // already added.
            endReached = results.length() < perPage;
        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView.getAdapter().notifyDataSetChanged();
        loading = false;
        hideLoading();
    }

    /**
     * Called when an API request is finished
     * @param tag Request ID
     * @return true if the request failed
     */
    @Override
    public boolean onFinished(int tag, boolean error) {
        // Runs for every tag and clears loading before the end checks.
        loading = false;
        hideLoading();

        // With no error and no products the empty state is shown; a non-empty list whose size is a
        // whole number of pages is marked as ended.
        if (!error && products.size() % perPage == 0) {
            if (products.size() == 0) {
                showEmptyState();
            } else {
                endReached = true;
            }
        }

        // On error, hand the list container over to the navigator
        if (error) {
            FragmentNavigator.showError(
                    getFragmentManager(),
                    this,
                    R.id.list_container, false);
            // true is returned only on error.
            return true;
        }
        return false;
    }

    /**
     * Loads next page when more items requested
     */
    @Override
    public void loadNextPage() {
        loading = true;
        // Later pages use the same useCache flag as the first.
        loadPage(++page, useCache);
    }

    /**
     * this handles enabling or disabling the load more feature. when a user scrolls to the
     * bottom of the list, this method is called to see if it should load more posts.
     *
     * @return true if more items may be loaded, false otherwise
     */
    @Override
    public boolean shouldLoad() {
        return !loading && !endReached;
    }

    /**
     * Happens when user clicks on error message retry button
     */
    @Override
    public void onReloadRequested() {
        // Uses the parent fragment manager, unlike the comments list, which uses the child one.
        FragmentNavigator.hideError(getFragmentManager());
        // The page that failed is requested again.
        loadPage(page, useCache);
    }

    @Override
    public boolean onPageSelected(final int tag) {
        FragmentNavigator.showError(
                getFragmentManager(),
                this,
                R.id.list_container,
                true);
        loading = false;
        hideLoading();
        return true;
    }


    /**
     * Handles clicking on items in the list
     * @param view View clicked
     * @param productID Product ID
     * @param productName Product name
     * @param productThumbImage Product thumbnail
     */
    @Override
    public void onItemClick(View view, int productID, String productName, String productThumbImage) {
        Intent intent = new Intent(getActivity(), ProductActivity.class);
        intent.putExtra("productID", productID);
        intent.putExtra("productName", productName);
        intent.putExtra("productThumbImage", productThumbImage);

        // The same transition string the card adapter sets on the clicked icon, so the shared
        // element matches.
        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                view, getString(R.string.transition_product_thumb_image));
        ActivityCompat.startActivity(getActivity(), intent, activityOptions.toBundle());
    }

    /**
     * Handles clicking on various menu items
     * @param v Click View
     */
    @Override
    public void onClick(View v) {
        // Also guards sortMenu, which is null when the list is not sortable.
        if (!sortable) return;
        switch (v.getId()) {
            case R.id.list_sort_by_date:
                // Each option stores its key in params.sort, e.g. the date option stores "new".
                applySort("new");
                break;
            case R.id.list_sort_by_name:
                applySort("name");
                break;
            case R.id.list_sort_by_visits:
                applySort("allvisit");
                break;
            case R.id.list_sort_by_price:
                applySort("highprice");
                break;
        }
        sortMenu.close(true);
    }
}
