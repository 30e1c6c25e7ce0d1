/*
 * Caches hub lists in table_hub, grouped by the page_url they were loaded for. insertHub replaces
 * the whole group for one page_url, and getHubs returns that group in insertion order. updateItem
 * rewrites rows matched by hub id. The writes build their rows with getContentValues, and all
 * three methods use the db handle given to BaseHelper's constructor.
 */
package com.core.geekhabr.norvetro.geekhabrcore.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Hub;

import java.util.ArrayList;
import java.util.List;

public class HubHelper extends BaseHelper {


    public HubHelper(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Every column except _id is filled, so an update overwrites page_url and all other fields
     * from the object, not only the changed ones.
     */
    private ContentValues getContentValues(Hub data){
        ContentValues cv = new ContentValues();
        cv.put(Content.Hub.title, data.title);
        cv.put(Content.Hub.habra_index, data.habraIndex);
        cv.put(Content.Hub.hub_id, data.id);
        cv.put(Content.Hub.member_count, data.users);
        // the table has no deck column: the description is kept in post_count
        cv.put(Content.Hub.post_count, data.deck);
        // getProfiled supplies the integer column value. getHubs hands it back through
        // setProfiled.
        cv.put(Content.Hub.profiled, data.getProfiled());
        cv.put(Content.Hub.tags, data.tags);
        cv.put(Content.Hub.url, data.url);
        cv.put(Content.Hub.page_url, data.page_url);
        cv.put(Content.Hub.value, data.value);
        return cv;
    }

    public ArrayList<Hub> getHubs(String page_url){
        ArrayList<Hub> list = new ArrayList<>();
        // Ordering by _id ascending returns hubs in the order insertHub wrote them. A page_url
        // with no rows gives an empty list.
        Cursor c = db.query(DbHelper.TABLE_HUB, null, Content.Hub.page_url+"=?",
                new String[]{page_url}, null, null, "_id ASC");
        if(c!=null && c.moveToFirst()){
            do{
                Hub data = new Hub();
                data.title = c.getString(c.getColumnIndexOrThrow(Content.Hub.title));
                data.page_url = c.getString(c.getColumnIndexOrThrow(Content.Hub.page_url));
                data.habraIndex = c.getString(c.getColumnIndexOrThrow(Content.Hub.habra_index));
                data.id = c.getString(c.getColumnIndexOrThrow(Content.Hub.hub_id));
                data.users = c.getString(c.getColumnIndexOrThrow(Content.Hub.member_count));
                data.deck = c.getString(c.getColumnIndexOrThrow(Content.Hub.post_count));
                data.value = c.getString(c.getColumnIndexOrThrow(Content.Hub.value));
                data.tags = c.getString(c.getColumnIndexOrThrow(Content.Hub.tags));
                data.setProfiled(c.getInt(c.getColumnIndexOrThrow(Content.Hub.profiled)));
                data.url = c.getString(c.getColumnIndexOrThrow(Content.Hub.url));
                list.add(data);
            }while (c.moveToNext());
        }
        c.close();
        return list;
    }

    public void insertHub(List<Hub> list, String page_url){
        // Deleting first means each call replaces the group rather than appending to it. Calling
        // twice with the same page_url leaves only the second list, while duplicates within one
        // list are all kept.
        db.delete(DbHelper.TABLE_HUB, Content.Hub.page_url+"=?", new String[]{page_url});
        for(Hub data : list){
            // Writes page_url into the caller's Hub objects so getHubs can find them. The passed
            // instances are modified.
            data.page_url = page_url;
            insert(DbHelper.TABLE_HUB, getContentValues(data));
        }
    }

    public void updateItem(Hub data){
        // Matches on hub_id alone. If the same hub is cached under several page_url values, every
        // copy is overwritten, including its page_url, which becomes data.page_url.
        db.update(DbHelper.TABLE_HUB, getContentValues(data),Content.Hub.hub_id+"=?", new String[]{data.id});
    }

}
