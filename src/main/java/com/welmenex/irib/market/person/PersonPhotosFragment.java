/*
 * Shows a person's photo grid. The person id from the arguments keys a photos request, and the URL
 * strings in the response fill a list that backs both the grid adapter and the full-screen gallery
 * opened on a tap. showPhotos either rebinds the list already held or requests it when the list is
 * empty, so a recreated view reuses photos loaded earlier by the same fragment. Pull-to-refresh
 * skips the saved copy, while the first load and retry may use it. Failures end in the error
 * screen or, when no retry is possible, in the photos empty state.
 */
package com.welmenex.irib.market.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.market.ImageGalleryActivity;
import com.welmenex.irib.ui.BaseFragment;
import com.welmenex.irib.ui.EmptyStateUtils;
import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;

import ir.privavik.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PersonPhotosFragment extends BaseFragment implements EndlessPager,
        ApiRequest.ApiListener, PersonGalleryAdapter.OnPhotoClickListener {
    /**
     * Created in showPhotos, which runs from onCreateView before any request is sent, so the
     * response handlers can treat it as non-null.
     */
    ArrayList<String> photos;
    private RecyclerView recyclerView;
    private int personId;

    private void loadPhotos(boolean useCache) {
        // Loading is shown first, and every response callback calls hideLoading.
        showLoading();

        Map<String, String> params = new HashMap<>();
        params.put("person", String.valueOf(personId));

        // Sent with reqId 12 and tagged with the activity name instead of BetterActivity.TAG.
        // Unlike the profile and like requests, no user params are added.
        new ApiRequest(getActivity(), params, 12, this, false)
                .execute(BetterActivity.getActivityName(), useCache, 60);
    }

    private void showPhotos() {
        if (photos == null) photos = new ArrayList<>();

        // A non-empty list is reused as it is; only an empty one triggers a request.
        if (photos.size() > 0) bindAdapter();
        else {
            // Requesting photos.
            loadPhotos(true);
        }
    }

    private void bindAdapter() {
        // Init adapter
        PersonGalleryAdapter adapter = new PersonGalleryAdapter(getActivity(), photos, this);
        // A new adapter is set each time, always over the same list.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetch args from bundle
        Bundle args = getArguments();
        if (args != null) {
            personId = args.getInt("personID");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list_recycler, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(),
                getResources().getInteger(R.integer.person_gallery_photo_width_dips)));
        initViews(rootView);

        // Setup list here!
        showPhotos();

        return rootView;
    }

    @Override
    public final void onRefresh() {
        // Pull-to-refresh reloads without falling back on the saved copy.
        loadPhotos(false);
    }

    @Override
    public final boolean onRequestError(int reqId) {
        hideLoading();

        // Show error and retry buttons.
        FragmentNavigator.showError(getChildFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    @Override
    public final void onRequestSuccess(int reqId, JSONObject jsonObject) {
        hideLoading();
        // Clearing first makes a refresh replace the list instead of appending to it. A response
        // without a "photos" array leaves the grid empty. If an entry fails partway through the
        // loop, the entries read before it are kept.
        photos.clear();

        try {
            JSONArray photosJson = jsonObject.optJSONArray("photos");
            if (photosJson != null) {
                for (int i=0; i<photosJson.length(); i++) {
                    String photo = photosJson.getString(i);
                    photos.add(photo);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Update UI.
        bindAdapter();
    }

    @Override
    public final boolean onRequestFailed(int reqId, boolean canRetry) {
        hideLoading();

        // Retryable failures show the error screen with false as the last argument, while
        // onRequestError passes true. Failures that cannot be retried show the photos empty state
        // instead.
        if (canRetry) {
            // Show error and retry buttons.
            FragmentNavigator.showError(getChildFragmentManager(), this, R.id.list_container, false);
            return true;
        }

        // Show empty screen.
        EmptyStateUtils.show(getView(), 0, null, EmptyStateUtils.EmptyStateType.PHOTOS);

        return true;
    }

    @Override
    public final void onRetry() {
        // Retry data request
        FragmentNavigator.hideError(getChildFragmentManager());
        // Goes through showPhotos, so a retry may be answered from the saved copy.
        showPhotos();
    }

    @Override
    public final void onPhotoClick(int position) {
        Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
        Bundle b = new Bundle();
        // The whole URL list goes to the gallery together with the tapped index, so the gallery
        // receives every photo and its starting position.
        b.putStringArrayList("galleryImages", photos);
        b.putInt("galleryPosition", position);
        intent.putExtras(b);
        startActivity(intent);
    }
}
