/*
 * Reads a provider's profile and subscription state from JSON.
 */
package com.welmenex.irib.market.models;

import org.json.JSONObject;

/**
 * A content provider and the user's subscription to it.
 */
public class Provider {
    public int id;
    public String name;
    public String avatar;
    public String header;
    public boolean subscribed;
    public boolean subscriptionUnavailable;
    /**
     * Empty when the user has no subscription.
     */
    public String expireDate;

    public void parseJson(JSONObject json) {
        // Missing keys become 0, empty text or false, so a partial object leaves the provider
        // unsubscribed with an empty expireDate.
        id = json.optInt("id");
        name = json.optString("name");
        avatar = json.optString("avatar");
        header = json.optString("header");
        subscribed = json.optBoolean("subscribed");
        subscriptionUnavailable = json.optBoolean("subscriptionUnavailable");
        expireDate = json.optString("expireDate");
    }
}
