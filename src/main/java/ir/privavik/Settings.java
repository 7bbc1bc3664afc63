/*
 * One mutable global setting; because adsDisabled starts false, ads are on until code sets it.
 */
package ir.privavik;

/**
 * Settings that may change while the app runs.
 */
public final class Settings {

    public static boolean adsDisabled = false;

}
