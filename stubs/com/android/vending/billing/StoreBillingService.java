// Stand-in for an app store's in-app billing service (the store app's bound service that in-app billing connects to): in-process, answers "not purchased".
package com.android.vending.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One service per store, named by the caller. It records each request it gets. Nothing is paid: a
 * purchase answers USER_CANCELED unless a test's own setPaid call marks the sku paid; a paid
 * purchase stays owned until it is consumed.
 */
public final class StoreBillingService {

    public static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;

    private static final Map<String, StoreBillingService> stores = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> owned = new LinkedHashMap<>(); // purchase token -> purchase data
    public final List<String> requests = new ArrayList<>();
    private int lastOrder;

    public static synchronized StoreBillingService connect(String store) {
        StoreBillingService service = stores.get(store);
        if (service == null) {
            service = new StoreBillingService();
            stores.put(store, service);
        }
        return service;
    }

    /** Only a test's own call may mark a sku paid. */
    public static void setPaid(String store, String sku, boolean paid) {
        StoreBillingService service = connect(store);
        synchronized (service) {
            if (paid)
                service.paid.add(sku);
            else
                service.paid.remove(sku);
        }
    }

    public synchronized int isBillingSupported(String packageName, String type) {
        // Answers OK for every package and type, while the Play billing service answers according
        // to the API version and item type.
        requests.add("isBillingSupported " + packageName + " " + type);
        return OK;
    }

    /** The store's purchase screen, answered at once: the result extras of that screen. */
    public synchronized Intent buy(String packageName, String sku, String type, String developerPayload) {
        requests.add("buy " + packageName + " " + sku + " " + type + " " + developerPayload);
        Intent result = new Intent();
        // No check for an sku already owned: buying a paid sku again gives a new order token,
        // where Play billing answers ITEM_ALREADY_OWNED.
        if (!paid.contains(sku))
            return result.putExtra("RESPONSE_CODE", USER_CANCELED);
        String token = "order-" + (++lastOrder);
        String data;
        try {
            data = new JSONObject().put("packageName", packageName).put("productId", sku).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, data);
        return result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", ""); // the stand-in holds no signing key
    }

    public synchronized int consume(String packageName, String purchaseToken) {
        requests.add("consume " + packageName + " " + purchaseToken);
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
