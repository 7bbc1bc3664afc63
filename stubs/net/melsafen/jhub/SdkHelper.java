// Stand-in for the billing SDK's device-info helper (net.melsafen.jhub.SdkHelper).
package net.melsafen.jhub;

public final class SdkHelper {

    /** How often the phone and SIM details were asked to be read again. */
    public static int refreshes;

    public static void refresh() {
        refreshes++;
    }
}
