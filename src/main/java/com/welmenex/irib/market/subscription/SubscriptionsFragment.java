/*
 * Lists the signed-in user's provider subscriptions and shows whether they already hold a full
 * subscription. onCreateView builds the grid, wires the purchase button and calls loadData, which
 * rebinds a list it still holds or fetches one. onResponse parses the "sub" array and the
 * "hasFullSub" flag, rebinds the list and updates the full-subscription layout. Tapping a row
 * opens ProviderActivity for that provider, and the purchase button starts a provider purchase.
 * Errors go to FragmentNavigator through the child fragment manager.
 */
package com.welmenex.irib.market.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.R;
import com.welmenex.irib.market.PurchaseLauncher;
import com.welmenex.irib.market.models.SubscriptionItem;
import com.welmenex.irib.market.provider.ProviderActivity;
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
import org.json.JSONObject;

public final class SubscriptionsFragment extends BaseFragment
        implements View.OnClickListener,
        EndlessPager, ApiRequest.ApiListener, SubscriptionAdapter.ProviderClickListener {

    private RecyclerView recyclerView;
    List<SubscriptionItem> subscriptions;

    /**
     * Read from the response and false when absent; true hides the full-subscription offer.
     */
    boolean hasFullSub;

    private void loadData() {
        if (subscriptions == null)
            subscriptions = new ArrayList<>();

        // A nonempty list still held is rebound without a request, e.g. when the view is
        // recreated.
        if (subscriptions.size() > 0)
            showList();
        else
            fetchSubscriptions();
    }

    private void fetchSubscriptions() {
        showLoading();

        Map<String, String> map = new HashMap<>();
        // Request type 27 with only the user parameters; the second execute argument is false,
        // matching the useCache value CategoriesFragment passes on a refresh.
        new ApiRequest(getActivity(), ProfileHelper.addUserParams(getContext(), map),
                27, this, false)
                .execute(BetterActivity.getActivityName(),
                        false, 0);
    }

    private void updateFullSubView() {
        // Guards against responses that arrive after the view is destroyed.
        if (getView() == null)
            return;

        if (hasFullSub)
            getView().findViewById(R.id.user_full_sub_layout).setVisibility(View.GONE);
        else
            getView().findViewById(R.id.user_full_sub_layout).setVisibility(View.VISIBLE);
    }

    private void showList() {
        // Builds a new adapter on each call over the same list object.
        SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter(getActivity(), subscriptions, this);
        recyclerView.setAdapter(subscriptionAdapter);
    }

    @Override
    public final void onRefresh() {
        fetchSubscriptions();
    }

    @Override
    public final void onResponse(int requestType, JSONObject resp) {
        hideLoading();
        // Cleared in place, since the adapter and onProviderClick both read this same list.
        subscriptions.clear();

        JSONArray resultsItems;
        try {
            // optJSONArray returns null when "sub" is missing, which leaves the list empty.
            resultsItems = resp.optJSONArray("sub");
            hasFullSub = resp.optBoolean("hasFullSub");

            if (resultsItems != null)
                for (int i = 0; i < resultsItems.length(); i++) {
                    JSONObject obj = resultsItems.getJSONObject(i);
                    SubscriptionItem sitem = new SubscriptionItem();
                    sitem.parse(obj);
                    subscriptions.add(sitem);
                }
        } catch (Exception e) {
            // Any parse error is logged; items added before it are kept and still shown.
            e.printStackTrace();
        }

        showList();

        updateFullSubView();
    }

    @Override
    public final boolean onFinished(int requestType, boolean hasError) {
        hideLoading();
        if (hasError) {
            // Uses the child fragment manager, unlike CategoriesFragment, to place the error view
            // in list_container.
            FragmentNavigator.showError(getChildFragmentManager(), this,
                    R.id.list_container, false);
        } else {
            // When there is no error, the offer layout is refreshed and the empty-info view is
            // shown.
            updateFullSubView();
            getView().findViewById(R.id.list_empty_info).setVisibility(View.VISIBLE);
        }

        return true;
    }

    @Override
    public final void onProviderClick(int position) {
        // The position comes from the holder's adapter position and indexes the list bound in
        // showList.
        SubscriptionItem item = subscriptions.get(position);
        Intent i = new Intent(getActivity(), ProviderActivity.class);
        i.putExtra("providerID", item.providerId);
        i.putExtra("providerRef", "SubsList");
        startActivity(i);
    }

    @Override
    public final boolean onPageSelected(int requestType) {
        hideLoading();
        FragmentNavigator.showError(getChildFragmentManager(), this,
                R.id.list_container, true);
        return true;
    }

    @Override
    public final void onReloadRequested() {
        FragmentNavigator.hideError(getChildFragmentManager());
        loadData();
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.user_full_sub_purchase_btn) {
            PurchaseLauncher.launchProviderPurchase(getActivity(), 0, 101);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_subs, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(true);
        // (span + 1) / 2 rounds up, e.g. 3 gives 2 columns, 4 gives 2 and 1 gives 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), (getResources().getInteger(R.integer.cards_span_count) + 1) / 2));
        initViews(view);

        if (!ProfileHelper.isLoggedIn(getContext()))
            showLoginNotice();

        // Wired before loadData, so the button works while the list loads.
        view.findViewById(R.id.user_full_sub_purchase_btn).setOnClickListener(this);

        loadData();

        return view;
    }
}
