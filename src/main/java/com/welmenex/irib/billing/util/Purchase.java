/*
 * Parses a purchase's JSON data into its product id, payload and token, keeping the raw text as
 * receipt.
 */
package com.welmenex.irib.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store or the billing SDK returned it (INAPP_PURCHASE_DATA). The receipt sent
 * to the server is that data as returned; the token, when the store gives one, consumes it.
 */
public class Purchase {
    public String sku;
    public String payload;
    public String receipt;
    String token;

    /**
     * Package-private, so only the billing util package builds purchases. A missing productId
     * throws JSONException, which IabHelper turns into ERROR.
     */
    Purchase(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        sku = json.getString("productId");
        payload = json.optString("developerPayload");
        token = json.optString("purchaseToken");
        receipt = purchaseData;
    }
}
