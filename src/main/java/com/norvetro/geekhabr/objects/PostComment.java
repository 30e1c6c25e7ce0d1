/*
 * Serializable container with two boolean flags, a list of PostCommentItem entries and a list of
 * DoomPadding values.
 */
package com.norvetro.geekhabr.objects;

import com.norvetro.geekhabr.classes.DoomPadding;

import java.util.ArrayList;

public class PostComment extends BaseObject {
    public boolean check_tracker ;
    public boolean check_mail ;
    public ArrayList<PostCommentItem> comments ;
    public ArrayList<DoomPadding> doom;
}
