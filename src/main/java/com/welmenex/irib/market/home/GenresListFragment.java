/*
 * Shows the genre grid: it reuses genres already held or requests them as type 8 with the cache
 * allowed, parses the "genres" array into Option objects and binds a new GenresAdapter. A tap
 * opens ProductsListActivity, filtered by the genre id as tag and given a header image built from
 * that id. Error and empty answers show the error screen in the child fragment manager, and
 * onRetry goes back through the same show-or-load path. onStop cancels by the same
 * "GenresListFragment" tag the request is started with.
 */
package com.welmenex.irib.market.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.network.RequestCanceller;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.Option;
import com.welmenex.irib.market.product.ProductsListActivity;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.ui.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GenresListFragment extends BaseFragment implements EndlessPager, ApiRequest.ApiListener, GenresAdapter.GenreClickListener {
    List<Option> genres;
    private RecyclerView recyclerView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(true);
        // The column count comes from a resource, so it can differ by screen configuration.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.cards_span_count)));
        initViews(view);
        if (!ProfileHelper.isLoggedIn(getContext())) {
            showLoginNotice();
        }

        showGenres();
        return view;
    }

    private void loadGenres(boolean useCache) {
        showLoading();
        HashMap<String, String> hashMap = new HashMap<>();
        // Unlike the section lists, no user parameters are added, and the tag is the fixed string
        // onStop cancels with.
        new ApiRequest(getActivity(), hashMap, 8, this, false).execute("GenresListFragment", useCache, 60);
    }

    /**
     * Genres already held are shown without a request. An empty list fetches, allowing the saved
     * copy.
     */
    private void showGenres() {
        if (genres == null) {
            genres = new ArrayList<>();
        }

        if (genres.size() > 0) {
            setupAdapter();
        } else {
            loadGenres(true);
        }
    }

    private void setupAdapter() {
        recyclerView.setAdapter(new GenresAdapter(getActivity(), genres, this));
    }

    @Override
    public final void onRefresh() {
        // Refresh passes useCache false, so the saved copy is skipped.
        loadGenres(false);
    }

    @Override
    public final void onResponse(int requestType, JSONObject response) {
        hideLoading();

        // Clearing before parsing makes a refresh replace the genres rather than append; if
        // parsing fails partway, the list keeps the genres read so far.
        genres.clear();

        try {
            JSONArray genresArray = response.optJSONArray("genres");
            if (genresArray != null) {
                for (int i = 0; i < genresArray.length(); i++) {
                    // getJSONObject throws on a non-object entry, which ends the loop through the
                    // catch with only the earlier genres kept.
                    JSONObject item = genresArray.getJSONObject(i);

                    Option genre = new Option();
                    genre.id = item.optInt("id");
                    genre.label = item.optString("name");
                    // The count string is converted to local digits before it is stored as the
                    // option value.
                    genre.value = AppUtils.toLocalDigits(item.optString("count"));

                    // Add all
                    genres.add(genre);
                }
            }

            MainActivity.deliverSlides(getActivity(), response.optJSONArray("slides"), response.optInt("slidetime", 4000));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Placed after the try, so the adapter is rebuilt even when parsing failed partway.
        setupAdapter();
    }

    @Override
    public final boolean onError(int requestType, boolean hasError) {
        hideLoading();
        // A detached fragment returns false here before touching the child fragment manager.
        if (!isAdded()) return false;

        if (hasError) {
            FragmentNavigator.showError(getChildFragmentManager(), this, R.id.list_container, false);
            return true;
        }

        return false;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancels by the same tag the request in loadGenres was started with.
        RequestCanceller.cancel(getActivity(), "GenresListFragment");
    }

    @Override
    public final void onGenreClick(int position) {
        Option genre = genres.get(position);

        Intent intent = new Intent(getActivity(), ProductsListActivity.class);
        // The caption is the genre title string, a space, then the genre label.
        intent.putExtra("caption", getString(R.string.product_genres_title) + " " + genre.label);
        ListParams params = new ListParams();
        // The genre id is passed as the list's tag filter, turned into a string.
        params.tag = String.valueOf(genre.id);
        intent.putExtra("productsParams", params);
        intent.putExtra("headerImage", "http://dl.demoshop.example/app/genres/bg/" + genre.id + ".jpg");
        startActivity(intent);
    }

    @Override
    public final boolean onEmptyState(int requestType) {
        hideLoading();
        FragmentNavigator.showError(getChildFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    @Override
    public final void onRetry() {
        FragmentNavigator.hideError(getChildFragmentManager());
        showGenres();
    }
}
