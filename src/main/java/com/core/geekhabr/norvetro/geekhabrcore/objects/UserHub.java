/*
 * Serializable hub link with a title and url, as built by Post.getHubList.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class UserHub extends BaseObject {
    public String title;
    public String url;
}
