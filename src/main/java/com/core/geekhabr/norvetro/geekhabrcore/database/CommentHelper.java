/*
 * Caches comments per page in table_comment, using the SQLiteDatabase handle inherited from
 * BaseHelper. insertList replaces every row of a page, getList reads that page back in ascending
 * _ID order, and updateItem rewrites rows matched by comment id. The read loop in getList and
 * getContentValues both use the Content.Comment column names, so a field added to one must be
 * added to the other.
 */
package com.core.geekhabr.norvetro.geekhabrcore.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentHelper extends BaseHelper {


    public CommentHelper(SQLiteDatabase db) {
        super(db);
    }


    /**
     * Returns an empty list, never null, when the cursor is null or has no rows for page_url.
     */
    public ArrayList<Comment> getList(String page_url) {

        ArrayList<Comment> list = new ArrayList<Comment>();

        Cursor c = db.query(
                "table_comment",
                null,
                Content.Comment.page_url + "=?",
                new String[]{page_url},
                null,
                null,
                BaseColumns._ID + " ASC"
        );

        if (c!=null) {

            if (c.moveToFirst()) {

                do {

                    Comment data = new Comment();

                    // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks any
                    // of these columns, so a schema mismatch fails here instead of quietly
                    // producing nulls.
                    data.name = c.getString(c.getColumnIndexOrThrow(Content.Comment.name));

                    data.page_url = c.getString(c.getColumnIndexOrThrow(Content.Comment.page_url));

                    data.message = c.getString(c.getColumnIndexOrThrow(Content.Comment.message));

                    // The comment_id column fills the id field, which is the key that updateItem
                    // matches on.
                    data.id = c.getString(c.getColumnIndexOrThrow(Content.Comment.comment_id));

                    data.action = c.getString(c.getColumnIndexOrThrow(Content.Comment.action));

                    data.count = c.getString(c.getColumnIndexOrThrow(Content.Comment.count));

                    data.title = c.getString(c.getColumnIndexOrThrow(Content.Comment.title));

                    data.voting = c.getString(c.getColumnIndexOrThrow(Content.Comment.voting));

                    data.url = c.getString(c.getColumnIndexOrThrow(Content.Comment.url));

                    data.avatar = c.getString(c.getColumnIndexOrThrow(Content.Comment.avatar));

                    data.date = c.getString(c.getColumnIndexOrThrow(Content.Comment.date));

                    list.add(data);

                } while (c.moveToNext());

            }

            c.close();

        }

        return list;
    }


    /**
     * Puts all eleven fields, nulls included, so an update also overwrites a column with null
     * wherever the Comment leaves that field unset.
     */
    private ContentValues getContentValues(Comment data) {

        ContentValues cv = new ContentValues();

        cv.put(Content.Comment.avatar, data.avatar);

        cv.put(Content.Comment.comment_id, data.id);

        cv.put(Content.Comment.voting, data.voting);

        cv.put(Content.Comment.action, data.action);

        cv.put(Content.Comment.count, data.count);

        cv.put(Content.Comment.name, data.name);

        cv.put(Content.Comment.page_url, data.page_url);

        cv.put(Content.Comment.message, data.message);

        cv.put(Content.Comment.url, data.url);

        cv.put(Content.Comment.date, data.date);

        cv.put(Content.Comment.title, data.title);

        return cv;
    }

    /**
     * Matches on comment_id alone, not page_url, so every row with that id is rewritten on every
     * page, page_url included; an id with no row changes nothing.
     */
    public void updateItem(Comment data) {

        db.update(
                "table_comment",
                getContentValues(data),
                Content.Comment.comment_id + "=?",
                new String[]{data.id}
        );

    }


    /**
     * Deletes the page's old rows before inserting, so an empty list just clears the page. For
     * example, three comments passed for page P leave exactly those three rows under P, and
     * getList(P) then returns them in _ID order.
     */
    public void insertList(List<Comment> list, String page_url) {

        db.delete(
                "table_comment",
                Content.Comment.page_url + "=?",
                new String[]{page_url}
        );

        for (Comment data : list) {

            // Overwrites page_url on each caller-owned Comment in place, so the inserted rows
            // belong to this page whatever value the objects carried before.
            data.page_url = page_url;

            insert("table_comment", getContentValues(data));

        }

    }




}
