/*
 * Shared list behaviour for fragments: initViews looks up the progress view and the swipe-refresh
 * layout once, and showLoading and hideLoading then toggle them. The null checks let a layout
 * without either view work, and calls made before initViews do nothing.
 */
package com.welmenex.irib.ui;

import android.view.View;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welmenex.irib.R;

import ir.privavik.BetterActivity;
import ir.privavik.BetterFragment;

/**
 * Base of the list fragments: binds the loading indicator of the list layouts (list_states), shows
 * the sign-in notice and carries the pull-to-refresh callback.
 */
public abstract class BaseFragment extends BetterFragment implements SwipeRefreshLayout.OnRefreshListener {
    private View progressView;
    private SwipeRefreshLayout refreshView;

    /** Binds the list layout's views; the empty and error views are reached through the root. */
    public void initViews(View root) {
        progressView = root.findViewById(R.id.list_progress);
        refreshView = root.findViewById(R.id.list_refresh);
        // Registers this fragment as the refresh listener, so a pull calls onRefresh.
        if (refreshView != null) refreshView.setOnRefreshListener(this);
    }

    /** Tells a guest (or a user whose profile is incomplete) to sign in. */
    public void showLoginNotice() {
        if (getActivity() != null)
            BetterActivity.showToastById(getActivity(), R.string.notice_login, Toast.LENGTH_LONG, BetterActivity.ToastType.info);
    }

    public void showLoading() {
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (progressView != null) progressView.setVisibility(View.GONE);
        // Also ends the swipe-refresh spinner, so a pull-to-refresh reload stops animating
        // whenever hideLoading runs.
        if (refreshView != null) refreshView.setRefreshing(false);
    }

    /** Pull-to-refresh (the list_refresh layout): reloads the list from its first page. */
    @Override
    public void onRefresh() { refresh(); }

    /**
     * Does nothing here; onRefresh ends here unless a subclass overrides one of the two.
     */
    public void refresh() {
    }
}
