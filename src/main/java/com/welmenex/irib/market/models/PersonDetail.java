package com.welmenex.irib.market.models;

import android.content.Context;

import org.json.JSONObject;

public final class PersonDetail extends Person {
    public String birthplace;
    public String nationality;
    public String biography;
    public boolean liked;
    public String age;

    @Override
    public final void fromJson(Context context, JSONObject json) {
        // Runs first because it sets birthday, which the age check below reads.
        super.fromJson(context, json);

        birthplace = json.optString("birthplace");
        nationality = json.optString("nationality");
        biography = json.optString("biography");
        liked = json.optBoolean("liked");

        // Only a birthday starting with "19" gets an age. For example, "1980-05-01" gives 2017 -
        // 1980 = 37. Anything else gives "-".
        if(birthday.startsWith("19") && birthday.length() >= 4) {
            try {
                int year = Integer.valueOf(birthday.substring(0, 4));
                age = String.valueOf(2017 - year);
                return;
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        age = "-";
    }
}
