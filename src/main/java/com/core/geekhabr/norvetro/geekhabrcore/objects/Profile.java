/*
 * Holds a user's page data as strings and hands the heavier parsing to PageParser. The counter
 * getters return "0" for null or empty values. getContentList and getDefinationList each build a
 * new PageParser on every call and parse the stored content and definations strings, so repeated
 * calls parse again.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import android.text.TextUtils;

import com.core.geekhabr.norvetro.geekhabrcore.parser.PageParser;

import java.util.ArrayList;
import java.util.List;

public class Profile extends BaseObject {
    public String id;
    public String name;
    public String login;
    public String specialization;
    public String karma;
    public String rating;
    public String subscribers;
    public String avatar;

    public String tab_menu;
    public String content;
    public String definations;

    public String user_login;
    public String user_status;
    public String page_url;
    public String value;

    public String company_id;

    public Profile() {

    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so an unset karma still shows as "0";
     * rating and subscribers below follow the same rule.
     */
    public String getKarma() {
        return (TextUtils.isEmpty(karma)) ? "0" : karma;
    }

    public String getRating() {
        return (TextUtils.isEmpty(rating)) ? "0" : rating;
    }

    public String getSubscribers() {
        return (TextUtils.isEmpty(subscribers)) ? "0" : subscribers;
    }

    /**
     * Parses the content string with an empty second argument on every call; the result is not
     * cached.
     */
    public ArrayList<BaseProfileItem> getContentList() {
        PageParser parser = new PageParser();
        return parser.getProfileList(content, "");
    }

    /**
     * Parses the definations field into Defination entries again on each call.
     */
    public List<Defination> getDefinationList() {
        PageParser parser = new PageParser();
        return parser.getDefinations(definations);
    }
}
