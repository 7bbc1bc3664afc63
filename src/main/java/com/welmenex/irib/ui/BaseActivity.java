/*
 * Builds the channel tabs of one type and their lists. onCreate reads chType and sets the
 * inherited pager before PagerFragment's onCreateView needs it, and the adapter makes one
 * ChannelListFragment per section. Each list loads its channels through ApiRequest and rebuilds
 * its cards and an id-to-stream map on every answer. When loading fails it shows
 * FragmentNavigator's error screen in list_container. A tapped card's id finds the stream handed
 * to the player.
 */
package com.welmenex.irib.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.market.models.Product;
import com.welmenex.irib.market.product.ProductCardAdapter;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.network.EndlessPager;
import com.welmenex.irib.network.FragmentNavigator;
import com.welmenex.irib.ui.widgets.GridAutofitLayoutManager;

import ir.privavik.BetterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Channels of one type (argument "chType": 0 tv, 1 radio, 2 webcam), one tab per section of that
 * type in SectionConfig. Shown by MainActivity as a fragment.
 */
public class BaseActivity extends PagerFragment {
    /** Request code of the channel list. */
    public static final int REQUEST_CHANNELS = 40;

    /**
     * Indexed by chType, so only 0, 1 and 2 are valid; each row holds the title string ids of that
     * type's sections.
     */
    private static final int[][] typeSections = {SectionConfig.tvSections, SectionConfig.radioSections, SectionConfig.webcamSections};

    protected int chType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments chType stays 0, the tv channels.
        if (args != null) chType = args.getInt("chType");
        // Set here because PagerFragment.onCreateView, which runs later, gives pager to the
        // ViewPager; the child manager makes the tab fragments children of this fragment.
        pager = new SectionsPagerAdapter(getChildFragmentManager());
    }

    public final class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count must not exceed the length of the type's row in typeSections, or
            // getPageTitle reads past the end of it.
            return SectionConfig.sectionCounts[chType];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(typeSections[chType][position]);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for positions that have no fragment yet; the
            // arguments carry the type and section, so a fragment recreated from its saved state
            // loads the same section.
            Fragment frag = new ChannelListFragment();
            Bundle args = new Bundle();
            args.putInt("chType", chType);
            args.putInt("section", position);
            frag.setArguments(args);
            return frag;
        }
    }

    /**
     * The channels of one section, as cards; a tap plays the channel's stream.
     */
    public static final class ChannelListFragment extends BaseFragment
            implements ApiRequest.ApiListener, EndlessPager, ProductCardAdapter.OnItemClickListener {
        private RecyclerView recyclerView;
        private final List<Product> channels = new ArrayList<>();
        private final SparseArray<String> streams = new SparseArray<>();

        /**
         * useCache is passed on to ApiRequest: true on first show and in onReloadRequested, false
         * on pull-to-refresh.
         */
        private void loadChannels(boolean useCache) {
            showLoading();
            Bundle args = getArguments();
            int type = args.getInt("chType");
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            // The section parameter is the type's prefix from AppUtils.sectionPaths with the
            // section index appended as decimal text, so section 3 ends in "3".
            params.put("section", AppUtils.sectionPaths[type] + args.getInt("section"));
            new ApiRequest(getActivity(), params, REQUEST_CHANNELS, this, false)
                    .execute(BetterActivity.getActivityName(), useCache, 10);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_list_recycler, container, false);
            recyclerView = (RecyclerView) view.findViewById(R.id.base_list);
            recyclerView.setLayoutManager(new GridAutofitLayoutManager(getActivity(),
                    getResources().getInteger(R.integer.product_card_width_dips)));
            initViews(view);
            loadChannels(true);
            return view;
        }

        @Override
        public void onRefresh() {
            loadChannels(false);
        }

        @Override
        public void onResponse(int requestType, JSONObject resp) {
            hideLoading();
            View view = getView();
            if (!isAdded() || view == null) return;
            // Both collections are rebuilt from scratch on each answer, so a refresh drops
            // channels the server no longer sends.
            channels.clear();
            streams.clear();
            JSONArray items = resp.optJSONArray("channels");
            for (int n = 0; items != null && n < items.length(); n++) {
                JSONObject item = items.optJSONObject(n);
                Product channel = new Product(item.optInt("id"));
                channel.name = item.optString("name");
                channel.thumb = item.optString("logo");
                channels.add(channel);
                // Streams are keyed by channel id; when two items share an id, both cards show,
                // but both play the stream of the later item.
                streams.put(channel.id, item.optString("stream"));
            }
            // The empty view is shown for zero channels and hidden otherwise, because an earlier
            // answer may have left it visible.
            if (channels.isEmpty())
                EmptyStateUtils.show(view, 0, null, EmptyStateUtils.EmptyStateType.NO_ITEMS);
            else
                view.findViewById(R.id.list_empty_info).setVisibility(View.GONE);
            recyclerView.setAdapter(new ProductCardAdapter(getActivity(), channels, this,
                    ProductCardAdapter.CardType.TYPE_PRICELESS));
        }

        @Override
        public boolean onFinished(int requestType, boolean hasError) {
            hideLoading();
            if (hasError)
                FragmentNavigator.showError(getChildFragmentManager(), this, R.id.list_container, false);
            else
                EmptyStateUtils.show(getView(), 0, null, EmptyStateUtils.EmptyStateType.NO_ITEMS);
            return true;
        }

        @Override
        public boolean onPageSelected(int requestType) {
            hideLoading();
            FragmentNavigator.showError(getChildFragmentManager(), this, R.id.list_container, true);
            return true;
        }

        @Override
        public void onReloadRequested() {
            FragmentNavigator.hideError(getChildFragmentManager());
            loadChannels(true);
        }

        @Override
        public void onItemClick(View imageView, int id, String name, String logoUrl) {
            // The stream is found by the card's id; an id missing from streams gives null.
            AppUtils.openPlayer(getActivity(), null, name, streams.get(id), logoUrl, 0L, null, false);
        }
    }
}
