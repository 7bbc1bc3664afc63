/*
 * Adapts SkuDetails into two-line rows for the product chooser.
 */
package com.welmenex.irib.billing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmenex.irib.billing.util.SkuDetails;

import java.util.List;

/**
 * Rows of the product chooser: title, then price and description.
 */
public class SkuAdapter extends ArrayAdapter<SkuDetails> {

    public SkuAdapter(Context context, List<SkuDetails> skus) {
        // As in GatewayAdapter, text1 tells ArrayAdapter where its default toString text goes
        // before getView overwrites it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, skus);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The second line is the price alone when the description is null or empty; otherwise,
        // e.g., price "5000" and description "Monthly" give "5000 - Monthly".
        SkuDetails sku = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(sku.title);
        ((TextView) row.findViewById(android.R.id.text2))
                .setText(sku.desc == null || sku.desc.isEmpty() ? sku.price : sku.price + " - " + sku.desc);
        return row;
    }
}
