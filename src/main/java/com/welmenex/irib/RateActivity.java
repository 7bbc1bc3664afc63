/*
 * Lets the user pick an app store in which to rate the app, building parallel lists of store names
 * and store types that share the same index. A preferred store from AppUtils is the only option
 * when present; otherwise every installed store is listed. With no stores it opens a fallback rate
 * page, and with one it opens that store's page directly; both finish the activity, so the list
 * only appears for two or more. Rows show the store name and the installed store's icon, and a tap
 * opens that store's rate page.
 */
package com.welmenex.irib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welmenex.utils.StoreInfo;

import ir.privavik.BetterActivity;

import java.util.ArrayList;

public class RateActivity extends BetterActivity implements AdapterView.OnItemClickListener {

    /**
     * Index i in marketNames and index i in marketIds always describe the same store; the adapter
     * and the click handler rely on this.
     */
    private ArrayList<String> marketNames;
    private ArrayList<StoreInfo.StoreType> marketIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        marketNames = new ArrayList<>();
        marketIds = new ArrayList<>();

        StoreInfo.StoreType preferredStore = AppUtils.getStore();

        if(preferredStore == null) {
            // Store names and packages come from arrays indexed by the enum's ordinal, so these
            // arrays must follow the StoreType order.
            for(StoreInfo.StoreType storeType : StoreInfo.StoreType.values()) {
                if (StoreInfo.isInstalled(this, storeType)) {
                    marketNames.add(getString(StoreInfo.storeNameIds[storeType.ordinal()]));
                    marketIds.add(storeType);
                }
            }
        } else {
            marketNames.add(getString(StoreInfo.storeNameIds[preferredStore.ordinal()]));
            marketIds.add(preferredStore);
        }

        // A single store skips the list, as does having none.
        if(marketIds.size() < 2) {
            if(marketIds.isEmpty()) {
                StoreInfo.openRateFallback(this);
            } else {
                StoreInfo.openRatePage(RateActivity.this, marketIds.get(0));
                showToastById(R.string.toast_please_wait, ToastType.none);
            }
            finish();
            return;
        }

        MarketAdapter adapter = new MarketAdapter(this);

        ListView listView = (ListView) findViewById(R.id.rate_markets_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Backs the list with marketNames; the icon is looked up through the store type at the same
     * index in marketIds.
     */
    public final class MarketAdapter extends ArrayAdapter<String> {

        public MarketAdapter(Context context) {
            super(context, R.layout.markets_row, R.id.market_name,
                    marketNames);
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // The superclass inflates or reuses markets_row and has already put the name into
            // market_name.
            View row = super.getView(position, convertView, parent);

            TextView textView = (TextView) row.findViewById(R.id.market_name);
            textView.setText(marketNames.get(position));

            Drawable drawable = null;
            try {
                // If the store package is not installed, the error is printed and the row shows no
                // icon.
                drawable = getPackageManager().getApplicationIcon(
                        StoreInfo.storePackages[marketIds.get(position).ordinal()]);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            ImageView imageView = (ImageView) row.findViewById(R.id.market_logo);
            imageView.setImageDrawable(drawable);

            return row;
        }
    }

    /**
     * Unlike the single-store path, the activity stays open after a tap, so the user can go back
     * and pick another store.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StoreInfo.openRatePage(RateActivity.this, marketIds.get(position));
        showToastById(R.string.toast_please_wait, ToastType.none);
    }
}
