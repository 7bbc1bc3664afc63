/*
 * Holds one comment's fields; CommentAdapter hides the stars when rate is 0 or less.
 */
package com.welmenex.irib.market.models;

/**
 * One user comment on a product; ProductCommentsFragment fills it from a "comments" item.
 */
public class ProductComment {
    public int id;
    public String name;
    public int rate;
    public int obtainedRate;
    public String obtainedRateText;
    public String text;
    public String time;
}
