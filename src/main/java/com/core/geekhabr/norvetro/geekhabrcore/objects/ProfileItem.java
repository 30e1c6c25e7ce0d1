/*
 * Profile list entry holding a pair of title and content strings.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class ProfileItem extends BaseProfileItem {
    public String title;
    public String content;

}
