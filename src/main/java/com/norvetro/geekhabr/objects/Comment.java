/*
 * Serializable record of eleven public string fields with no logic; the fields are set and read
 * directly.
 */
package com.norvetro.geekhabr.objects;

public class Comment extends BaseObject {
    public String avatar;
    public String date;
    public String title;
    public String message;
    public String name;
    public String url;
    public String voting;
    public String id;
    public String page_url;
    public String action;
    public String count;
}
