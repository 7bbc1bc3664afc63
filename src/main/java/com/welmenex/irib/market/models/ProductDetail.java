/*
 * Full product record built on Product.fromJson. After the base fields, fromJson reads the detail
 * fields and then the "files" array into files and its downloadable subset. When
 * AppConfig.groupFilesBySubject is set, it reads the same array again as subjects, and each
 * subject adds its downloadable files to downloadableFiles. Tags and genres come last.
 * hasDownloadable reports whether downloadableFiles holds anything.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ir.privavik.AppConfig;

public final class ProductDetail extends Product {
    public int userId = 0;
    String userCategoryId;
    public String description;
    String shortText;
    public String text;
    public String categoryId;
    public int oldPrice;
    public String provider;
    public int providerId;
    public String image;
    public String subtitle;
    public String title;
    String countryId;
    public boolean owns;
    public boolean isPack;
    public boolean fullChannel, hasChannelProduct;
    public int visitCount;
    public int length;
    /**
     * fromJson replaces this value and stores "" when the key is missing.
     */
    public String year = "1397";
    public String teaser;
    /**
     * Starts empty, while downloadableFiles stays null until a "files" array is read.
     */
    public List<MediaFile> files = new ArrayList<>();
    public List<MediaFile> downloadableFiles;
    public List<Subject> subjects;
    public boolean flagW;
    public boolean flagX;
    public ArrayList<ProductTag> tags;
    public ArrayList<ProductTag> genres;

    public ProductDetail() {
    }

    public ProductDetail(int id) {
        super(id);
    }

    /**
     * Each array item is a subject with a "subject" title and a "data" array of files, and only
     * subjects with a non-empty title are kept. This relies on downloadableFiles being set, which
     * holds because it is only called with the "files" array after fromJson has parsed that array.
     */
    private void parseSubjects(JSONArray items) {
        if(items == null) {
            return;
        }

        List<Subject> subjects = new ArrayList<>();
        for(int i = 0; i < items.length(); i++) {
            Subject subject = new Subject();
            JSONObject item = items.optJSONObject(i);
            if(item == null) {
                continue;
            }

            subject.title = item.optString("subject");
            subject.parseFiles(item.optJSONArray("data"));

            if(subject.title.length() > 0) {
                subjects.add(subject);
                downloadableFiles.addAll(subject.downloadableFiles);
            }
        }

        this.subjects = subjects;
    }

    /**
     * When items is null, tags keeps its previous value. Otherwise each key becomes the tag id and
     * its value becomes the name.
     */
    private void parseTags(JSONObject items) {
        ArrayList<ProductTag> outList = new ArrayList<>();
        if(items == null) return;

        Iterator<String> i = items.keys();
        while(i.hasNext()) {
            String id = i.next();
            String name = items.optString(id);
            outList.add(new ProductTag(id, name));
        }

        tags = outList;
    }

    /**
     * Works the same way as parseTags, but for genres.
     */
    private void parseGenres(JSONObject items) {
        ArrayList<ProductTag> outList = new ArrayList<>();
        if(items == null) return;

        Iterator<String> i = items.keys();
        while(i.hasNext()) {
            String id = i.next();
            String name = items.optString(id);
            outList.add(new ProductTag(id, name));
        }

        genres = outList;
    }

    @Override
    public final void fromJson(Context context, JSONObject json) {
        super.fromJson(context, json);
        // title mirrors the product name read by Product.readJson.
        title = name;
        userId = json.optInt("user_id");
        userCategoryId = json.optString("user_cat_id");
        shortText = json.optString("shorttext");
        text = json.optString("text");
        categoryId = json.optString("category_id");
        oldPrice = json.optInt("oldprice");
        year = json.optString("year");
        provider = json.optString("provider");
        providerId = json.optInt("provider_id");
        image = json.optString("image");
        subtitle = json.optString("subtitle");
        owns = json.optBoolean("owns");
        isPack = json.optBoolean("is_pack");
        visitCount = json.optInt("visit");
        length = json.optInt("length");
        countryId = json.optString("country_id");
        teaser = json.optString("teaser");

        // When the key is absent, files and downloadableFiles keep their earlier values.
        JSONArray filesJson = json.optJSONArray("files");
        if (filesJson != null) {
            List<MediaFile> files = new ArrayList<>();
            List<MediaFile> downloadableFiles = new ArrayList<>();
            for (int i = 0; i < filesJson.length(); i++) {
                MediaFile file = new MediaFile();
                JSONObject item = filesJson.optJSONObject(i);
                if (item != null) {
                    file.fromJson(item);

                    // optString gives "" for a missing "file", so entries without one are dropped.
                    // Downloadable entries go into both lists as the same objects.
                    if (file.file.length() > 0) {
                        files.add(file);

                        if (file.downloadable) {
                            downloadableFiles.add(file);
                        }
                    }
                }
            }

            this.files = files;
            this.downloadableFiles = downloadableFiles;
        }

        // Reads "files" again, so the items parsed here as subjects are the same items parsed
        // above as single files.
        if(AppConfig.groupFilesBySubject) {
            parseSubjects(json.optJSONArray("files"));
        }

        parseTags(json.optJSONObject("tags"));
        parseGenres(json.optJSONObject("genres"));
    }

    public final boolean hasDownloadable() {
        return downloadableFiles != null && downloadableFiles.size() > 0;
    }
}
