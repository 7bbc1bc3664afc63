/*
 * Compile-time constants switching in-app billing and gifts on; both are true.
 */
package ir.privavik;

/**
 * Options the web purchase page is told about.
 */
public final class Config {

    public static final boolean
            iabEnabled = true,
            giftEnabled = true;

}
