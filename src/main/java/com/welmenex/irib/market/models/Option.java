/*
 * Plain holder for an id, a value and a display label.
 */
package com.welmenex.irib.market.models;

public final class Option {
    public int id;
    public String value;
    public String label;
}
