/*
 * Serializable container for a post's comment list, a DoomPadding list and two boolean options,
 * check_tracker and check_mail.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import com.core.geekhabr.norvetro.geekhabrcore.classes.DoomPadding;

import java.util.ArrayList;

public class PostComment extends BaseObject {
    public boolean check_tracker;
    public boolean check_mail;
    public ArrayList<DoomPadding> doom;
    public ArrayList<PostCommentItem> comments;
}
