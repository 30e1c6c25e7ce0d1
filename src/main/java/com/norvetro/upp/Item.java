/*
 * String constants naming PageItem types. getItemList and getItem compare match types against
 * them, and QUOTE equals its own tag name.
 */
package com.norvetro.upp;

public class Item {
    /**
     * IGNORE is not among the default selectors; a selector registered with it is consumed and
     * emits nothing.
     */
    public static final String IGNORE = "ignore";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String TEXT = "text";
    public static final String CODE = "code";
    public static final String UL = "ul";
    public static final String OL = "ol";
    public static final String TABLE = "table";
    public static final String SCRIPT = "script";
    public static final String HEADER ="header";
    public static final String FORM ="form";
    public static final String FOOTER ="footer";
    public static final String QUOTE = "blockquote";
}
