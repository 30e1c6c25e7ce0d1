/*
 * Caches feed lists in table_tm_list, where every row carries a tm_table tag naming the list it
 * belongs to, so several feeds share one SQL table. insertTm replaces one tagged list from a JSON
 * array, building each row through TmFeed and getContentValues. getTmFeed rebuilds TmFeed objects
 * for a tag in insertion order. Neither method closes the database handle.
 */
package com.norvetro.geekhabr.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetro.geekhabr.objects.TmFeed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle TM feed items
 */

public class TmHelper extends BaseHelper {

    public TmHelper(SQLiteDatabase db) {
        super(db);
    }

    private ContentValues getContentValues(TmFeed data) {
        ContentValues cv = new ContentValues();

        cv.put(Content.Tm.title, data.getTitle());
        cv.put(Content.Tm.type, data.getType());
        cv.put(Content.Tm.url, data.getUrl());
        // The tag column is what getTmFeed and insertTm filter on; without it, rows from different
        // lists could not be told apart.
        cv.put(Content.Tm.tm_table, data.getTable());
        cv.put(Content.Tm.time_published, data.getDate());
        cv.put(Content.Tm.comments_count, data.getComments_count());
        cv.put(Content.Tm.favorites_count, data.getFavorites_count());
        cv.put(Content.Tm.rating_count, data.getRating_count());
        cv.put(Content.Tm.reading_count, data.getReading_count());

        return cv;
    }

    public List<TmFeed> getTmFeed(String table) {
        List<TmFeed> list = new ArrayList<TmFeed>();
        // Ordering by _id ascending returns items in the order insertTm added them, which follows
        // the JSON array order.
        Cursor c = db.query("table_tm_list", null, Content.Tm.tm_table + "=?", new String[]{table},
                null, null, "_id ASC");

        if (c == null) {
            return list;
        }

        if (c.moveToFirst()) {
            do {
                TmFeed data = new TmFeed();

                data.setDate(c.getString(c.getColumnIndexOrThrow(Content.Tm.time_published)));
                data.set_ID(c.getInt(c.getColumnIndexOrThrow("_id")));
                data.setComments_count(c.getInt(c.getColumnIndexOrThrow(Content.Tm.comments_count)));
                data.setFavorites_count(c.getInt(c.getColumnIndexOrThrow(Content.Tm.favorites_count)));
                data.setRatingg_count(c.getInt(c.getColumnIndexOrThrow(Content.Tm.rating_count)));
                data.setReading_count(c.getInt(c.getColumnIndexOrThrow(Content.Tm.reading_count)));
                data.setTitle(c.getString(c.getColumnIndexOrThrow(Content.Tm.title)));
                data.setType(c.getString(c.getColumnIndexOrThrow(Content.Tm.type)));
                data.setUrl(c.getString(c.getColumnIndexOrThrow(Content.Tm.url)));

                list.add(data);

            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public void insertTm(JSONArray array, String table) {

        // Clearing the tag first makes each call a full replacement. An empty array leaves the
        // list empty, and rows under other tags are untouched.
        db.delete("table_tm_list", Content.Tm.tm_table + "=?", new String[]{table});

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                insert("table_tm_list", getContentValues(new TmFeed(json, table)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
