/*
 * Owns the app's SQLite database. The constructor opens it for writing right away, so the schema
 * is created or migrated during construction, and getDataBase returns that one handle. onCreate
 * builds the session, list, hub, company, user, comment and profile tables, plus two post tables
 * with an identical column layout. Both version changes rebuild the schema from scratch. An
 * upgrade first reads the rows of table_post and table_session into objects, drops and recreates
 * the tables, then inserts those objects again, so every other table comes back empty. The private
 * get/set pairs convert between cursor rows, ContentValues and Post or LoginedUserData objects.
 */
package com.core.geekhabr.norvetro.geekhabrcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.core.geekhabr.norvetro.geekhabrcore.objects.LoginedUserData;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "database.db";
    /**
     * Raising this number makes the next open run onUpgrade, which keeps only saved posts and
     * sessions. Lowering it runs onDowngrade, which keeps nothing.
     */
    private static final int DATABASE_VERSION = 16;

    public static final String TABLE_POST = "table_post";
    public static final String TABLE_POST_OFFLINE = "table_post_offline";
    public static final String TABLE_POST_LIST = "table_post_list";
    public static final String TABLE_TM_LIST = "table_tm_list";
    public static final String TABLE_HUB = "table_hub";
    public static final String TABLE_COMPANY = "table_company";
    public static final String TABLE_USER = "table_user";
    public static final String TABLE_COMMENT = "table_comment";
    public static final String TABLE_PROFILE = "table_profile";
    public static final String TABLE_SESSION = "table_session";

    /**
     * onCreate loops over these names to give each the same post column layout, so adding a name
     * here creates another table with that schema.
     */
    public static final String [] POST_TABLES = {TABLE_POST, TABLE_POST_LIST};

    /**
     * Set once in the constructor and returned by getDataBase. The same object is kept for the
     * life of this helper.
     */
    private SQLiteDatabase db;

    private Context context;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Opening here means onCreate, onUpgrade or onDowngrade runs inside this call, before the
        // field is assigned. Those callbacks must therefore work on the database they are passed,
        // not on this field.
        db = getWritableDatabase();
    }

    /**
     * Returns the handle opened in the constructor. Callers share it rather than opening their
     * own.
     */
    public SQLiteDatabase getDataBase() {
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns must match the ones getSessions reads with getColumnIndexOrThrow and
        // setSessions writes, because an upgrade copies session rows through those methods.
        db.execSQL("create table "+TABLE_SESSION+"(_id integer primary key autoincrement," +
                Content.Session.phpsesid+" text," +
                Content.Session.hsecid+" text," +
                Content.Session.exit_url+" text," +
                Content.Session.image_url+" text," +
                Content.Session.user_url+" text," +
                Content.Session.user_name+" text," +
                Content.Session.user_text+" text," +
                Content.Session.url+" text" +
                ");");

        // Unlike the other tables, the counters here are declared integer, and tm_table and type
        // are stored alongside each row as plain text.
        db.execSQL("create table "+TABLE_TM_LIST+"(_id integer primary key autoincrement," +
                Content.Tm.title+" text," +
                Content.Tm.url+" text," +
                Content.Tm.tm_table+" text," +
                Content.Tm.type+" text," +
                Content.Tm.time_published+" text," +
                Content.Tm.comments_count+" integer," +
                Content.Tm.favorites_count+" integer," +
                Content.Tm.rating_count+" integer," +
                Content.Tm.reading_count+" integer" +
                ");");

        // Counts are stored as text. Only profiled is an integer: HubHelper writes it from
        // Hub.getProfiled and reads it back with getInt. HubHelper also uses page_url as the key
        // that groups rows.
        db.execSQL("create table "+TABLE_HUB+"(_id integer primary key autoincrement," +
                Content.Hub.habra_index+" text," +
                Content.Hub.hub_id+" text," +
                Content.Hub.member_count+" text," +
                Content.Hub.post_count+" text," +
                Content.Hub.profiled+" integer," +
                Content.Hub.tags+" text," +
                Content.Hub.url+" text," +
                Content.Hub.page_url+" text," +
                Content.Hub.value+" text," +
                Content.Hub.title+" text" +
                ");");

        db.execSQL("create table "+TABLE_COMPANY+"(_id integer primary key autoincrement," +
                Content.Company.fans+" text," +
                Content.Company.avatar+" text," +
                Content.Company.company_id+" text," +
                Content.Company.index+" text," +
                Content.Company.name+" text," +
                Content.Company.page_url+" text," +
                Content.Company.post+" text," +
                Content.Company.posts+" text," +
                Content.Company.value+" text," +
                Content.Company.url+" text" +
                ");");

        db.execSQL("create table "+TABLE_USER+"(_id integer primary key autoincrement," +
                Content.User.avatar+" text," +
                Content.User.karma+" text," +
                Content.User.last_post+" text," +
                Content.User.life_time+" text," +
                Content.User.name+" text," +
                Content.User.page_url+" text," +
                Content.User.rating+" text," +
                Content.User.usr_id+" text," +
                Content.User.votes+" text," +
                Content.User.value+" text," +
                Content.User.url+" text" +
                ");");

        db.execSQL("create table "+TABLE_COMMENT+"(_id integer primary key autoincrement," +
                Content.Comment.avatar+" text," +
                Content.Comment.action+" text," +
                Content.Comment.comment_id+" text," +
                Content.Comment.count+" text," +
                Content.Comment.name+" text," +
                Content.Comment.page_url+" text," +
                Content.Comment.message+" text," +
                Content.Comment.date+" text," +
                Content.Comment.title+" text," +
                Content.Comment.voting+" text," +
                Content.Comment.url+" text" +
                ");");

        // All profile fields, ids included, are text columns. Callers convert any numbers
        // themselves.
        db.execSQL("create table "+TABLE_PROFILE+"(_id integer primary key autoincrement," +
                Content.Profile.avatar+" text," +
                Content.Profile.status+" text," +
                Content.Profile.company_id+" text," +
                Content.Profile.defination+" text," +
                Content.Profile.content+" text," +
                Content.Profile.id+" text," +
                Content.Profile.karma+" text," +
                Content.Profile.login+" text," +
                Content.Profile.name+" text," +
                Content.Profile.page_url+" text," +
                Content.Profile.rating+" text," +
                Content.Profile.specialization+" text," +
                Content.Profile.tab_menu+" text," +
                Content.Profile.user_login+" text," +
                Content.Profile.value+" text" +
                ");");

        // The loop gives table_post and table_post_list the same layout. The error column is
        // declared text yet is written as 1 or 0 and read back with getInt, which relies on SQLite
        // converting between the two.
        for(String table : POST_TABLES)
        db.execSQL("create table "+table+"(_id integer primary key autoincrement," +
                Content.Post.post_id+" text," +
                Content.Post.action+" text," +
                Content.Post.favorite_count+" text," +
                Content.Post.voting_mark+" text," +
                Content.Post.full_page+" text," +
                Content.Post.title+" text," +
                Content.Post.url+" text," +
                Content.Post.edit_url+" text," +
                Content.Post.page_url+" text," +
                Content.Post.content+" text," +
                Content.Post.date+" text," +
                Content.Post.image+" text," +
                Content.Post.author+" text," +
                Content.Post.author_rating+" text," +
                Content.Post.view_count+" text," +
                Content.Post.comment_count+" text," +
                Content.Post.hubs+" text," +
                Content.Post.flag+" text," +
                Content.Post.flow+" text," +
                Content.Post.flow_url+" text," +
                Content.Post.author_url+" text," +
                Content.Post.company+" text," +
                Content.Post.error+" text," +
                Content.Post.comments+" text," +
                Content.Post.tags+" text" +
                ");");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TM_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HUB);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST_OFFLINE);
        onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db, newVersion);
    }

    /**
     * doInBackground is called directly instead of through execute, so the migration runs on the
     * calling thread, onPreExecute and onPostExecute are never invoked, and the open call returns
     * only after the rows are restored. The db passed in is the method parameter, not the field,
     * and newVersion is unused.
     */
    private void dropTables(SQLiteDatabase db, int newVersion){
        new AsyncTask<SQLiteDatabase, Void, Void>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(SQLiteDatabase... params) {
                try {
                    SQLiteDatabase db = params[0];
                    // Rows are read before any DROP, while the old tables still exist. getPost
                    // looks columns up with getColumnIndexOrThrow, so if the old table_post lacks
                    // a current post column, an IllegalArgumentException escapes, because only
                    // NullPointerException is caught below.
                    List<Post> listPost = getPostList(db);
                    List<LoginedUserData> listSession = getSessions(db);
                    // No table in onCreate references another, so the drop order has no effect.
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROFILE);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST_LIST);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_TM_LIST);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_HUB);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST_OFFLINE);
                    // The tables must be recreated before restoring, because the inserts target
                    // the new tables. Restored rows get the current schema and new _id values.
                    onCreate(db);
                    setPostList(listPost, db);
                    setSessions(db, listSession);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.doInBackground(db);
    }

    /**
     * The inverse of getSessions: one insert per object, column by column, so a list read before
     * the drop is written back with the same field values but new _id values. The insert result is
     * not checked.
     */
    private void setSessions(SQLiteDatabase db, List<LoginedUserData> list){
        for(LoginedUserData data : list){
            ContentValues cv = new ContentValues();
            cv.put(Content.Session.url, data.session_url);
            cv.put(Content.Session.hsecid, data.hsecid);
            cv.put(Content.Session.phpsesid, data.phpsesid);
            cv.put(Content.Session.image_url, data.image_url);
            cv.put(Content.Session.exit_url, data.exit_url);
            cv.put(Content.Session.user_name, data.user_name);
            cv.put(Content.Session.user_text, data.user_text);
            cv.put(Content.Session.user_url, data.user_url);
            db.insert(TABLE_SESSION, null, cv);
        }
    }

    private List<LoginedUserData> getSessions(SQLiteDatabase db){
        List<LoginedUserData> list = new ArrayList<>();
        // There is no selection or ordering, so this returns every row of table_session in
        // whatever order SQLite yields.
        Cursor c = db.query(TABLE_SESSION, null, null, null, null, null, null);
        // moveToFirst returns false for an empty table, so an empty list is returned and
        // setSessions then inserts nothing.
        if(c!=null && c.moveToFirst()){
            do{
                LoginedUserData data = new LoginedUserData();
                data.user_name = c.getString(c.getColumnIndexOrThrow(Content.Session.user_name));
                data.exit_url = c.getString(c.getColumnIndexOrThrow(Content.Session.exit_url));
                data.user_text = c.getString(c.getColumnIndexOrThrow(Content.Session.user_text));
                data.user_url = c.getString(c.getColumnIndexOrThrow(Content.Session.user_url));
                data.image_url = c.getString(c.getColumnIndexOrThrow(Content.Session.image_url));
                data.phpsesid = c.getString(c.getColumnIndexOrThrow(Content.Session.phpsesid));
                data.hsecid = c.getString(c.getColumnIndexOrThrow(Content.Session.hsecid));
                data.session_url = c.getString(c.getColumnIndexOrThrow(Content.Session.url));

                list.add(data);
            }while (c.moveToNext());
        }
        c.close();
        return list;
    }

    private List<Post> getPostList(SQLiteDatabase db){
        List<Post> listPost = new ArrayList<>();
        // Only table_post is saved. table_post_list is not read, so its rows do not survive an
        // upgrade.
        Cursor c = db.query(TABLE_POST, null, null, null, null, null, null);
        if(c!=null && c.moveToFirst()){
            // Logs the saved row count once per upgrade at error level under the tag tr.
            Log.e("tr", "count: "+c.getCount());
            do{
                listPost.add(getPost(c));
            }while (c.moveToNext());
        }
        c.close();
        return listPost;
    }

    /**
     * Writes each saved Post back into table_post through getContentValuesPost. An empty list
     * inserts nothing.
     */
    private void setPostList(List<Post> listPost, SQLiteDatabase db){
        for(Post data : listPost){

            db.insert(TABLE_POST, null, getContentValuesPost(data));
        }
    }

    /**
     * Maps every Post field to its column. error is flattened to 1 or 0 from isError, which
     * getPost reverses with setError(getInt).
     */
    private ContentValues getContentValuesPost(Post data){
        ContentValues cv = new ContentValues();
        cv.put(Content.Post.post_id, data.post_id);
        cv.put(Content.Post.action, data.action);
        cv.put(Content.Post.favorite_count, data.favorite_count);
        cv.put(Content.Post.voting_mark, data.voting_mark);
        cv.put(Content.Post.full_page, data.full_page);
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
        cv.put(Content.Post.error, data.isError()?1:0);
        cv.put(Content.Post.tags, data.tags);
        return cv;
    }

    /**
     * Reads the row the cursor currently points at; the caller advances the cursor. Every field
     * except error is taken as a string, matching how getContentValuesPost stored it.
     */
    private Post getPost(Cursor c){
        Post data  = new Post();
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

}
