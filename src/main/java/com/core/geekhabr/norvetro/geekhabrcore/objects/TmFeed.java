/*
 * Feed entry built from a JSON object, with its fields kept private behind getters and setters.
 * The JSON constructor copies url, title, site and the counters, and stores the raw time_published
 * text in date. getTime_published later parses that text and returns it reformatted. getBaseUrl
 * maps the site type to one of three fixed site roots, and the table name passed in is kept with
 * the fields.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class TmFeed extends BaseObject {
    private String title;
    private String type;
    private int rating_count;
    private int comments_count;
    private int reading_count;
    private int favorites_count;
    private int _ID;
    private String url;
    private Date time_published;
    private String date;
    private String base_url;
    private String table;

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    /**
     * Returns the raw time_published text; getTime_published gives the formatted form.
     */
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

    /**
     * optString and optInt do not throw for missing keys. Absent strings become "" and absent
     * numbers become 0, so a sparse object still yields an entry.
     */
    public TmFeed(JSONObject json, String table) {
        setUrl(json.optString("url"));
        setTitle(json.optString("title"));
        setType(json.optString("site"));
        setTable(table);
        // A score key that is missing or JSON null gives 0 explicitly; isNull is true in both
        // cases.
        if (!json.isNull("score")) {
            setRatingg_count(json.optInt("score"));
        } else {
            setRatingg_count(0);
        }
        // The raw text is kept here and is converted only when getTime_published is called.
        setDate(json.optString("time_published"));
        setComments_count(json.optInt("comments_count"));
        setReading_count(json.optInt("reading_count"));
        setFavorites_count(json.optInt("favorites_count"));
    }

    /**
     * type must be set first. After the no-argument constructor with no setType call, type.equals
     * throws NullPointerException.
     */
    public String getBaseUrl() {
        if (type.equals("habrahabr")) {
            return "https://habrahabr.ru";
        } else if (type.equals("geektimes")) {
            return "https://geektimes.ru";
        } else if (type.equals("megamozg")) {
            return "https://megamozg.ru";
        }
        // Any other site value, including the "" from a missing key, yields null.
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // Replaces the literal entity text &nbsp; with a plain space. title must be non-null,
        // which optString ensures in the JSON constructor.
        this.title = title.replaceAll("&nbsp;", " ");
    }

    /**
     * Converts the stored date on every call and stores the parsed Date in time_published; returns
     * "" when parsing fails.
     */
    public String getTime_published() {

        String raw_date = getDate();
        try {
            // Pattern Z takes an RFC 822 offset such as +0300. Text the pattern cannot parse,
            // including the "" from a missing key, ends in the catch and yields "".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            time_published = sdf.parse(raw_date);
            // Output uses the same "dd.MM.yyyy в HH:mm" shape as Post.setDate, in the device's
            // default time zone.
            sdf = new SimpleDateFormat("dd.MM.yyyy в HH:mm");
            return sdf.format(time_published);
        } catch (Exception e) {
            return "";
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
