/*
 * Caches user lists per page_url in table_user. insertList replaces a page's rows with the given
 * users, getList reads them back in _id order, and updateItem rewrites rows matched by name. All
 * three close the database handle before returning, so later calls need a helper built on a fresh
 * handle.
 */
package com.core.geekhabr.norvetro.geekhabrcore.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.core.geekhabr.norvetro.geekhabrcore.objects.User;

import java.util.ArrayList;
import java.util.List;

public class UserHelper extends BaseHelper {
    public UserHelper(SQLiteDatabase db) {
        super(db);
    }

    private ContentValues getContentValues(User data){
        ContentValues cv = new ContentValues();

        cv.put(Content.User.avatar,data.avatar);
        cv.put(Content.User.usr_id,data.id);
        cv.put(Content.User.karma, data.karma);
        // nickname is stored in the last_post column and getList reads that column back into
        // nickname, so the two must change together.
        cv.put(Content.User.last_post,data.nickname);
        cv.put(Content.User.life_time, data.lifetime);
        cv.put(Content.User.name, data.name);
        cv.put(Content.User.page_url, data.page_url);
        cv.put(Content.User.votes, data.votes);
        cv.put(Content.User.url, data.url);
        cv.put(Content.User.value, data.value);
        cv.put(Content.User.rating, data.rating);
        return cv;
    }

    public ArrayList<User> getList(String page_url){
        ArrayList<User> list = new ArrayList<>();
        // An unknown page_url gives an empty list; the database is closed either way.
        Cursor c = db.query("table_user",null,Content.User.page_url+"=?",new String[]{page_url},null,null,"_id"+" ASC");
        if(c != null && c.moveToFirst()){
            do{
                User data = new User();
                data.name = c.getString(c.getColumnIndexOrThrow(Content.User.name));
                data.page_url = c.getString(c.getColumnIndexOrThrow(Content.User.page_url));
                data.karma = c.getString(c.getColumnIndexOrThrow(Content.User.karma));
                data.votes = c.getString(c.getColumnIndexOrThrow(Content.User.votes));
                data.lifetime = c.getString(c.getColumnIndexOrThrow(Content.User.life_time));
                data.nickname = c.getString(c.getColumnIndexOrThrow(Content.User.last_post));
                data.value = c.getString(c.getColumnIndexOrThrow(Content.User.value));
                data.id = c.getString(c.getColumnIndexOrThrow(Content.User.usr_id));
                data.url = c.getString(c.getColumnIndexOrThrow(Content.User.url));
                data.avatar = c.getString(c.getColumnIndexOrThrow(Content.User.avatar));
                data.rating =c.getString(c.getColumnIndexOrThrow(Content.User.rating));
                list.add(data);
            }while (c.moveToNext());
        }
        c.close();
        db.close();
        return list;
    }

    public void insertList(List<User> list,String page_url){
        db.delete("table_user",Content.User.page_url + "=?",new String[]{page_url});
        for(User data:list){
            // Sets page_url on the caller's User objects, so they match the rows just written.
            data.page_url = page_url;
            insert("table_user",getContentValues(data));
        }
        db.close();
    }

    public void updateItem(User data){
        // Matches on name, so every stored row with that name, on any page, receives all of data's
        // columns, page_url included.
        db.update("table_user",getContentValues(data),Content.User.name+"=?",new String[]{data.name});
        db.close();
    }
}
