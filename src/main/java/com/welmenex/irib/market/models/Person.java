/*
 * Fills a person's public fields from a JSON object. Missing keys become empty strings or 0.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;

import com.welmenex.irib.AppUtils;

public class Person {
    public int personId;
    public String nameEn;
    public String nameFa;
    public String photo;
    public String occupation;
    private int likes;
    public String likesText;
    public String birthday;

    public void fromJson(Context context, JSONObject json) {
        personId = json.optInt("person_id");
        nameFa = json.optString("name_fa");
        nameEn = json.optString("name_en");
        photo = json.optString("photo");
        likes = json.optInt("likes");
        // Digits are grouped with Locale.US before AppUtils.toLocalDigits runs, so 12345 likes
        // become "12,345" before the digits are converted.
        likesText = AppUtils.toLocalDigits(String.format(Locale.US, "%,d", likes));
        birthday = json.optString("birthday");
        occupation = json.optString("occupation");
    }
}
