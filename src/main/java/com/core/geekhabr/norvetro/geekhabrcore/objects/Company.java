/*
 * Serializable holder of a company's listing data. Every value, including counts such as fans and
 * posts, is kept as a raw string and set directly.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class Company extends BaseObject {
    public String index;
    public String id;
    public String value;
    public String name;
    public String url;
    public String page_url;
    public String icone;
    public String post;
    public String deck;
    public String fans;
    public String posts;
}
