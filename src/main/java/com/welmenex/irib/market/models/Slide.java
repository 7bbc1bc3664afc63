/*
 * Plain holder for a slide's link, colour and image fields.
 */
package com.welmenex.irib.market.models;

/**
 * One slide of the main slides pager: its background colour and image, and the link it opens.
 */
public class Slide {
    public String link;
    public int color;
    public String image;
}
