/*
 * Feed entry built from a JSON object, with its site name mapped to a base address and its
 * timestamp reformatted for display. The JSON constructor copies url, title, site (stored as
 * type), score and three counts, plus the raw time_published string into date. getTime_published
 * parses that string only when asked and also keeps the parsed Date.
 */
package com.norvetro.geekhabr.objects;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TmFeed extends BaseObject {
    private String title;
    private String url;
    private String type;
    private String table;
    private Date time_published;
    private String date;
    private int _ID;
    private int comments_count;
    private int rating_count;
    private int reading_count;
    private int favorites_count;
    private String base_url;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int get_ID() {
        return _ID;
    }


    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getRating_count() {
        return rating_count;
    }

    public void setRatingg_count(int rating_count) {
        this.rating_count = rating_count;
    }

    public int getReading_count() {
        return reading_count;
    }

    public void setReading_count(int reading_count) {
        this.reading_count = reading_count;
    }

    public int getFavorites_count() {
        return favorites_count;
    }

    public void setFavorites_count(int favorites_count) {
        this.favorites_count = favorites_count;
    }

    public TmFeed() {

    }

    public TmFeed(JSONObject json,String table) {
        // optString gives an empty string and optInt gives 0 for absent keys, so missing fields
        // become blanks and zeros instead of exceptions.
        this.setUrl(json.optString("url"));
        this.setTitle(json.optString("title"));
        this.setType(json.optString("site"));
        this.setTable(table);

        // isNull is true both for a missing score and for a JSON null, and either case stores 0.
        if (!json.isNull("score")){
            this.setRatingg_count(json.optInt("score"));
        }else {
            this.setRatingg_count(0);
        }
        // Stored unparsed; only getTime_published interprets it.
        this.setDate(json.optString("time_published"));
        this.setComments_count(json.optInt("comments_count"));
        this.setReading_count(json.optInt("reading_count"));
        this.setFavorites_count(json.optInt("favorites_count"));
    }

    /**
     * Maps each of the three known site names to a fixed host root; any other type returns null.
     */
    public String getBaseUrl() {
        if (type.equals("habrahabr")) {
            return "https://habrahabr.ru";
        }
        if (type.equals("geektimes")) {
            return "https://geektimes.ru";
        }
        if (type.equals("megamozg")) {
            return "https://megamozg.ru";
        }
        return null;

    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Every literal &nbsp; entity becomes a plain space.
        this.title = title.replaceAll("&nbsp;", " ");
    }

    /**
     * Expects text shaped like yyyy-MM-dd'T'HH:mm:ss followed by an RFC 822 zone such as +0300. It
     * returns day.month, the word в, then hour:minute in the device's default time zone. Any
     * failure, including a null or empty date, returns an empty string.
     */
    public String getTime_published() {
        String res = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            // As a side effect this also stores the parsed Date in time_published.
            time_published = sdf.parse(getDate());
            sdf = new SimpleDateFormat("dd.MM в HH:mm");
            res = sdf.format(time_published);
        } catch (Exception e) {

        }
        return res;
    }

    public String getType() {
        return type;
    }

    public void setType(String site) {
        this.type = site;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
