/*
 * Holds a purchase result read from JSON. Missing keys give "" or 0.
 */
package com.welmenex.irib.market.models;

import org.json.JSONObject;

public final class PurchaseStatus {
    public String sku;
    public int payload;
    String token;
    int finalStatus;
    int creditBought;
    int giftCredit;
    int newCreditAmount;

    public final void fromJson(JSONObject json) {
        sku = json.optString("sku");
        payload = json.optInt("payload");
        token = json.optString("token");
        finalStatus = json.optInt("finalStatus");
        // This field reads the JSON key spelled "creditBuyed".
        creditBought = json.optInt("creditBuyed");
        giftCredit = json.optInt("giftCredit");
        newCreditAmount = json.optInt("newCreditAmount");
    }
}
