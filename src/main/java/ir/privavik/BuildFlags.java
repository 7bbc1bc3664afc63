package ir.privavik;

public final class BuildFlags {

    /**
     * Vendor flags need an exact match, while the boshraa ones match by prefix, so "filmaa2" would
     * still set isFilmaa.
     */
    public static final boolean
            isEnabled = true,
            isCafeBazaar = "vendor".equals("cafebazaar"),
            isGooglePlay = "vendor".equals("googleplay"),
            isJhub = "vendor".equals("jhub"),
            isIranApps = "vendor".equals("iranapps"),
            isMci = "vendor".equals("mci"),
            isTci = "vendor".equals("tci"),
            isMyket = "vendor".equals("myket"),
            isLocal = "vendor".equals("local"),
            isFilmaa = "boshraaVendor".startsWith("filmaa"),
            isAmoozaa = "boshraaVendor".startsWith("amoozaa"),
            isBoshraa = "boshraaVendor".startsWith("boshraa"),
            isSimaa = "boshraaVendor".startsWith("simaa"),
            isVisor = "boshraaVendor".startsWith("visor"),
            isCinamakhaneh = "boshraaVendor".startsWith("cinamakhaneh"),
            isBazaar = isCafeBazaar,
            isDirect = "vendor".equals("direct");

    /**
     * Features of this build: the bottom bar has the categories tab, products link to their
     * providers, prices are shown in coins and the credit is shown; subjects are not a feature of
     * their own, and the player resumes by stream link.
     */
    public static final boolean
            hasCatsTab = true,
            providersEnabled = true,
            subjectsEnabled = false,
            isStandardCurrency = false,
            hideCredit = false,
            resumeByProductId = false;

    /**
     * Google Play, MCI, TCI and local builds do not count as a store.
     */
    public static final boolean isStore = isCafeBazaar || isJhub || isIranApps || isMyket;

}
