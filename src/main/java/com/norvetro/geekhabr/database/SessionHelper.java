/*
 * Stores one login session per site URL in table_session and reads it back by that URL.
 * insertSession writes the PHPSESSID and hsec_id values, insertLoginUserData later fills profile
 * columns on that same row, and getSesion, isLogined and getUserData query it. All methods share
 * the SQLiteDatabase given to the constructor. The two writes always close that handle, and the
 * reads close it when they find a row.
 */
package com.norvetro.geekhabr.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvetro.geekhabr.objects.LoginedUserData;

import java.util.HashMap;
import java.util.Map;

/**
 * handle session and logged-in user informations
 */

public class SessionHelper extends BaseHelper {

    public SessionHelper(SQLiteDatabase db) {
        super(db);
    }

    public void insertSession(String url, String phpsesid, String hsec_id) {
        ContentValues cv = new ContentValues();
        cv.put(Content.Session.url, url);
        cv.put(Content.Session.hsecid, hsec_id);
        cv.put(Content.Session.phpsesid, phpsesid);

        // Deleting any earlier row for the URL before inserting keeps a single row per URL, so
        // logging in again replaces the old values rather than adding a second row.
        db.delete("table_session", Content.Session.url + "=?",
                new String[]{url});

        insert("table_session", cv);
        db.close();
    }

    public void removeSession(String url) {
        db.delete("table_session", Content.Session.url + "=?",
                new String[]{url});
    }

    public boolean isLogined(String url) {
        // True only when getSesion found a first row whose two session values are both non-null; a
        // row with either value null counts as not logged in.
        return getSesion(url).size() != 0;
    }


    public Map<String, String> getSesion(String url) {
        Cursor c = db.query("table_session", null, Content.Session.url + "=?", new String[]{url},
                null, null, "_id ASC");

        Map<String, String> map = new HashMap<String, String>();

        if (c != null) {
            if (c.moveToFirst()) {
                String phpsesid = c.getString(c.getColumnIndexOrThrow(Content.Session.phpsesid));
                String hsecid = c.getString(c.getColumnIndexOrThrow(Content.Session.hsecid));

                // A row missing either value yields an empty map, never a partial one; a full map
                // always has exactly the keys PHPSESSID and hsec_id.
                if (phpsesid != null && hsecid != null) {
                    map = new HashMap<String, String>();
                    map.put("PHPSESSID", phpsesid);
                    map.put("hsec_id", hsecid);
                }
                db.close();
            }
            c.close();
        }
        return map;
    }


    public void insertLoginUserData(String url, ContentValues cv) {
        // This only updates a row that already exists for the URL, so insertSession must have run
        // first. An empty cv skips the update, but the database is still closed.
        if (cv.size() != 0)
            db.update("table_session", cv, Content.Session.url + "=?",
                    new String[]{url});
        db.close();
    }

    public LoginedUserData getUserData(String url) {
        Cursor c = db.query("table_session", null, Content.Session.url + "=?", new String[]{url},
                null, null, "_id ASC");

        // Stays null when no row matches the URL; otherwise the first row by _id supplies the
        // profile fields.
        LoginedUserData data = null;

        if (c != null) {
            if (c.moveToFirst()) {
                data = new LoginedUserData();

                data.user_name = c.getString(c.getColumnIndexOrThrow(Content.Session.user_name));
                data.exit_url = c.getString(c.getColumnIndexOrThrow(Content.Session.exit_url));
                data.user_text = c.getString(c.getColumnIndexOrThrow(Content.Session.user_text));
                data.user_url = c.getString(c.getColumnIndexOrThrow(Content.Session.user_url));
                data.image_url = c.getString(c.getColumnIndexOrThrow(Content.Session.image_url));

                db.close();
            }
            c.close();
        }
        return data;
    }

}
