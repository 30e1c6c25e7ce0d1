/*
 * Serializable holder for one comment entry: its public string fields plus a list of PostContent
 * items. Every field is set directly, with no checks or defaults.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PostContent;

import java.util.List;

public class Comment extends BaseObject {
    public String id;
    public String name;
    public String url;
    public String date;
    public String page_url;
    public String avatar;
    public String count;
    public String title;
    public String action;
    public List<PostContent> contents;
    public String message;
    public String voting;
}
