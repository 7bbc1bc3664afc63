/*
 * Builds a product's description tab entirely from fragment arguments: a teaser button, a
 * year-and-length line, the HTML description, and two rows of clickable genre and tag labels. The
 * product name and teaser are kept in fields because one click handler serves both the teaser
 * button and every label. A label click reads the ProductTag stored in its view tag and opens
 * ProductsListActivity filtered by that tag's slug, sortable, and titled with the tag name.
 */
package com.welmenex.irib.market.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.models.ProductTag;

import ir.privavik.BetterFragment;

import java.util.List;

/**
 * The description tab of a product: teaser button, year and length, genres, text and tags. A genre
 * or tag opens the products that carry it.
 */
public final class ProductDescriptionFragment extends BetterFragment implements View.OnClickListener {

    /**
     * Set in onCreateView from the arguments and read in onClick to start the teaser player.
     */
    private String name;
    private String teaser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_description, container, false);
        Bundle args = getArguments();
        // Without arguments the layout comes back unfilled, and name and teaser stay null.
        if (args == null) return view;

        name = args.getString("productName");
        teaser = args.getString("productTeaser");
        TextView teaserButton = (TextView) view.findViewById(R.id.product_desc_teaser_btn);
        // A null or empty teaser hides the button, so onClick only sees the teaser button when
        // there is a teaser to play.
        if (teaser != null && teaser.length() > 0) {
            teaserButton.setText(R.string.product_teaser);
            teaserButton.setOnClickListener(this);
        } else {
            teaserButton.setVisibility(View.GONE);
        }

        // Year and length come as "-" when unknown.
        AppUtils.setTextById(view, R.id.product_desc_info, AppUtils.toLocalDigits(
                getString(R.string.product_year) + " " + args.getString("productYear") + "   "
                        + getString(R.string.product_length) + " " + args.getString("productLength")));
        String desc = args.getString("productDesc");
        // The description is parsed as HTML; a null description is passed on as null instead of
        // being parsed.
        AppUtils.setTextById(view, R.id.product_desc_text, desc == null ? null : Html.fromHtml(desc));

        ((TextView) view.findViewById(R.id.product_desc_genres_label)).setText(R.string.product_genres_title);
        List<ProductTag> genres = args.getParcelableArrayList("productGenres");
        addTags((LinearLayout) view.findViewById(R.id.product_desc_genres), genres);
        List<ProductTag> tags = args.getParcelableArrayList("productTags");
        addTags((LinearLayout) view.findViewById(R.id.product_desc_tags), tags);
        return view;
    }

    /**
     * Adds one clickable label per tag to the row; a row without tags is hidden with its scroller.
     */
    private void addTags(LinearLayout row, List<ProductTag> tags) {
        if (tags == null || tags.isEmpty()) {
            ((View) row.getParent()).setVisibility(View.GONE);
            return;
        }
        // Eight density-independent pixels converted to pixels and truncated: at density 1.5 this
        // gives 12, and at 2.75 it gives 22.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (ProductTag tag : tags) {
            TextView label = new TextView(getActivity());
            label.setText(tag.name);
            label.setPadding(padding, padding, padding, padding);
            // onClick reads the tag back from the label to build the list filter.
            label.setTag(tag);
            label.setOnClickListener(this);
            row.addView(label);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.product_desc_teaser_btn) {
            AppUtils.openPlayerSimple(getActivity(), name, teaser);
            return;
        }
        // Every view other than the teaser button is a tag label, so its view tag is cast to
        // ProductTag.
        ProductTag tag = (ProductTag) v.getTag();
        ListParams params = new ListParams();
        params.tag = tag.slug;
        Intent intent = new Intent(getActivity(), ProductsListActivity.class);
        intent.putExtra("productsParams", params);
        // The tag list opens sortable, and its title is the tag's name.
        intent.putExtra("productsSortable", true);
        intent.putExtra("caption", tag.name);
        startActivity(intent);
    }
}
