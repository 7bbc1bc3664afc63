/*
 * Holds static lookup tables used across the app: string-resource arrays that give the tab titles
 * for each screen, per-media section counts, a palette of color resources for random picks, and
 * two URL checks. The URL checks decide which links the app handles itself, and openLink in
 * AppUtils relies on them to choose between WebActivity and an ACTION_VIEW intent.
 */
package com.welmenex.irib;

import java.util.Random;

/**
 * @package com.welmenex.irib
 */
public final class SectionConfig
{
    public static final String[] mediaTypes = {"tv", "radio", "webcam", "provider"};
    public static int[] sectionsCategoriesGenres = new int[]{R.string.market_section_home, R.string.market_section_categories, R.string.market_section_genres};
    public static int[] sectionsCategoriesNews = new int[]{R.string.market_section_home, R.string.market_section_categories, R.string.market_section_news};
    public static int[] profileSections = new int[]{R.string.profile_section_info, R.string.profile_section_purchases, R.string.profile_section_subscriptions, R.string.profile_section_favorites};
    /**
     * This is an alias, not a copy: both names point to the same array, so changing an element
     * through one shows through the other.
     */
    public static int[] PROFILE_TAB_TITLES = profileSections;
    public static int[] providerSections = new int[]{R.string.provider_section_categories, R.string.provider_section_products};
    public static int[] productSections = new int[]{R.string.product_section_desc, R.string.product_section_cast, R.string.product_section_related, R.string.product_section_review};
    public static int[] productPackSections = new int[]{R.string.product_section_desc, R.string.product_section_cast, R.string.product_section_pack_products, R.string.product_section_review};
    public static int[] personSections = new int[]{R.string.person_section_bio, R.string.person_section_gallery, R.string.person_section_activities};
    public static int[] tvSections = new int[]{R.string.tv_section_sarasari, R.string.tv_section_international, R.string.tv_section_ostani};
    public static int[] radioSections = new int[]{R.string.radio_section_sarasari, R.string.radio_section_international, R.string.radio_section_ostani};
    public static int[] webcamSections = new int[]{R.string.webcam_section_relegious};
    /**
     * Counts are taken from the array lengths when the class loads, giving 3, 3 and 1 in the order
     * tv, radio, webcam. Changing those arrays later does not update these numbers.
     */
    public static int[] sectionCounts = new int[]{tvSections.length, radioSections.length, webcamSections.length};
    public static int[] epgDayLabels = new int[]{R.string.channel_epg_yesterday, R.string.channel_epg_today, R.string.channel_epg_tomorrow};
    /**
     * The palette holds 19 color resource ids in hue order, all at shade 800.
     */
    public static int[] colorPalette = new int[]
            {
                    R.color.md_red800,
                    R.color.md_pink800,
                    R.color.md_purple800,
                    R.color.md_deeppurple800,
                    R.color.md_indigo800,
                    R.color.md_blue800,
                    R.color.md_lightblue800,
                    R.color.md_cyan800,
                    R.color.md_teal800,
                    R.color.md_green800,
                    R.color.md_lightgreen800,
                    R.color.md_lime800,
                    R.color.md_yellow800,
                    R.color.md_amber800,
                    R.color.md_orange800,
                    R.color.md_deeporange800,
                    R.color.md_brown800,
                    R.color.md_grey800,
                    R.color.md_bluegrey800,
            };

    public static int randomColor(Random random)
    {
        // nextInt(19) gives an index from 0 to 18, so every color is equally likely. The result is
        // a resource id and must be resolved through Resources before it can be used as a color.
        return colorPalette[random.nextInt(colorPalette.length)];
    }

    public static boolean isInternalUrl(String url)
    {
        return url.startsWith("http://mediaapp.example") || url.startsWith("mediaapp");
    }

    public static boolean isWebUrl(String url)
    {
        boolean isInternal = isInternalUrl(url);
        boolean isWebUrl = url.contains("/web");
        // Both flags are already computed, so the non-short-circuit & returns the same result as
        // &&.
        return isWebUrl & isInternal;
    }
}
