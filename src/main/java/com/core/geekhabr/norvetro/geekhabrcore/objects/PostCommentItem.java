/*
 * Serializable record for one comment in a thread. It holds author, link, score and date strings,
 * an int padding and three boolean flags. The body is kept both as raw message_body text and as a
 * PostContent list.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PostContent;

import java.util.List;

public class PostCommentItem extends BaseObject {

    public String id;
    public String url;
    public int padding;
    public String userName;
    public String parent;
    public String userUrl;
    public String score;
    public String avatar;
    public String date;
    public boolean reply;
    public boolean baned;
    public boolean new_comment;
    public String value;

    public String message_body;
    public List<PostContent> message;
}
