/*
 * Serializable record for one entry: identifying strings, an int padding and two boolean flags.
 */
package com.norvetro.geekhabr.objects;

import com.norvetro.upp.PageItem;

import java.util.List;

public class PostCommentItem extends BaseObject {
    public String message_body;
    public String parent;
    public String id;
    public String date;
    public String value;
    public String score;
    public String avatar;
    public String url;
    public String userName;
    public String userUrl;
    public int padding;
    public boolean reply;
    public boolean baned;

    /**
     * The body split into the PageItem blocks that the upp PageParser produces.
     */
    public List<PageItem> message;

}
