/*
 * Serializable user record whose profile values, including rating, karma, votes and lifetime, are
 * all raw strings that the no-argument constructor leaves null.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class User extends BaseObject {

    public String id;
    public String name;
    public String value;
    public String avatar;
    public String nickname;
    public String votes;
    public String url;
    public String page_url;
    public String rating;
    public String karma;
    public String lifetime;

    public User() {

    }

}
