// Stand-in for ScrollGalleryView's MediaInfo: one gallery item and its loader.
package com.veinhorn.scrollgalleryview;

public class b {
    public MediaLoader a;
}
