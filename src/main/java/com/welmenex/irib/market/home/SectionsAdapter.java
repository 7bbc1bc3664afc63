/*
 * Renders the home list, where each Section becomes either an ad row (id -1) or a section card
 * with a heading, a background color, an optional side image and a horizontal row of up to ten
 * product cards. Each section's product adapter is created once and cached by section id, so
 * rebinding a recycled row reuses it. Taps on a card's button, body or product row report the
 * adapter position to the SectionClickListener, and product taps go to the ProductCardAdapter
 * listener.
 */
package com.welmenex.irib.market.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.Section;
import com.welmenex.irib.market.product.ProductCardAdapter;

import java.util.HashMap;
import java.util.List;

public final class SectionsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Section> sections;
    private boolean withAds;
    private SectionClickListener sectionListener;
    private ProductCardAdapter.OnItemClickListener productListener;
    private int productItemWidth;
    private int columnWidth;
    private HashMap<String, ProductCardAdapter> productAdapters;

    public SectionsAdapter(Context context, List<Section> sections, int listWidth, boolean withAds, SectionClickListener sectionListener, ProductCardAdapter.OnItemClickListener productListener) {
        this.context = context;
        this.sections = sections;
        this.columnWidth = listWidth;
        this.withAds = withAds;
        this.sectionListener = sectionListener;
        this.productListener = productListener;
        productAdapters = new HashMap<>();
        // Width of one product card in pixels, used as right padding when a section has a side
        // image.
        productItemWidth = context.getResources().getDimensionPixelSize(R.dimen.product_item_width);
    }

    @Override
    public final int getItemCount() {
        return (sections != null) ? sections.size() : 0;
    }

    @Override
    public final int getItemViewType(int position) {
        // 1 = ad row, 0 = section row
        switch (sections.get(position).id) {
            case -1:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 0:
                return new SectionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.market_home_section, viewGroup, false), sectionListener);
            case 1:
                return new AdViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.market_home_ads, viewGroup, false));
        }

        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder baseHolder = (BaseViewHolder) holder;

        switch (baseHolder.getItemViewType()) {
            case 0:
                Section section = sections.get(position);
                String key = String.valueOf(section.id);

                SectionViewHolder vh = (SectionViewHolder) baseHolder;
                // The heading row is hidden when the section has no heading text.
                vh.header.setVisibility((section.description.length() > 0) ? View.VISIBLE : View.GONE);
                vh.title.setText(section.description);
                // A count of 0 means no title color was parsed, so the platform's primary light
                // text color is used.
                vh.title.setTextColor((section.count != 0) ? section.count : context.getResources().getColor(android.R.color.primary_text_light));
                vh.image.setBackgroundColor(section.position);

                vh.itemsList.setHasFixedSize(true);
                vh.itemsList.setNestedScrollingEnabled(false);
                boolean hasImage = section.subtitle.length() > 0;
                // reverseLayout true places the first card at the end edge; when the section has
                // an image, right padding of one card width keeps that slot clear for it.
                vh.itemsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
                vh.itemsList.setPadding(0, 0, (hasImage) ? productItemWidth : 0, 0);
                AppUtils.setLtrDirection(vh.itemsList);


                if (!productAdapters.containsKey(key)) {
                    // Only the first ten items are used; 14 items give a view of indexes 0 to 9.
                    // The cache is per adapter instance, and BaseListFragment builds a new
                    // SectionsAdapter on each response, so fresh items get fresh product adapters.
                    productAdapters.put(key, new ProductCardAdapter(context, section.items.subList(0, Math.min(section.items.size(), 10)), productListener, ProductCardAdapter.CardType.TYPE_PRICELESS));
                }
                vh.itemsList.setAdapter(productAdapters.get(key));

                if (hasImage) {
                    Glide.with(context).load(section.subtitle).into(vh.image);
                } else {
                    vh.image.setImageDrawable(null);
                }

                // With no cards the row is hidden and the image centered; otherwise the image fits
                // to the end beside the cards.
                if (vh.itemsList.getAdapter().getItemCount() > 0) {
                    vh.itemsList.setVisibility(View.VISIBLE);
                    vh.image.setScaleType(ImageView.ScaleType.FIT_END);
                } else {
                    vh.itemsList.setVisibility(View.GONE);
                    vh.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                break;
        }
    }

    public interface SectionClickListener {
        void onSectionClick(int position);
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class SectionViewHolder extends BaseViewHolder implements View.OnClickListener {
        View header;
        View body;
        RecyclerView itemsList;
        View moreButton;
        ImageView image;
        TextView title;
        public SectionClickListener listener;

        SectionViewHolder(View itemView, SectionClickListener listener) {
            super(itemView);
            this.listener = listener;
            header = itemView.findViewById(R.id.market_section_header);
            moreButton = itemView.findViewById(R.id.market_section_more_btn);
            body = itemView.findViewById(R.id.market_section_body);
            image = (ImageView) itemView.findViewById(R.id.market_section_image);
            title = (TextView) itemView.findViewById(R.id.market_section_title);
            itemsList = (RecyclerView) itemView.findViewById(R.id.market_section_items);
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            // The more button, the card and the product row all report the same position.
            itemsList.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            listener.onSectionClick(getAdapterPosition());
        }
    }

    public static final class AdViewHolder extends BaseViewHolder {
        ViewGroup container;

        AdViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView;
        }
    }
}
