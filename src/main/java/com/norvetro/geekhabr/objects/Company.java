/*
 * Serializable record of eleven public string fields and no methods; values are assigned and read
 * directly.
 */
package com.norvetro.geekhabr.objects;

public class Company extends BaseObject {
    public String icone;
    public String name;
    public String fans;
    public String deck;
    public String post;
    public String id;
    public String posts;
    public String index;
    public String url;
    public String page_url;
    public String value;
}
