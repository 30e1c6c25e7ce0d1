/*
 * Serializable record of nine public strings and one boolean check flag, with no logic.
 */
package com.norvetro.geekhabr.objects;

public class Tracker extends BaseObject {
    public String url;
    public String title;
    public boolean check;
    public String author;
    public String checkbox;
    public String date;
    public String type;
    public String comment_count;
    public String comment_count_new;
    public String author_url;
}
