/*
 * Serializable list of Post objects together with its page count.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import java.util.ArrayList;

public class SavePost extends BaseObject {

    public ArrayList<Post> list;
    public int page_count;
}
