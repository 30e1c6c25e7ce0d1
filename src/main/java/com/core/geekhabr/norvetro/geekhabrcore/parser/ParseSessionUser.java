/*
 * Reads the logged-in user's nickname and profile link from the navbar dropdown of a parsed Jsoup
 * page into a LoginedUserData. setUserData builds a new object on every call, and its fields keep
 * their defaults when an expected element is missing.
 */
package com.core.geekhabr.norvetro.geekhabrcore.parser;

import com.core.geekhabr.norvetro.geekhabrcore.objects.LoginedUserData;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ParseSessionUser {

    public ParseSessionUser() {
    }

    public LoginedUserData setUserData(Document doc) {

        LoginedUserData item = new LoginedUserData();

        // user dropdown in the right section of the main navbar
        Element user_nav = doc.select("div.main-navbar")
                .select("div.main-navbar__section_right")
                .select("div.dropdown").first();

        if (user_nav != null) {

            Element section = user_nav.select("div.dropdown-container").first();
            // Without the dropdown container there is no user info section, so the empty item is
            // returned.
            if (section == null)
                return item;

            Element node = user_nav.select("button.btn > img").first();

            Element user_info = section.select("a.dropdown__user-info").first();

            if (user_info != null) {
                node = user_info.select("span.user-info__nickname").first();
                if (node != null)
                item.user_name = node.text();

                // Jsoup's attr gives an empty string when href is absent, so user_url is never
                // null here.
                item.user_url = user_info.attr("href");
            }

        }
        return item;
    }

    private String prepareImageUrl(String url) {

        if (url.indexOf("https:") < 0) {
            if (url != null && url.length() >= 5 && ! url.substring(0, 5).equals("http:"))
                url = "http:" + url;
        }
    return  url;
    }
}
