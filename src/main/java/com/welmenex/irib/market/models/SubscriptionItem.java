/*
 * Reads one subscription from snake_case JSON keys into camelCase fields.
 */
package com.welmenex.irib.market.models;

import org.json.JSONObject;

/**
 * One of the user's subscriptions; providerId 0 is the full subscription.
 */
public class SubscriptionItem {
    public int providerId;
    public String name;
    public String startDate;
    public String endDate;
    public String avatarUrl;

    public void parse(JSONObject json) {
        // A missing provider_id also reads as 0, the same value as the full subscription.
        providerId = json.optInt("provider_id");
        name = json.optString("name");
        startDate = json.optString("start_date");
        endDate = json.optString("end_date");
        avatarUrl = json.optString("avatar");
    }
}
