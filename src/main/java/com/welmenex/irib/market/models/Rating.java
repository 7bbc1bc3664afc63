/*
 * Reads an average and a count from JSON.
 */
package com.welmenex.irib.market.models;

import org.json.JSONObject;

/**
 * A product's overall rating; a new one, or one read from an empty object, is 0 from 0 ratings.
 */
public class Rating {
    public float average;
    public int count;

    public void fromJson(JSONObject json) {
        // Both fall back to 0 when missing; the double average is narrowed to float.
        average = (float) json.optDouble("average", 0);
        count = json.optInt("count");
    }
}
