/*
 * Holds one payment method's title, description and gateway type.
 */
package com.welmenex.irib.billing.util;

/**
 * One payment method of the server's list (request 18). The server's "type" is read with
 * GatewayType.valueOf, so it must be one of the constant names.
 */
public class GatewayInfo {
    public String title;
    public String desc;
    public GatewayType type;

    public enum GatewayType {
        /**
         * For every store gateway, IabHelper.startSetup passes the constant's name to
         * StoreBillingService.connect.
         */
        BANK, TCI, GOOGLE, JHUB, IRANCELL, IRANAPPS, MYKET
    }
}
