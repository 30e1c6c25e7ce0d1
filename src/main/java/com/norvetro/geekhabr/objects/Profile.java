/*
 * Serializable profile record whose raw HTML fields, content and definations, are turned into
 * lists on demand. Both getters build a new geekhabr PageParser and parse again on every call.
 * Nothing is cached, so each repeated call repeats the whole parse.
 */
package com.norvetro.geekhabr.objects;

import com.norvetro.geekhabr.classes.PageParser;

import java.util.ArrayList;
import java.util.List;

public class Profile extends BaseObject {
    public String avatar;
    public String name;
    public String rating;
    public String specialization;
    public String subscribers;
    public String company_id;
    public String page_url;
    public String user_login;
    public String user_status;
    public String tab_menu;
    public String id;
    public String value;
    public String karma;
    public String content;
    public String definations;
    public String login;

    public ArrayList<ProfileItem> getContentList(){
        PageParser parser = new PageParser();
        return parser.getProfileList(content, "");
    }

    public List<Defination> getDefinationList(){
        PageParser parser = new PageParser();
        return parser.getDefinations(definations);
    }

}
