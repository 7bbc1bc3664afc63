/*
 * Base screen that owns one IabHelper for the chosen gateway and forwards its callbacks to
 * overridable methods. setupBilling must run before launchPurchaseFlow or consumePurchase, since
 * both call through billingHelper. The purchase answer arrives via onActivityResult, which gives
 * the helper first claim on it. inventoryListener is for the subclass to hand to the helper's
 * inventory query, and it turns that query's result into onSetupComplete.
 */
package com.welmenex.irib.billing;

import android.app.Activity;
import android.content.Intent;

import com.welmenex.irib.billing.util.GatewayInfo;
import com.welmenex.irib.billing.util.IabHelper;
import com.welmenex.irib.billing.util.IabResult;
import com.welmenex.irib.billing.util.Purchase;

import ir.privavik.BetterActivity;

/**
 * A screen that buys through in-app billing: setupBilling sets up the gateway's helper and reports
 * onSetupFinished; after the subclass's inventory query, onSetupComplete; a purchase flow reports
 * to onPurchaseFinished.
 */
public abstract class IabActivity extends BetterActivity implements IabHelper.PurchaseListener {
    /** Below the request codes PurchaseActivity handles itself (1362, and 1993 up). */
    static final int PURCHASE_REQUEST = 1001;

    /**
     * Set from the setup result; true only when the helper reported response 0.
     */
    protected boolean billingAvailable;
    protected IabHelper billingHelper;
    protected IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, GatewayInfo.GatewayType gatewayType) {
            onSetupComplete(result.isSuccess(), gatewayType);
        }
    };

    public void setupBilling(final GatewayInfo.GatewayType gatewayType) {
        // Any previous helper is disposed first, so after switching gateways only the new helper
        // answers results.
        if (billingHelper != null)
            billingHelper.dispose();
        billingHelper = new IabHelper(this, gatewayType);
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                IabActivity.this.onSetupFinished(result, gatewayType);
            }
        });
    }

    public void onSetupFinished(IabResult result, GatewayInfo.GatewayType gatewayType) {
        // An override that skips super leaves billingAvailable unchanged.
        billingAvailable = result.isSuccess();
    }

    public void onSetupComplete(boolean available, GatewayInfo.GatewayType gatewayType) {
    }

    public void launchPurchaseFlow(Activity activity, String sku, String payload) {
        // The activity is its own PurchaseListener, so the result lands in the subclass's
        // onPurchaseFinished.
        billingHelper.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST, this, payload);
    }

    public void consumePurchase(Purchase purchase) {
        billingHelper.consume(purchase);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the helper does not claim, or any result once the helper is gone, reach the
        // normal handler.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingHelper != null)
            billingHelper.dispose();
        // Nulling the field makes later onActivityResult calls go straight to super.
        billingHelper = null;
    }
}
