/*
 * Keeps a cached Profile per page_url in table_profile. insertList replaces whatever is stored for
 * that page with the given profile, updateItem rewrites it in place, and getList and getProfile
 * read it back with the same column-to-field mapping. Both writes build their row with
 * getContentValues, so a field added there must also be read in both readers. The database handle
 * comes from BaseHelper and is never closed here.
 */
package com.core.geekhabr.norvetro.geekhabrcore.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Profile;

import java.util.ArrayList;

public class ProfileHelper extends BaseHelper {
    public ProfileHelper(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Maps Profile fields to columns. Two names differ: user_status goes to the status column and
     * definations to defination, and both readers map them back the same way.
     */
    private ContentValues getContentValues(Profile data) {
        ContentValues cv = new ContentValues();
        cv.put(Content.Profile.status, data.user_status);
        cv.put(Content.Profile.avatar, data.avatar);
        cv.put(Content.Profile.id, data.id);
        cv.put(Content.Profile.karma, data.karma);
        cv.put(Content.Profile.user_login, data.user_login);
        cv.put(Content.Profile.login, data.login);
        cv.put(Content.Profile.name, data.name);

        cv.put(Content.Profile.page_url, data.page_url);
        cv.put(Content.Profile.content, data.content);
        cv.put(Content.Profile.company_id, data.company_id);
        cv.put(Content.Profile.value, data.value);
        cv.put(Content.Profile.rating, data.rating);
        cv.put(Content.Profile.tab_menu, data.tab_menu);
        cv.put(Content.Profile.specialization, data.specialization);
        cv.put(Content.Profile.defination, data.definations);
        return cv;
    }

    /**
     * Reads only the first row for page_url, so the list holds at most one Profile even if several
     * rows match; an unknown page gives an empty list.
     */
    public ArrayList<Profile> getList(String page_url) {
        ArrayList<Profile> list = new ArrayList<>();
        Cursor c = db.query("table_profile", null, Content.Profile.page_url + "=?", new String[]{page_url}, null, null, "_id" + " ASC");
        if (c != null && c.moveToFirst()) {
            Profile data = new Profile();
            data.user_status = c.getString(c.getColumnIndexOrThrow(Content.Profile.status));
            data.definations = c.getString(c.getColumnIndexOrThrow(Content.Profile.defination));
            data.name = c.getString(c.getColumnIndexOrThrow(Content.Profile.name));
            data.page_url = c.getString(c.getColumnIndexOrThrow(Content.Profile.page_url));
            data.karma = c.getString(c.getColumnIndexOrThrow(Content.Profile.karma));
            data.user_login = c.getString(c.getColumnIndexOrThrow(Content.Profile.user_login));
            data.login = c.getString(c.getColumnIndexOrThrow(Content.Profile.login));
            data.content = c.getString(c.getColumnIndexOrThrow(Content.Profile.content));
            data.company_id = c.getString(c.getColumnIndexOrThrow(Content.Profile.company_id));
            data.tab_menu = c.getString(c.getColumnIndexOrThrow(Content.Profile.tab_menu));
            data.value = c.getString(c.getColumnIndexOrThrow(Content.Profile.value));
            data.id = c.getString(c.getColumnIndexOrThrow(Content.Profile.id));
            data.specialization = c.getString(c.getColumnIndexOrThrow(Content.Profile.specialization));
            data.avatar = c.getString(c.getColumnIndexOrThrow(Content.Profile.avatar));
            data.rating = c.getString(c.getColumnIndexOrThrow(Content.Profile.rating));
            list.add(data);
        }
        c.close();

        return list;
    }

    /**
     * Uses the same mapping as getList, but returns the first matching Profile directly, or null
     * when the page has no row.
     */
    public Profile getProfile(String page_url) {
        Cursor c = db.query("table_profile", null, Content.Profile.page_url + "=?", new String[]{page_url}, null, null, "_id" + " ASC");
        Profile data = null;
        if (c != null && c.moveToFirst()) {
            data = new Profile();
            data.user_status = c.getString(c.getColumnIndexOrThrow(Content.Profile.status));
            data.definations = c.getString(c.getColumnIndexOrThrow(Content.Profile.defination));
            data.name = c.getString(c.getColumnIndexOrThrow(Content.Profile.name));
            data.page_url = c.getString(c.getColumnIndexOrThrow(Content.Profile.page_url));
            data.karma = c.getString(c.getColumnIndexOrThrow(Content.Profile.karma));
            data.user_login = c.getString(c.getColumnIndexOrThrow(Content.Profile.user_login));
            data.login = c.getString(c.getColumnIndexOrThrow(Content.Profile.login));
            data.content = c.getString(c.getColumnIndexOrThrow(Content.Profile.content));
            data.company_id = c.getString(c.getColumnIndexOrThrow(Content.Profile.company_id));
            data.tab_menu = c.getString(c.getColumnIndexOrThrow(Content.Profile.tab_menu));
            data.value = c.getString(c.getColumnIndexOrThrow(Content.Profile.value));
            data.id = c.getString(c.getColumnIndexOrThrow(Content.Profile.id));
            data.specialization = c.getString(c.getColumnIndexOrThrow(Content.Profile.specialization));
            data.avatar = c.getString(c.getColumnIndexOrThrow(Content.Profile.avatar));
            data.rating = c.getString(c.getColumnIndexOrThrow(Content.Profile.rating));
        }
        c.close();

        return data;
    }

    public void insertList(Profile data, String page_url) {
        // Deleting first leaves one row per page_url, so the first-row reads in getList and
        // getProfile see this profile.
        db.delete("table_profile", Content.Profile.page_url + "=?", new String[]{page_url});
        // Sets page_url on the caller's object as well, so a later updateItem(data) matches the
        // same row.
        data.page_url = page_url;
        insert("table_profile", getContentValues(data));
    }

    public void updateItem(Profile data) {
        // Matches on data.page_url, so the object must carry the page it was saved under; when no
        // row matches, nothing is written.
        db.update("table_profile", getContentValues(data), Content.Profile.page_url + "=?", new String[]{data.page_url});
    }
}
