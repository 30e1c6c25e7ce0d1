/*
 * Serializable article record whose fields are mostly raw strings set by a parser. Beyond plain
 * storage it offers three helpers. getHubList parses an HTML fragment with Jsoup into UserHub link
 * entries, and setError maps an int flag to the error boolean. setDate rewrites a "yesterday"
 * (вчера) timestamp into an absolute dd.MM.yyyy form and keeps any other text as given.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PostContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Post extends BaseObject {
    public boolean error;
    public int _id;

    public String post_id;
    public String url;
    public String date;
    public String edit_url;
    public String image;
    public String tags;
    public String title;
    public String content;

    public String comments;
    public String comment_count;
    public String favorite_count;
    public String view_count;
    public String voting_mark;
    public String action;

    public String flow;
    public String flow_url;
    public String hubs;

    public String full_page;
    public String page_url;
    public String company;
    public String author;
    public String author_url;
    public String author_rating;

    public String flag;

    public List<PostContent> contents;

    public Post() {

    }

    /**
     * Parses the HTML passed in, not the content field, and returns one UserHub per
     * li.inline-list__item element in document order, or an empty list when none match.
     */
    public List<UserHub> getHubList(String content) {
        List<UserHub> list = new ArrayList<>();
        Document doc = Jsoup.parse(content);
        Elements items = doc.select("li.inline-list__item");
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                Element li = items.get(i);
                // Each list item is expected to hold an anchor; only the first one supplies both
                // the url and the title.
                Element link = li.select("a").first();
                UserHub hub = new UserHub();
                hub.url = link.attr("href");
                hub.title = link.text();
                list.add(hub);
            }
        }
        return list;
    }

    public boolean isError() {
        return error;
    }

    /**
     * Only 1 marks the post as errored; any other value clears the flag.
     */
    public void setError(int error) {
        if (error == 1) {
            this.error = true;
        } else {
            this.error = false;
        }
    }

    /**
     * Stores the input unchanged first, so text without вчера stays exactly as given.
     */
    public void setDate(String old_date) {
        date = old_date;
        Calendar c = Calendar.getInstance();
        if (old_date.contains("вчера")) {
            // Moves the current date back one day; lenient Calendar rolls a DAY_OF_YEAR of zero
            // into the last day of the previous year.
            c.set(Calendar.DAY_OF_YEAR, c.get(Calendar.DAY_OF_YEAR) - 1);
            // Expects the form "вчера в HH:mm". Removing the prefix leaves, for example, "14:05",
            // which splits into hour 14 and minute 5.
            String time = old_date.replace("вчера в ", "");
            String[] time_list = time.split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time_list[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(time_list[1]));
            // Gives the day before today with the parsed hour and minute, shaped like "dd.MM.yyyy
            // в 14:05"; seconds keep the current clock value but are not printed.
            date = new SimpleDateFormat("dd.MM.yyyy в HH:mm").format(c.getTime());

        } else if (old_date.contains("сегодня")) {

        }
    }

    public String getDate() {
        return date;
    }

}
