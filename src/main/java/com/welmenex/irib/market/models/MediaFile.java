/*
 * Describes one playable media file read from a JSON object, with resource tables for showing its
 * quality. fromJson fills the fields and then calls parseStartTime, which turns the "startfrom"
 * text into milliseconds stored in durationMs.
 */
package com.welmenex.irib.market.models;

import com.welmenex.irib.R;

import org.json.JSONObject;

public final class MediaFile {
    public String file;
    public String downloadUrl;
    public int quality;
    public String size;
    public String title;

    public long durationMs;

    int lang;
    String startFrom;
    boolean downloadable;

    /**
     * Seven label resources, indexed by quality. fromJson stores the JSON quality plus one.
     */
    public static final int[] qualityLabels = {
            R.string.quality_adaptive,
            R.string.quality_verylow,
            R.string.quality_low,
            R.string.quality_normal,
            R.string.quality_high,
            R.string.quality_veryhigh,
            R.string.quality_ultra
    };

    /**
     * Indexed the same way as qualityLabels. Indices 0 and 1 share one drawable.
     */
    public static final int[] bitrateIcons = {
            R.drawable.video_bitrate_64,
            R.drawable.video_bitrate_64,
            R.drawable.video_bitrate_128,
            R.drawable.video_bitrate_192,
            R.drawable.video_bitrate_256,
            R.drawable.video_bitrate_512,
            R.drawable.video_bitrate_1024,
    };

    /**
     * Reads startFrom as "s", "m:s" or "h:m:s". For example, "1:02:03" gives (3600 + 120 + 3) *
     * 1000 = 3723000. An empty value leaves durationMs as it was, and more than three parts sets
     * it to 0.
     */
    private void parseStartTime() {
        if(startFrom.length() <= 0) {
            return;
        }

        String[] parts = startFrom.split(":");
        if(parts.length < 1 || parts.length > 3) {
            durationMs = 0;
            return;
        }

        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        // If a part is not a number, that part and the ones after it stay 0, and the sum uses the
        // parts that parsed before it.
        try {
            switch (parts.length) {
                case 3:
                    hours = Integer.parseInt(parts[0]);
                    minutes = Integer.parseInt(parts[1]);
                    seconds = Integer.parseInt(parts[2]);
                    break;
                case 2:
                    minutes = Integer.parseInt(parts[0]);
                    seconds = Integer.parseInt(parts[1]);
                    break;
                case 1:
                    seconds = Integer.parseInt(parts[0]);
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        durationMs = (hours * 3600 + minutes * 60 + seconds) * 1000;
    }

    public final void fromJson(JSONObject json) {
        file = json.optString("file");
        lang = json.optInt("lang");
        // A missing quality reads as 0, so it is stored as 1.
        quality = json.optInt("quality") + 1;
        downloadable = json.optBoolean("downloadable");
        downloadUrl = json.optString("download");
        size = json.optString("size");
        title = json.optString("title");
        startFrom = json.optString("startfrom");

        parseStartTime();
    }
}
