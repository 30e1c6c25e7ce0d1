/*
 * Serializable post record whose date setter rewrites a relative "yesterday" timestamp into an
 * absolute day and time. Its error flag is set from an int and read back as a boolean.
 */
package com.norvetro.geekhabr.objects;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Post extends BaseObject {
    public String url;
    public String title;
    public String content;
    public String author;
    public String author_url;
    public String flag;
    public String hubs;
    public String tags;
    public String comments;
    public String date;
    public String action;
    public String voting_mark;
    public String comment_count;
    public String edit_url;
    public String view_count;
    public String author_rating;
    public String full_page;
    public String page_url;
    public String post_id;
    public String company;
    public String flow;
    public String flow_url;
    public String favorite_count;
    public String image;

    public int _id;

    public boolean error;

    public boolean isError() {
        return error;
    }

    public void setError(int error) {
        // Only 1 gives true; 0 or any other value gives false.
        this.error= error==1;
    }

    public void setDate(String date){
        // The raw string is kept as is unless it contains the word handled below.
        this.date = date;
        Calendar calendar=Calendar.getInstance();
        // The day is moved back by one; the lenient Calendar turns day 0 into the last day of the
        // previous year.
        if (date.contains("вчера")){
            calendar.set(Calendar.DAY_OF_YEAR,calendar.get(Calendar.DAY_OF_YEAR)-1);
            String[] times =date.replace("вчера в ","").split(":");
            //Предположим 16:45 - тогда будет
            // часы = 16
            // минуты = 45
            calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(times[0]));
            // Without a minute part the current minute is kept; a non-numeric part makes parseInt
            // throw.
            if (times.length > 1) {
                calendar.set(Calendar.MINUTE,Integer.parseInt(times[1]));
            }
            // Seconds are not printed, so a 16:45 input reads as day.month, the word в, then
            // 16:45.
            this.date = new SimpleDateFormat("dd.MM в HH:mm").format(calendar.getTime());
        }else if(date.contains("сегодня")){

        }
    }

    public String getDate() {
        return date;
    }
}
