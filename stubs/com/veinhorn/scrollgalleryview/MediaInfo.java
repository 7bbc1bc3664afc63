// Stand-in for ScrollGalleryView's MediaInfo: one gallery item and its loader.
package com.veinhorn.scrollgalleryview;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class MediaInfo {
    public MediaLoader mLoader;
}
