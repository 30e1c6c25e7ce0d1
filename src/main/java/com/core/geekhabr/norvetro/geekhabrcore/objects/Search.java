/*
 * Search result with a url, title, type and int image. The TYPE_ constants hold Russian labels for
 * hub, post, user and company results.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class Search extends BaseObject {

    public static final String TYPE_HUB = "Хаб";
    public static final String TYPE_POST = "Пост";
    public static final String TYPE_USER = "Пользователь";
    public static final String TYPE_COMPANY = "Компания";

    public String url;
    public String title;
    public String type;
    public int image;

    public Search() {}

    public int getImage() {
        return image;
    }
}
