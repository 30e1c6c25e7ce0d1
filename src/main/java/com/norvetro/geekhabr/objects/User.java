/*
 * Serializable record of eleven public string fields with no methods, assigned and read directly.
 */
package com.norvetro.geekhabr.objects;

public class User extends BaseObject {
    public String page_url;
    public String url;
    public String name;
    public String nickname;
    public String rating;
    public String avatar;
    public String lifetime;
    public String karma;
    public String value;
    public String id;
    public String votes;
}
