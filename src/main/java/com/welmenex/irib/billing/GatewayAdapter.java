/*
 * Adapts a list of GatewayInfo into two-line rows for a payment method chooser.
 */
package com.welmenex.irib.billing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmenex.irib.billing.util.GatewayInfo;

import java.util.List;

/**
 * Rows of the payment method chooser: title, then description.
 */
public class GatewayAdapter extends ArrayAdapter<GatewayInfo> {

    public GatewayAdapter(Context context, List<GatewayInfo> gateways) {
        // text1 is given so ArrayAdapter knows which TextView to fill; getView then overwrites
        // that text with the title.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, gateways);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and puts the item's toString in text1, so both
        // lines are set again here.
        View row = super.getView(position, convertView, parent);
        GatewayInfo gateway = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(gateway.title);
        ((TextView) row.findViewById(android.R.id.text2)).setText(gateway.desc);
        return row;
    }
}
