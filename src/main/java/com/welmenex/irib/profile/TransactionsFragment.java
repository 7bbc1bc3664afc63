/*
 * Shows the user's transaction history as an endless, paged list. items starts with a header row
 * of column titles, so its size is one more than the number of loaded transactions. Pages are
 * requested by number through ApiRequest, and onTransactionsLoaded appends the parsed rows. The
 * loading and reachedEnd flags gate shouldLoad, so scrolling asks for one page at a time and stops
 * after a page shorter than pageSize (30). onPageLoaded and onPageError clear the loading state
 * and choose between the empty state, end of list and an error screen whose retry calls onReload.
 */
package com.welmenex.irib.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.market.models.Transaction;
import com.welmenex.irib.ui.BaseFragment;
import com.welmenex.irib.ui.EmptyStateUtils;

import ir.privavik.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransactionsFragment extends BaseFragment
        implements EndlessRecyclerView.Pager, EndlessPager, ApiRequest.ApiListener {

    /**
     * Index 0 is the header row. The list survives view recreation, so loadInitial can show it
     * again without refetching.
     */
    List<Transaction> items;

    /**
     * Set by showEmpty and cleared by onRefresh, so loadInitial can show the empty state again
     * without a request.
     */
    private boolean emptyShown;
    private boolean loading = false;
    private boolean reachedEnd = false;
    /**
     * Starts at 1 in onCreate and onRefresh. loadNextPage increments it before requesting, so page
     * 1 becomes 2.
     */
    private int page;
    private int pageSize = 30;
    private EndlessRecyclerView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        page = 1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_list_endless_recycler, container, false);

        list = (EndlessRecyclerView) viewRoot.findViewById(R.id.base_list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list calls shouldLoad and loadNextPage on this fragment as the user scrolls.
        list.setPager(this);

        initViews(viewRoot);

        if (!ProfileHelper.isLoggedIn(getContext())) {
            // The notice is added but the view is still returned, so onViewCreated still starts
            // loading.
            showLoginNotice();
        }

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        loadInitial();

    }

    private void loadInitial() {

        if (items == null) {
            items = new ArrayList<>();
            addHeaderRow();
        }

        // A list holding pages below its header is redisplayed without a request (scrolling to its
        // end asks for the next page), and an empty result is shown again without refetching.
        if (items.size() > 1) {
            showList();
        } else if (emptyShown) {
            showEmpty();
        } else {
            // The first page is requested full screen. The adapter is then attached over the
            // header-only list, and rows appended later appear through notifyDataSetChanged.
            loadPage(page, true);
            showList();
        }

    }

    private void addHeaderRow() {
        // The header uses the four-argument constructor with the column titles and an empty last
        // value.
        items.add(new Transaction(getString(R.string.profile_transactions_amount),
                getString(R.string.profile_transactions_date),
                getString(R.string.profile_transactions_type), ""));
    }

    private void showList() {

        // Each call makes a new adapter over the same items list.
        list.setAdapter(new TransactionAdapter(getActivity(), items));

    }

    private boolean showEmpty() {

        EmptyStateUtils.show(getView(), 0, null, EmptyStateUtils.EmptyStateType.NO_ITEMS);
        emptyShown = true;
        return true;

    }

    @Override
    public void onRefresh() {

        page = 1;
        reachedEnd = false;
        emptyShown = false;
        // The list is cleared in place and the header added again, so the current adapter keeps
        // showing it. The reload is not full screen.
        items.clear();
        addHeaderRow();
        loadPage(page, false);

    }

    @Override
    public boolean shouldLoad() {
        return !loading && !reachedEnd;
    }

    @Override
    public void loadNextPage() {

        // Set before the request so shouldLoad blocks overlapping page loads until a callback
        // clears it.
        loading = true;
        page++;
        loadPage(page, true);

    }

    @Override
    public void onReload() {

        // The error screen is hidden first, so the reload shows in the list area.
        FragmentNavigator.hideError(getFragmentManager());

        // The page that failed is requested again.
        loadPage(page, true);

    }

    @Override
    public void onTransactionsLoaded(int resultCode, JSONObject json) {

        // A callback that arrives after the fragment is detached is dropped before it touches
        // views.
        if (isDetached()) {
            return;
        }

        try {

            // With no "transactions" array, nothing is added, yet the adapter is refreshed and
            // loading still cleared below.
            JSONArray jsonTransactions = json.optJSONArray("transactions");
            if (jsonTransactions != null) {

                for (int i = 0; i < jsonTransactions.length(); i++) {

                    JSONObject jsonTransaction = jsonTransactions.getJSONObject(i);

                    Transaction transaction = new Transaction();
                    transaction.amount = jsonTransaction.optString("price");
                    transaction.date = jsonTransaction.optString("date");
                    transaction.payload = jsonTransaction.optString("payload");
                    transaction.type = jsonTransaction.optString("type");
                    items.add(transaction);

                }
                // A page shorter than a full one is the last.
                if (jsonTransactions.length() < pageSize) {
                    // For example, 12 rows end the list, while exactly 30 leave paging on.
                    reachedEnd = true;
                }

            }

        } catch (Exception e) {
            // A malformed entry stops parsing; rows added before it stay in the list.
            e.printStackTrace();
        }


        list.getAdapter().notifyDataSetChanged();

        loading = false;
        hideLoading();

    }

    @Override
    public boolean onPageLoaded(int resultCode, boolean hasRetry) {

        // Cleared on every outcome, so shouldLoad can allow the next page again.
        loading = false;

        hideLoading();

        // With hasRetry false, sizes 1, 31, 61 and so on match. Size 1 (header only) shows the
        // empty state, and any larger match sets reachedEnd.
        if (!hasRetry && items.size() % pageSize == 1) {
            if (items.size() == 1) {
                showEmpty();
            } else {
                reachedEnd = true;
            }
        }

        if (hasRetry) {
            // The retry screen goes in list_container, and returning true reports the result as
            // handled.
            FragmentNavigator.showError(getFragmentManager(), this, R.id.list_container, false);
            return true;
        }

        return false;

    }

    @Override
    public boolean onPageError(int errorCode) {

        // Same error screen as a retryable page result, but with the flag set to true.
        FragmentNavigator.showError(getFragmentManager(), this, R.id.list_container, true);

        loading = false;

        hideLoading();

        return true;

    }

    private void loadPage(int page, boolean fullscreen) {
        showLoading();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("page", String.valueOf(page));
        // ProfileHelper adds the user parameters to the page map. The request uses code 35 and
        // sends its callbacks to this fragment.
        ApiRequest request = new ApiRequest(getActivity(), ProfileHelper.addUserParams(getContext(), parameters), 35, this, false);
        request.execute(BetterActivity.getActivityName(), fullscreen, 0);
    }
}
