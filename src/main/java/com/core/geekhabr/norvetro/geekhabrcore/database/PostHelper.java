/*
 * Stores posts in two SQLite tables through the db handle inherited from BaseHelper. table_post
 * holds single posts keyed by url, each updated in place or inserted, and table_post_list holds
 * feed pages, each replaced as a whole by page_url. Writes go through one of two ContentValues
 * builders, and the list builder leaves out full_page and comments. All reads go through
 * getPost(Cursor), which maps a row back to a Post. readSavePosts pages through table_post newest
 * first, and updateItem copies counter changes into both tables by post_id.
 */
package com.core.geekhabr.norvetro.geekhabrcore.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.SavePost;

import java.util.ArrayList;

public class PostHelper extends BaseHelper {
    public PostHelper(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Builds the row for table_post. comments is put only when non-null, so an update over an
     * existing row keeps the stored comments instead of writing null over them. error is stored as
     * 1 or 0 from isError().
     */
    private ContentValues getContentValues(Post data) {
        ContentValues cv = new ContentValues();
        cv.put(Content.Post.post_id, data.post_id);
        cv.put(Content.Post.action, data.action);
        cv.put(Content.Post.favorite_count, data.favorite_count);
        cv.put(Content.Post.voting_mark, data.voting_mark);
        cv.put(Content.Post.full_page, data.full_page);
        if (data.comments != null)
            cv.put(Content.Post.comments, data.comments);

        cv.put(Content.Post.title, data.title);
        cv.put(Content.Post.url, data.url);
        cv.put(Content.Post.edit_url, data.edit_url);
        cv.put(Content.Post.page_url, data.page_url);
        cv.put(Content.Post.content, data.content);
        cv.put(Content.Post.date, data.date);
        cv.put(Content.Post.image, data.image);
        cv.put(Content.Post.author, data.author);
        cv.put(Content.Post.author_rating, data.author_rating);
        cv.put(Content.Post.view_count, data.view_count);
        cv.put(Content.Post.comment_count, data.comment_count);
        cv.put(Content.Post.hubs, data.hubs);
        cv.put(Content.Post.flag, data.flag);
        cv.put(Content.Post.flow, data.flow);
        cv.put(Content.Post.flow_url, data.flow_url);
        cv.put(Content.Post.author_url, data.author_url);
        cv.put(Content.Post.company, data.company);
        cv.put(Content.Post.error, data.isError() ? 1 : 0);
        cv.put(Content.Post.tags, data.tags);
        return cv;
    }

    public void insertPost(Post data) {
        // Looks for an existing row with the same url, and the oldest match (lowest _id) decides
        // between update and insert. A url therefore gets a new row only when no row for it exists
        // yet.
        Cursor c = db.query("table_post", null, Content.Post.url + "=?", new String[]{data.url}, null, null, "_id" + " ASC");
        if (c != null && c.moveToFirst()) {
            // Updates by _id rather than by url, so only that first matching row changes even if
            // duplicates exist.
            db.update("table_post", getContentValues(data), "_id" + "=?", new String[]{String.valueOf(c.getInt(c.getColumnIndexOrThrow("_id")))});
        } else
            insert("table_post", getContentValues(data));
        c.close();

    }

    /**
     * Wraps readPost in a list of zero or one element, for callers that expect a list.
     */
    public ArrayList<Post> getPost(String url) {
        ArrayList<Post> list = new ArrayList<>();
        if (readPost(url) != null)
            list.add(readPost(url));
        return list;
    }

    /**
     * Returns the first row saved for url in _id order, or null when none exists.
     */
    public Post readPost(String url) {
        Post post = null;
        Cursor c = db.query("table_post", null, Content.Post.url + "=?", new String[]{url}, null, null, "_id" + " ASC");
        if (c != null && c.moveToFirst()) {
            post = getPost(c);
        }
        c.close();
        return post;
    }

    public void insertPosts(ArrayList<Post> list, String page_url) {
        // Clears the whole page before inserting, so the stored page matches list exactly; an
        // empty list leaves the page empty.
        db.delete("table_post_list", Content.Post.page_url + "=?", new String[]{page_url});
        for (Post data : list) {
            // Sets page_url on the caller's Post objects as well as in the row, so
            // readPosts(page_url) finds them.
            data.page_url = page_url;
            insert("table_post_list", getContentValuesPost(data));
        }
    }

    public ArrayList<Post> readPosts(String page_url) {
        ArrayList<Post> list = new ArrayList<>();
        // Returns the page in ascending _id order; an unknown page_url gives an empty list.
        Cursor c = db.query("table_post_list", null, Content.Post.page_url + "=?", new String[]{page_url}, null, null, "_id" + " ASC");
        if (c != null && c.moveToFirst()) {
            do {
                list.add(getPost(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Pages through saved posts newest first (descending _id), up to ten at a time, starting at
     * row offset start. When page_url contains the fixed feed address, all saved posts are listed;
     * otherwise only those with that page_url.
     */
    public SavePost readSavePosts(String page_url, int start) {
        SavePost save_post = new SavePost();
        save_post.list = new ArrayList<>();

        Cursor c;
        if (page_url.contains("https://tmfeed.ru"))
            c = db.query("table_post", null, null, null, null, null, "_id" + " DESC");
        else
            c = db.query("table_post", null, Content.Post.page_url + "=?", new String[]{page_url}, null, null, "_id" + " DESC");
        // If start is past the last row, moveToPosition fails, the list stays empty and page_count
        // keeps SavePost's default. page_count is the total row count, not a number of pages: with
        // 25 rows and start 20 it is 25, and the list holds rows 20 to 24.
        if (c != null && c.moveToPosition(start)) {
            save_post.page_count = c.getCount();
            Log.e("tr", "page_count: " + save_post.page_count);
            int i = 0;
            do {
                save_post.list.add(getPost(c));
                // i counts rows already added, so returning at i == 9 caps the result at ten
                // posts; with start 0 and 25 rows this returns rows 0 to 9.
                if (i == 9) {
                    c.close();
                    return save_post;
                }
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return save_post;
    }

    public void deleteItem(Post data) {
        Log.e("tr", "page_url: " + data.url);
        // Only table_post is touched; copies of the post on feed pages in table_post_list stay.
        db.delete("table_post", Content.Post.url + "=?", new String[]{data.url});
    }

    // only what the callers change: a list item has no body, a post page no teaser, and each row keeps its page_url
    public void updateItem(Post data) {
        // Keyed by post_id rather than url and applied to both tables, so a post's saved row and
        // its feed-list rows show the same action and counters.
        ContentValues cv = new ContentValues();
        cv.put(Content.Post.action, data.action);
        cv.put(Content.Post.favorite_count, data.favorite_count);
        cv.put(Content.Post.comment_count, data.comment_count);
        db.update("table_post", cv, Content.Post.post_id + "=?", new String[]{data.post_id});
        db.update("table_post_list", cv, Content.Post.post_id + "=?", new String[]{data.post_id});
    }

    /**
     * Maps the cursor's current row to a Post without moving the cursor. It also reads full_page
     * and comments, and getColumnIndexOrThrow throws when a column is absent, so both tables must
     * carry every column read here.
     */
    private Post getPost(Cursor c) {
        Post data = new Post();
        data.post_id = c.getString(c.getColumnIndexOrThrow(Content.Post.post_id));
        data.action = c.getString(c.getColumnIndexOrThrow(Content.Post.action));
        data.favorite_count = c.getString(c.getColumnIndexOrThrow(Content.Post.favorite_count));
        data.voting_mark = c.getString(c.getColumnIndexOrThrow(Content.Post.voting_mark));
        data.full_page = c.getString(c.getColumnIndexOrThrow(Content.Post.full_page));
        data.page_url = c.getString(c.getColumnIndexOrThrow(Content.Post.page_url));

        data.title = c.getString(c.getColumnIndexOrThrow(Content.Post.title));
        data.url = c.getString(c.getColumnIndexOrThrow(Content.Post.url));
        data.edit_url = c.getString(c.getColumnIndexOrThrow(Content.Post.edit_url));
        data.content = c.getString(c.getColumnIndexOrThrow(Content.Post.content));
        data.date = c.getString(c.getColumnIndexOrThrow(Content.Post.date));
        data.image = c.getString(c.getColumnIndexOrThrow(Content.Post.image));
        data.author = c.getString(c.getColumnIndexOrThrow(Content.Post.author));
        data.author_rating = c.getString(c.getColumnIndexOrThrow(Content.Post.author_rating));
        data.view_count = c.getString(c.getColumnIndexOrThrow(Content.Post.view_count));
        data.comment_count = c.getString(c.getColumnIndexOrThrow(Content.Post.comment_count));
        data.hubs = c.getString(c.getColumnIndexOrThrow(Content.Post.hubs));
        data.flag = c.getString(c.getColumnIndexOrThrow(Content.Post.flag));
        data.flow = c.getString(c.getColumnIndexOrThrow(Content.Post.flow));
        data.flow_url = c.getString(c.getColumnIndexOrThrow(Content.Post.flow_url));
        data.author_url = c.getString(c.getColumnIndexOrThrow(Content.Post.author_url));
        data.company = c.getString(c.getColumnIndexOrThrow(Content.Post.company));
        data.setError(c.getInt(c.getColumnIndexOrThrow(Content.Post.error)));
        data.comments = c.getString(c.getColumnIndexOrThrow(Content.Post.comments));
        data.tags = c.getString(c.getColumnIndexOrThrow(Content.Post.tags));

        return data;
    }

    /**
     * Builds the row for table_post_list. Unlike getContentValues it leaves out full_page and
     * comments, and it takes page_url from the Post, which insertPosts sets first.
     */
    private ContentValues getContentValuesPost(Post data) {
        ContentValues cv = new ContentValues();

        cv.put(Content.Post.post_id, data.post_id);
        cv.put(Content.Post.action, data.action);
        cv.put(Content.Post.favorite_count, data.favorite_count);
        cv.put(Content.Post.voting_mark, data.voting_mark);
        cv.put(Content.Post.title, data.title);
        cv.put(Content.Post.url, data.url);
        cv.put(Content.Post.edit_url, data.edit_url);
        cv.put(Content.Post.page_url, data.page_url);
        cv.put(Content.Post.content, data.content);
        cv.put(Content.Post.date, data.date);
        cv.put(Content.Post.image, data.image);
        cv.put(Content.Post.author, data.author);
        cv.put(Content.Post.author_rating, data.author_rating);
        cv.put(Content.Post.view_count, data.view_count);
        cv.put(Content.Post.comment_count, data.comment_count);
        cv.put(Content.Post.hubs, data.hubs);
        cv.put(Content.Post.flag, data.flag);
        cv.put(Content.Post.flow, data.flow);
        cv.put(Content.Post.flow_url, data.flow_url);
        cv.put(Content.Post.author_url, data.author_url);
        cv.put(Content.Post.company, data.company);
        cv.put(Content.Post.error, data.isError() ? 1 : 0);
        cv.put(Content.Post.tags, data.tags);

        return cv;
    }
}
