/*
 * A titled group of media files. parseFiles keeps the entries that have a file and also puts the
 * downloadable ones into a second list.
 */
package com.welmenex.irib.market.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Subject {

    public String title;
    public List<MediaFile> files;
    List<MediaFile> downloadableFiles;

    final void parseFiles(JSONArray items) {
        // With a null array, files and downloadableFiles stay null.
        if(items == null) {
            return;
        }

        List<MediaFile> files = new ArrayList<>();
        List<MediaFile> downloadableFiles = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            MediaFile file = new MediaFile();
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }

            file.fromJson(item);
            // A missing "file" key reads as "", so such entries are dropped.
            if (file.file.length() > 0) {
                files.add(file);

                if (file.downloadable) {
                    downloadableFiles.add(file);
                }
            }
        }

        this.files = files;
        this.downloadableFiles = downloadableFiles;
    }
}
