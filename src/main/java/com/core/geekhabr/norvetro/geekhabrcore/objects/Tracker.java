/*
 * Serializable tracker row with title, date, type, url, author and comment counts as strings, plus
 * a check boolean that starts false.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class Tracker extends BaseObject {
    public String checkbox;
    public String title;
    public String date;
    public String type;
    public String url;
    public String author_url;
    public String author;
    public String comment_count;
    public String comment_count_new;
    public boolean check;

    public Tracker() {

    }

}
