/*
 * Serializable holder for a list of Post entries and an int page count.
 */
package com.norvetro.geekhabr.objects;

import java.util.ArrayList;

public class SavePost extends BaseObject{
    public int page_count ;
    public ArrayList<Post> list;
}
