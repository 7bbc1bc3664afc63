/*
 * Plain holder for one product's server fields, with separate En and Usd variants of title,
 * description and price.
 */
package com.welmenex.irib.billing.util;

/**
 * One product a gateway sells, as the server lists it (request 30).
 */
public class SkuDetails {
    public String sku;
    public String title;
    public String titleEn;
    public String desc;
    public String descEn;
    public String price;
    public String priceEn;
    public String priceUsd;
}
