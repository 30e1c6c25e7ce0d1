/*
 * Stores a login session per url in table_session: the PHPSESSID and hsec_id values, plus user
 * details added later by insertLoginUserData. insertSession must come first, because it creates
 * the row that insertLoginUserData only updates. insertSession, getSesion, isLogined,
 * insertLoginUserData and getUserData close the database handle before returning, so later calls
 * need a helper built on a fresh handle. removeSession leaves the handle open.
 */
package com.core.geekhabr.norvetro.geekhabrcore.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.core.geekhabr.norvetro.geekhabrcore.objects.LoginedUserData;

import java.util.HashMap;
import java.util.Map;

public class SessionHelper extends BaseHelper {

    public SessionHelper(SQLiteDatabase db) {
        super(db);
    }

    public void insertSession(String url, String PHPSESSID, String hsec_id) {
        ContentValues cv = new ContentValues();
        cv.put(Content.Session.url, url);
        cv.put(Content.Session.hsecid, hsec_id);
        cv.put(Content.Session.phpsesid, PHPSESSID);
        // Deletes any existing row for url before inserting, so this method never leaves more than
        // one session for a url.
        db.delete("table_session", Content.Session.url + "=?", new String[]{url});
        insert("table_session", cv);
        db.close();
    }

    public void removeSession(String url) {
        db.delete("table_session", Content.Session.url + "=?", new String[]{url});
    }

    /**
     * True only when a row exists and both stored values are non-null. It closes the database
     * through getSesion.
     */
    public boolean isLogined(String url) {
        return getSesion(url).size() != 0;
    }

    public Map<String, String> getSesion(String page_url) {
        Cursor c = db.query("table_session", null, Content.Session.url + "=?", new String[]{page_url}, null, null, "_id" + " ASC");
        // Stays empty when there is no row or when either value is null, so a half-stored session
        // counts as not logged in.
        Map<String, String> map = new HashMap<>();
        if (c != null && c.moveToFirst()) {
            String PHPSESSID = c.getString(c.getColumnIndexOrThrow(Content.Session.phpsesid));
            String hsecid = c.getString(c.getColumnIndexOrThrow(Content.Session.hsecid));
            if (PHPSESSID != null && hsecid != null) {
                map = new HashMap<>();
                map.put("PHPSESSID", PHPSESSID);
                map.put("hsec_id", hsecid);
            }
        }
        c.close();
        db.close();
        return map;
    }

    public void insertLoginUserData(String url, ContentValues data) {
        // An empty ContentValues is skipped because SQLiteDatabase.update rejects empty values.
        // The update only changes an existing row for url; if insertSession has not created one,
        // nothing is stored.
        if (data.size() != 0)
            db.update("table_session", data, Content.Session.url + "=?", new String[]{url});
        db.close();
    }

    public LoginedUserData getUserData(String url) {
        Cursor c = db.query("table_session", null, Content.Session.url + "=?", new String[]{url}, null, null, "_id" + " ASC");
        LoginedUserData loginedUserData = null;
        // Returns null when no session row exists for url. Otherwise it returns the user fields of
        // the first row, which stay null until insertLoginUserData has filled them.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            loginedUserData = new LoginedUserData();
            loginedUserData.user_name = c.getString(c.getColumnIndexOrThrow(Content.Session.user_name));
            loginedUserData.exit_url = c.getString(c.getColumnIndexOrThrow(Content.Session.exit_url));
            loginedUserData.user_text = c.getString(c.getColumnIndexOrThrow(Content.Session.user_text));
            loginedUserData.user_url = c.getString(c.getColumnIndexOrThrow(Content.Session.user_url));
            loginedUserData.image_url = c.getString(c.getColumnIndexOrThrow(Content.Session.image_url));
        }
        c.close();
        db.close();
        return loginedUserData;
    }
}
