/*
 * Extends Person with birthplace, nationality, biography, the liked flag and an age text derived
 * from the inherited birthday.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import java.util.Calendar;

import org.json.JSONObject;

public final class PersonDetail extends Person {
    public String birthplace;
    public String nationality;
    public String biography;
    public boolean liked;
    public String age;

    @Override
    public final void fromJson(Context context, JSONObject json) {
        // Runs first so that birthday is set. optString returns "" rather than null for a missing
        // key, so the checks below never see null.
        super.fromJson(context, json);

        birthplace = json.optString("birthplace");
        nationality = json.optString("nationality");
        biography = json.optString("biography");
        liked = json.optBoolean("liked");

        // Only a birthday starting with "19" or "20" gets an age, counted to this year. For example,
        // "1980-05-01" gives 2026 - 1980 = 46 in 2026. Anything else gives "-".
        if((birthday.startsWith("19") || birthday.startsWith("20")) && birthday.length() >= 4) {
            try {
                // Text such as "19ab" fails here, is caught, and falls through to "-".
                int year = Integer.valueOf(birthday.substring(0, 4));
                age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
                return;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        age = "-";
    }
}
