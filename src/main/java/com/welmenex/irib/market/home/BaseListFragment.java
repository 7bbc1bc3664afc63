/*
 * Shows a vertical list of featured sections, each with a row of product cards, fetched from the
 * API with the "demoshop" scheme. onCreateView builds the list and calls loadSections, which
 * either reuses sections already held or requests them through loadData. onResponse parses the
 * JSON into Section objects, splices in ad rows at the indexes the server gives, builds a
 * SectionsAdapter and hands any slides to MainActivity. The click handlers read the same sections
 * list by adapter position, so it must stay in the order the adapter shows. onRefresh and onRetry
 * re-enter the same load path, and subclasses change only the request by overriding loadData.
 */
package com.welmenex.irib.market.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.AnswersLogger;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.MainActivity;
import com.welmenex.irib.R;
import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.market.models.Product;
import com.welmenex.irib.market.models.Section;
import com.welmenex.irib.market.product.ProductActivity;
import com.welmenex.irib.market.product.ProductCardAdapter;
import com.welmenex.irib.profile.ProfileHelper;
import com.welmenex.irib.ui.BaseFragment;

import ir.privavik.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseListFragment extends BaseFragment implements EndlessPager, ApiRequest.ApiListener, SectionsAdapter.SectionClickListener, ProductCardAdapter.OnItemClickListener {
    RecyclerView recyclerView;
    List<Section> sections;
    /**
     * Last nonzero measured width of the list; it stays 0 until the list has been laid out at
     * least once.
     */
    private int cachedWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_recycler_noad, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.base_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        initViews(view);
        if (!ProfileHelper.isLoggedIn(getContext())) {
            showLoginNotice();
        }

        loadSections();
        return view;
    }

    /**
     * Returns the live width once the view is measured and the cached value otherwise, so on the
     * first create, before layout, this gives 0.
     */
    private int getListWidth() {
        if (recyclerView.getWidth() > 0) {
            cachedWidth = recyclerView.getWidth();
        }

        return cachedWidth;
    }

    /**
     * Sections already held by the fragment are shown without a request. Only an empty list
     * triggers a load, which may fall back on the saved copy.
     */
    private void loadSections() {
        if (sections == null) {
            sections = new ArrayList<>();
        }

        if (sections.size() > 0) {
            setupAdapter();
        } else {
            loadData(true);
        }
    }

    private void setupAdapter() {
        // Ads are on only when this is not a ClipsFragment and Settings.adsDisabled is false; the
        // non-short-circuit | evaluates both sides but gives the same result as ||. The fragment
        // passes itself as both the section listener and the product listener.
        recyclerView.setAdapter(new SectionsAdapter(getActivity(), sections, getListWidth(), !(this instanceof ClipsFragment | Settings.adsDisabled), this, this));
    }

    @Override
    public final void onRefresh() {
        // A pull-to-refresh passes useCache false, unlike the first load, so the saved copy is not
        // used.
        loadData(false);
    }

    @Override
    public final void onResponse(int requestType, JSONObject response) {
        hideLoading();

        // The response can arrive after the fragment has been detached; returning here keeps it
        // from parsing into the list or setting an adapter and slides.
        if (!isAdded()) return;

        try {
            // Clearing first makes a refresh replace the old sections instead of appending to
            // them.
            sections.clear();

            JSONArray array;
            array = response.optJSONArray("sections");
            // If "sections" is absent, array is null. The catch below then takes the rest
            // of the response, so no adapter is set and no slides are shown.
            for (int i = 0; i < array.length(); i++) {
                JSONObject sec = array.getJSONObject(i);

                // Ids start at 1, so a parsed section never gets -1, the id SectionsAdapter
                // reserves for ad rows; the id also keys SectionsAdapter's cached product
                // adapters.
                Section section = new Section(i + 1);
                // The "title" text goes into description, which SectionsAdapter shows as the
                // heading, and the "link" value goes into title, which onSectionClick opens.
                section.description = sec.optString("title");

                section.title = sec.optString("link");

                try {
                    // A missing or malformed color makes Color.parseColor throw, and 0 then stands
                    // for no color, so SectionsAdapter falls back to the default text color.
                    section.count = Color.parseColor(sec.optString("titlecolor"));
                } catch (Exception e) {
                    section.count = 0;
                }

                try {
                    // Same fallback for the background; 0 applied as a background color is fully
                    // transparent.
                    section.position = Color.parseColor(sec.optString("bgcolor"));
                } catch (Exception e) {
                    section.position = 0;
                }

                // An empty "bg" value means the row gets no side image in SectionsAdapter.
                section.subtitle = sec.optString("bg");

                // Product list
                JSONArray productArray = sec.optJSONArray("list");
                if (productArray != null) {
                    List<Product> products = new ArrayList<>();
                    // Each card gets a random palette color, so card colors can change from one
                    // load to the next.
                    Random colorRandom = new Random();
                    for (int j = 0; j < productArray.length(); j++) {
                        Product product = new Product();
                        JSONObject jsonObject = productArray.optJSONObject(j);

                        // Entries in "list" that are not objects are skipped, so a section can
                        // hold fewer products than the array length.
                        if (jsonObject != null) {
                            product.readJson(jsonObject);
                            product.colorRes = SectionConfig.colorPalette[colorRandom.nextInt(SectionConfig.colorPalette.length)];
                            products.add(product);
                        }
                    }
                    section.items = products;
                }

                // Add all
                sections.add(section);
            }

            // Insert ad rows at the positions given by the server
            array = response.optJSONArray("ads");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each value is an index into the list as built so far, applied in order, so
                    // later indexes count earlier ad rows: ads [1, 3] over sections A, B, C give
                    // A, ad, B, ad, C. An index past the end throws IndexOutOfBoundsException,
                    // which the catch takes before any adapter is set.
                    sections.add(array.optInt(i), new Section(-1));
                }
            }

            setupAdapter();
            // The slide time defaults to 4000 when "slidetime" is missing.
            MainActivity.deliverSlides(getActivity(), response.optJSONArray("slides"), response.optInt("slidetime", 4000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onError(int requestType, boolean hasError) {
        // Only hasError true returns true after showing the error screen; otherwise the method
        // returns false and shows nothing.
        hideLoading();
        if (hasError) {
            // The error status screen appears only for an error answer, not for one holding only
            // empty lists.
            FragmentNavigator.showError(getFragmentManager(), this, R.id.list_container, false);
            return true;
        }
        return false;
    }

    @Override
    public final void onSectionClick(int position) {
        // The adapter position doubles as the sections index because the adapter is built from
        // this same list, ad rows included.
        Section section = sections.get(position);
        AppUtils.openLink(getContext(), section.title, section.description);
        AnswersLogger.logFeaturedClick("Block", this instanceof ClipsFragment);
    }

    @Override
    public final void onItemClick(View view, int id, String title, String thumbUrl) {
        Intent intent = new Intent(getActivity(), ProductActivity.class);
        intent.putExtra("productID", id);
        intent.putExtra("productName", title);
        intent.putExtra("productThumbImage", thumbUrl);
        // The tapped card view is shared with ProductActivity as a scene transition under the
        // product thumbnail transition name.
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, getString(R.string.transition_product_thumb_image));
        ActivityCompat.startActivity(getActivity(), intent, transitionActivityOptions.toBundle());
        AnswersLogger.logFeaturedClick("Product", this instanceof ClipsFragment);
    }

    public void loadData(boolean useCache) {
        showLoading();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("scheme", "demoshop");

        // Request type 3 is what the listener callbacks receive back, and the request is tagged
        // with the host activity's class name.
        new ApiRequest(getActivity(), ProfileHelper.addUserParams(getActivity(), hashMap), 3, this, false).execute(getActivity().getClass().getName(), useCache, 10);
    }

    @Override
    public final boolean onEmptyState(int requestType) {
        hideLoading();
        // An empty answer shows the same error screen with the last argument true, where onError
        // passes false.
        FragmentNavigator.showError(getFragmentManager(), this, R.id.list_container, true);
        return true;
    }

    @Override
    public final void onRetry() {
        // Retry hides the error and goes through loadSections, which reloads with the cache
        // allowed when no sections are held.
        FragmentNavigator.hideError(getFragmentManager());
        loadSections();
    }
}
