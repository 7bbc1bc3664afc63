package com.welmenex.irib.market.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.github.yasevich.endlessrecyclerview.EndlessRecyclerView;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.market.models.ProductComment;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.ui.BaseFragment;
import com.welmenex.irib.ui.EmptyStateUtils;

import ir.privavik.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product comments/reviews list
 */
public final class ProductCommentsFragment extends BaseFragment implements View.OnClickListener,
        EndlessRecyclerView.Pager, EndlessPager,
        ApiRequest.ApiListener, CommentAdapter.OnCommentActionListener {

    /**
     * These tags tell responses apart in onResponse and onFinished; both act only on
     * REQUEST_PRODUCT_COMMENTS, so rate and report replies pass through them without effect.
     */
    private static final int REQUEST_PRODUCT_COMMENTS = 13;
    private static final int REQUEST_RATE = 15;
    private static final int REQUEST_COMMENT_RATE = 16;
    private static final int REQUEST_COMMENT_REPORT = 17;

    /**
     * Null until loadData creates it and null again after onRefresh; the adapter is given this
     * same list, so rows appended in onResponse appear after notifyDataSetChanged.
     */
    List<ProductComment> comments;
    private int productId;
    private EndlessRecyclerView recyclerView;

    /**
     * Pages are 1-based: onCreate and onRefresh reset to 1, and loadNextPage increments before
     * requesting.
     */
    private int page;
    private boolean loading = false;
    private boolean endReached = false;
    /**
     * Sent as the page size and also used to detect the end: a page with fewer than 24 results
     * means no more pages.
     */
    private int perPage = 24;
    /**
     * Stays true until onRefresh, so later loadData calls show the empty state again instead of
     * sending a request.
     */
    private boolean emptyShown;

    public ProductCommentsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments productId stays 0 and is sent as "0".
            productId = args.getInt("productID");
        }
        page = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_endless_recycler, container, false);

        recyclerView = (EndlessRecyclerView) view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(true);
        int numColumns = getResources().getInteger(R.integer.cards_span_count);
        // Integer halving, e.g. 4 → 2 and 3 → 1; the resource must be at least 2, since
        // GridLayoutManager rejects a span count below 1.
        numColumns /= 2;

        // Check the index, apply fullspan to first item
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numColumns);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first row spans the whole width; every other comment takes one column.
                return position == 0 ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setPager(this);

        initViews(view);
        if (!ProfileHelper.isProfileComplete(getContext())) showLoginNotice();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading waits for the view because bindAdapter needs recyclerView and showEmptyState
        // needs getView().
        loadData();
    }

    /**
     * Loads product comments page
     */
    private void loadPage(int position) {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));
        params.put("perpage", String.valueOf(perPage));
        params.put("page", String.valueOf(position));

        new ApiRequest(getActivity(), params, REQUEST_PRODUCT_COMMENTS, this, false)
                .execute(BetterActivity.getActivityName(), true, 60);
    }

    /**
     * Loads comments and updates UI; binds already loaded comments or performs API call depending on
     * loaded comments and some flags
     */
    private void loadData() {
        // If there is no comments, so init an empty list
        if (comments == null) comments = new ArrayList<>();

        // If we have comments in list, so update UI; the pager asks for any next page
        if (comments.size() > 0) {
            bindAdapter();
            return;
        }
        // If previous call resulted in an empty state, so show it again and return
        if (emptyShown) {
            bindAdapter();
            showEmptyState();
            return;
        }

        // Otherwise, so request to load the page and update UI; loading keeps the pager from
        // asking for the next page while the header is the only row.
        loading = true;
        loadPage(page);
        // onResponse calls getAdapter().notifyDataSetChanged(), so an adapter has to be bound
        // before the response is handled.
        bindAdapter();
    }

    /**
     * Updates UI based on new data
     */
    private void bindAdapter() {
        // A new adapter is built every time, but always over the same comments list.
        recyclerView.setAdapter(new CommentAdapter(getActivity(), comments, this));
    }

    private void showReviewDialog(int productId, float initialRate) {
        // When not logged in, login starts and no dialog opens; the user has to ask again
        // afterwards.
        if (!ProfileHelper.isLoggedIn(getContext())) {
            ProfileHelper.requestAuth(getActivity(), ProfileHelper.AuthRequestType.LOGIN, 0);
            return;
        }

        ReviewDialog dialog = ReviewDialog.newInstance();
        Bundle args = new Bundle();
        args.putInt("productID", productId);
        args.putFloat("initialRate", initialRate);
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "reviewDialog");
    }

    /**
     * Shows an empty state
     */
    private void showEmptyState() {
        EmptyStateUtils.show(getView(), R.id.list_empty_btn,
                this, EmptyStateUtils.EmptyStateType.COMMENTS);

        // Checked by loadData so the empty state is reused without another request.
        emptyShown = true;
    }

    /**
     * Pulls-to-refresh list
     */
    @Override
    public void onRefresh() {
        page = 1;
        // With the list cleared, loadData's size check skips the binding branch and the first
        // page is requested again.
        comments = null;
        emptyShown = false;
        loadData();
    }

    @Override
    public void openReviewDialog(float rate) {
        showReviewDialog(productId, rate);
    }

    /**
     * Called when an API request is successful
     * @param tag Request ID
     * @param json Response JSON
     */
    @Override
    public void onResponse(int tag, JSONObject json) {
        if (tag == REQUEST_PRODUCT_COMMENTS) {
            JSONArray results;
            try {
                results = json.getJSONArray("comments");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject obj = results.getJSONObject(i);
                    ProductComment comment = new ProductComment();
                    comment.id = obj.optInt("id");
                    comment.name = obj.optString("name");
                    comment.rate = obj.optInt("rate");
                    comment.obtainedRate = obj.optInt("obtained_rate");
                    String obtainedRateText;
                    // Zero shows no text; otherwise 3 becomes "+3" and -2 stays "-2" before the
                    // digits are localized.
                    if (comment.obtainedRate == 0) {
                        obtainedRateText = "";
                    } else {
                        String rateText = String.valueOf(comment.obtainedRate);
                        // Positive rates get an explicit plus sign
                        if (comment.obtainedRate > 0) {
                            rateText = "+" + comment.obtainedRate;
                        }
                        obtainedRateText = AppUtils.toLocalDigits(rateText);
                    }
                    comment.obtainedRateText = obtainedRateText;
                    comment.text = obj.optString("text");
                    comment.time = obj.optString("time");
                    comments.add(comment);
                }

                // For example, 24 results leave paging on and 10 end it; if parsing throws
                // partway, comments added so far stay and endReached keeps its old value.
                endReached = results.length() < perPage;
            } catch (Exception e) {
                e.printStackTrace();
            }

            recyclerView.getAdapter().notifyDataSetChanged();
            loading = false;
            hideLoading();
        }
    }

    /**
     * Called when an API request is finished
     * @param tag Request ID
     * @return always false
     */
    @Override
    public boolean onFinished(int tag, boolean error) {
        if (tag == REQUEST_PRODUCT_COMMENTS) {
            // With no error and no comments at all, the empty state is shown; a non-empty list
            // whose size is a whole number of pages is marked as ended.
            if (!error && comments.size() % perPage == 0) {
                if (comments.size() == 0) {
                    showEmptyState();
                } else {
                    endReached = true;
                }
            }

            loading = false;
            hideLoading();
        }

        // Returns false for every tag.
        return false;
    }

    /**
     * Loads next page when more items requested
     */
    @Override
    public void loadNextPage() {
        // Set before the request so shouldLoad returns false while a page is in flight; onResponse
        // and onFinished clear it.
        loading = true;
        // Pre-increment: with page at 1 this requests page 2.
        loadPage(++page);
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
        // Uses the child fragment manager, unlike the product list, which uses the parent one.
        FragmentNavigator.hideError(getChildFragmentManager());
        // The page that failed is requested again.
        loading = true;
        loadPage(page);
    }

    @Override
    public boolean onPageSelected(final int tag) {
        FragmentNavigator.showError(getChildFragmentManager(), ProductCommentsFragment.this, R.id.list_container, true);
        loading = false;
        hideLoading();
        return true;
    }

    /**
     * Handles click on "add new review" button of empty view to show review dialog
     * @param view View
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.list_empty_btn:
                // Opened from the empty state with an initial rate of 0.
                showReviewDialog(productId, 0);
                break;
        }
    }

    @Override
    public void submitRate(final float rate) {
        if (!ProfileHelper.isLoggedIn(getActivity())) {
            ProfileHelper.requestAuth(getActivity(), ProfileHelper.AuthRequestType.LOGIN, 0);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("product", String.valueOf(productId));
        // The float is sent as its string form, e.g. 4.0f → "4.0".
        params.put("rate", String.valueOf(rate));

        // Rating and comment actions send signed params; the comment list request is unsigned.
        new ApiRequest(getActivity(), ProfileHelper.addUserParams(getActivity(), params), REQUEST_RATE, this, false)
                .execute(BetterActivity.getActivityName(), false, 0);
        BetterActivity.showToastById(getActivity(), R.string.review_sending, Toast.LENGTH_SHORT, BetterActivity.ToastType.error);
    }

    @Override
    public void likeComment(final int commentPosition) {
        Map<String, String> params = new HashMap<>();
        // Like sends "1", dislike sends "-1"; a report sends only the comment id.
        params.put("rate", "1");
        submitComment(commentPosition, params, REQUEST_COMMENT_RATE);
    }

    @Override
    public void dislikeComment(final int commentPosition) {
        Map<String, String> params = new HashMap<>();
        params.put("rate", "-1");
        submitComment(commentPosition, params, REQUEST_COMMENT_RATE);
    }

    @Override
    public void reportComment(final int commentPosition) {
        submitComment(commentPosition, new HashMap<String, String>(), REQUEST_COMMENT_REPORT);
    }

    /**
     * Rates/reports a comment
     * @param commentPosition Comment position in the list
     * @param params Params to pass to the API (rate value for rating, empty for reporting)
     * @param requestType Request ID
     */
    private void submitComment(final int commentPosition, Map<String, String> params, final int requestType) {
        if (!ProfileHelper.isLoggedIn(getActivity())) {
            ProfileHelper.requestAuth(getActivity(), ProfileHelper.AuthRequestType.LOGIN, 0);
            return;
        }

        // commentPosition must be a valid index into comments, or get throws
        // IndexOutOfBoundsException.
        params.put("comment", String.valueOf(comments.get(commentPosition).id));
        new ApiRequest(getActivity(), ProfileHelper.addUserParams(getActivity(), params), requestType, this, false)
                .execute(BetterActivity.getActivityName(), false, 0);
        BetterActivity.showToastById(getActivity(), R.string.review_sending, Toast.LENGTH_SHORT, BetterActivity.ToastType.none);
    }

}
