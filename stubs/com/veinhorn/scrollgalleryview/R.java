// Stand-in for ScrollGalleryView's own resource ids.
package com.veinhorn.scrollgalleryview;

public final class R {
    public static final class id {
        /** Outside the app's (0x7f...) and the platform's (0x01...) id ranges. */
        public static final int viewPager = 0x0f000001;
    }
}
