/*
 * A single compile-time switch for the profile screen's second tab, set to true.
 */
package ir.privavik;

public final class FeatureFlags {

    /**
     * The profile's second tab lists the user's transactions rather than the purchased products.
     */
    public static final boolean useTransactionsTab = true;

}
