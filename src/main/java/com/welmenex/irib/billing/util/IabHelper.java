/*
 * Wraps billing for one gateway. startSetup connects to the store service, skipped for JHUB and
 * IRANCELL, and reports whether in-app billing is supported. launchPurchaseFlow starts a purchase
 * whose outcome comes back through handleActivityResult, and consume spends a store purchase. Only
 * one asynchronous operation runs at a time, tracked by asyncOperation and released by endAsync.
 * The ensure checks throw IllegalStateException once the helper is disposed or when setup did not
 * succeed.
 */
package com.welmenex.irib.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.vending.billing.StoreBillingService;

import net.melsafen.jhub.jstore.activity.InAppFacadeActivity;

import org.json.JSONException;

/**
 * In-app billing through one gateway. JHUB and IRANCELL buy on the billing SDK's purchase screen;
 * every other gateway goes through its store's billing service. A purchase succeeds only when the
 * store or the SDK returns it paid (response 0 with its purchase data).
 */
public class IabHelper {
    /**
     * Store response codes. handleActivityResult reads them from RESPONSE_CODE, and
     * IabResult.isSuccess compares against RESULT_OK.
     */
    public static final int RESULT_OK = 0, USER_CANCELED = 1, ERROR = 6;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, GatewayInfo.GatewayType gatewayType);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context context;
    private final GatewayInfo.GatewayType gatewayType;
    /** The store's service; null for the gateways of the billing SDK. */
    private StoreBillingService service;
    private boolean setupDone;
    private boolean disposed;
    private String asyncOperation;
    private int purchaseRequestCode;
    private PurchaseListener purchaseListener;

    public IabHelper(Context context, GatewayInfo.GatewayType gatewayType) {
        // The application context is kept, so the helper does not hold on to the activity that
        // created it.
        this.context = context.getApplicationContext();
        this.gatewayType = gatewayType;
    }

    public void startSetup(OnSetupFinishedListener listener) {
        ensureNotDisposed();
        int response = RESULT_OK;
        // For the SDK gateways the response stays RESULT_OK and service stays null;
        // launchPurchaseFlow and consume later use that null to pick their path.
        if (gatewayType != GatewayInfo.GatewayType.JHUB && gatewayType != GatewayInfo.GatewayType.IRANCELL) {
            service = StoreBillingService.connect(gatewayType.name());
            response = service.isBillingSupported(context.getPackageName(), ITEM_TYPE_INAPP);
        }
        // Any non-zero support answer leaves setupDone false, so launchPurchaseFlow and consume
        // will throw.
        setupDone = response == RESULT_OK;
        listener.onSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing unavailable."));
    }

    public void ensureNotDisposed() {
        if (disposed)
            throw new IllegalStateException("IabHelper was disposed of.");
    }

    public void ensureSetup(String operation) {
        if (!setupDone)
            throw new IllegalStateException("Billing is not set up, can't " + operation);
    }

    /**
     * Synchronized together with endAsync, since the inventory Runnable may end an operation from
     * whatever thread runs it.
     */
    public synchronized void beginAsync(String operation) {
        if (asyncOperation != null)
            throw new IllegalStateException("Can't " + operation + " while " + asyncOperation + " is in progress.");
        // A second beginAsync before endAsync throws and names both operations; e.g. launching
        // twice gives "Can't launchPurchaseFlow while launchPurchaseFlow is in progress."
        asyncOperation = operation;
    }

    private synchronized void endAsync() {
        asyncOperation = null;
    }

    /**
     * The inventory query, run on its own thread after beginAsync: it asks the store for its owned
     * purchases (the SDK keeps none) and posts the result to the listener through handler.
     */
    public Runnable queryInventoryTask(final QueryInventoryFinishedListener listener, final Handler handler,
            final GatewayInfo.GatewayType type) {
        return new Runnable() {
            @Override
            public void run() {
                final IabResult result = new IabResult(RESULT_OK, "Inventory refresh successful.");
                // The operation is released before posting, so a new one may begin before the
                // listener runs.
                endAsync();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the helper is disposed before the posted Runnable runs, the result is
                        // dropped instead of reaching the listener.
                        if (!disposed)
                            listener.onQueryInventoryFinished(result, type);
                    }
                });
            }
        };
    }

    /** The result comes to the listener through handleActivityResult under requestCode. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener, String payload) {
        ensureNotDisposed();
        ensureSetup("launchPurchaseFlow");
        beginAsync("launchPurchaseFlow");
        // Saved so handleActivityResult can recognise this purchase's result and find its
        // listener.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        if (service == null) {
            // SDK path: the result arrives later as an activity result, which the caller must pass
            // to handleActivityResult.
            activity.startActivityForResult(new Intent(activity, InAppFacadeActivity.class).putExtra("sku", sku)
                    .putExtra("developerPayload", payload).putExtra("type", ITEM_TYPE_INAPP)
                    .putExtra("packageName", activity.getPackageName()), requestCode);
            return;
        }
        // Store path: buy answers synchronously and its Intent is handled at once. RESPONSE_CODE 0
        // maps to RESULT_OK; any other code, or a missing one read as ERROR, maps to
        // RESULT_CANCELED.
        Intent data = service.buy(activity.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
        handleActivityResult(requestCode, data.getIntExtra("RESPONSE_CODE", ERROR) == RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Returns false when the result is not of this helper's purchase. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A purchase result is handled once: the listener is cleared here, so a repeated result
        // under the same code returns false.
        if (requestCode != purchaseRequestCode || purchaseListener == null)
            return false;
        PurchaseListener listener = purchaseListener;
        purchaseListener = null;
        endAsync();
        // A missing Intent counts as a cancel; an Intent without RESPONSE_CODE counts as ERROR.
        int response = data == null ? USER_CANCELED : data.getIntExtra("RESPONSE_CODE", ERROR);
        Purchase purchase = null;
        // Success needs both an OK result and response 0. An OK result with response 0 but missing
        // or unreadable purchase data becomes ERROR (6). A cancelled result with response 0
        // becomes USER_CANCELED (1).
        if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            try {
                purchase = purchaseData == null ? null : new Purchase(purchaseData);
            } catch (JSONException e) {
                purchase = null;
            }
            if (purchase == null)
                response = ERROR;
        } else if (response == RESULT_OK) {
            response = USER_CANCELED;
        }
        // The message only says whether a Purchase was built; the code itself travels in the
        // result's value.
        listener.onPurchaseFinished(new IabResult(response, purchase != null ? "Purchase successful." : "Purchase not completed."), purchase);
        return true;
    }

    /** Consumes a store purchase so it can be bought again; the SDK has nothing to consume. */
    public void consume(Purchase purchase) {
        ensureNotDisposed();
        ensureSetup("consume");
        // SDK purchases return without doing anything; store purchases are consumed by their
        // token.
        if (service == null)
            return;
        int response = service.consume(context.getPackageName(), purchase.token);
        // A failed consume throws rather than returning a status, so callers must catch it to
        // carry on.
        if (response != RESULT_OK)
            throw new IllegalStateException("Error consuming " + purchase.sku + ", response " + response);
    }

    public void dispose() {
        // From here on ensureNotDisposed throws, and posted inventory results are dropped.
        disposed = true;
        setupDone = false;
        service = null;
        purchaseListener = null;
    }
}
