/*
 * Plain menu entry with an int id, an int site, a url, titles and a base_url; it is not
 * Serializable.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class GeekMenuItem {

    public int id;
    public int site;
    public String url;
    public String title;
    public String subTitle;
    public String base_url;
}
