/*
 * Robolectric tests that write rows through each core database helper and read them back from the
 * application's database. They cover sessions and logged-in user data, list and opened posts, the
 * hub, company, user and comment lists with their updates, profiles, and the feed rows parsed from
 * JSON. A final test stores a database stamped with another schema version and checks what
 * DbHelper keeps when it opens it.
 */
package com.core.geekhabr.norvetro.geekhabrcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Comment;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Company;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Hub;
import com.core.geekhabr.norvetro.geekhabrcore.objects.LoginedUserData;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Profile;
import com.core.geekhabr.norvetro.geekhabrcore.objects.TmFeed;
import com.core.geekhabr.norvetro.geekhabrcore.objects.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Round trips of the core helpers through the app's SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Site URL used as the session key and as the prefix of every list and post URL.
     */
    private static final String BASE = "https://habrahabr.ru";

    // the helpers that close the database after a call get a fresh one each time, as the app does
    private SQLiteDatabase db() {
        return new DbHelper(RuntimeEnvironment.getApplication()).getDataBase();
    }

    @Test
    public void sessionIsStoredWithTheLoggedInUserAndRemoved() {
        new SessionHelper(db()).insertSession(BASE, "sess", "hsec");
        // The two stored values come back as cookies named PHPSESSID and hsec_id.
        Map<String, String> cookies = new SessionHelper(db()).getSesion(BASE);
        assertEquals("sess", cookies.get("PHPSESSID"));
        assertEquals("hsec", cookies.get("hsec_id"));
        // A session is bound to its site URL, so a different site does not count as logged in.
        assertFalse(new SessionHelper(db()).isLogined("https://geektimes.ru"));

        ContentValues cv = new ContentValues();
        cv.put(Content.Session.user_name, "alice");
        cv.put(Content.Session.user_url, BASE + "/users/alice/");
        // The user data goes through ContentValues with the Content.Session column names and is
        // attached to the session stored for the same URL.
        new SessionHelper(db()).insertLoginUserData(BASE, cv);
        LoginedUserData user = new SessionHelper(db()).getUserData(BASE);
        assertEquals("alice", user.user_name);
        assertEquals(BASE + "/users/alice/", user.user_url);

        new SessionHelper(db()).removeSession(BASE);
        assertFalse(new SessionHelper(db()).isLogined(BASE));
        // Removing the session also removes the user data, so getUserData returns null.
        assertNull(new SessionHelper(db()).getUserData(BASE));
    }

    @Test
    public void postListsAndOpenedPostsAreKeptApart() {
        PostHelper helper = new PostHelper(db());
        Post first = post("101", BASE + "/post/101/");
        Post draft = post("108", BASE + "/post/108/");
        // An error value of 1 comes back as error true, as the assertion on the second row checks.
        draft.setError(1);
        helper.insertPosts(new ArrayList<>(Arrays.asList(first, draft)), BASE + "/all/");
        helper.insertPosts(new ArrayList<>(Arrays.asList(post("103", BASE + "/post/103/"))), BASE + "/top/");

        // Each list URL has its own rows: the second list's post does not appear, and the two
        // posts come back in insertion order.
        ArrayList<Post> all = helper.readPosts(BASE + "/all/");
        assertEquals(2, all.size());
        assertEquals("101", all.get(0).post_id);
        assertEquals("Заголовок 101", all.get(0).title);
        assertEquals("5", all.get(0).favorite_count);
        assertFalse(all.get(0).error);
        assertTrue(all.get(1).error);
        // List rows carry no page body.
        assertNull(all.get(0).full_page);

        // opening a post twice keeps one row with the latest page
        first.page_url = BASE;
        first.full_page = "old";
        helper.insertPost(first);
        first.full_page = "<p>тело</p>";
        first.comments = "<div class=\"comments-section\"></div>";
        helper.insertPost(first);
        // getPost finds only one row for the URL after two insertPost calls.
        assertEquals(1, helper.getPost(BASE + "/post/101/").size());
        Post read = helper.readPost(BASE + "/post/101/");
        assertEquals("<p>тело</p>", read.full_page);
        assertEquals("<div class=\"comments-section\"></div>", read.comments);
        // The opened post is found as a saved post under its page_url, while the posts that exist
        // only as list rows are not counted.
        assertEquals(1, helper.readSavePosts(BASE, 0).list.size());
        // A post that was only listed and never opened cannot be read as a full post.
        assertNull(helper.readPost(BASE + "/post/103/"));
    }

    @Test
    public void hubCompanyUserCommentListsRoundTripAndUpdate() {
        Hub hub = new Hub();
        hub.id = "1";
        hub.title = "Java";
        hub.url = BASE + "/hub/java/";
        hub.users = "123 подписчика";
        hub.deck = "Язык";
        hub.value = "follow";
        new HubHelper(db()).insertHub(Arrays.asList(hub), BASE + "/hubs/");
        hub.value = "unfollow";
        // updateItem changes only the follow value; the other fields read back as they were
        // inserted.
        new HubHelper(db()).updateItem(hub);
        Hub readHub = new HubHelper(db()).getHubs(BASE + "/hubs/").get(0);
        assertEquals("Java", readHub.title);
        assertEquals("123 подписчика", readHub.users);
        assertEquals("Язык", readHub.deck);
        assertEquals("unfollow", readHub.value);

        Company company = new Company();
        company.id = "1";
        company.name = "ACME Software";
        company.url = "/company/acme/";
        company.fans = "12 подписчиков";
        company.value = "follow";
        new CompanyHelper(db()).insertList(Arrays.asList(company), BASE + "/companies/");
        company.value = "unfollow";
        new CompanyHelper(db()).updateItem(company);
        Company readCompany = new CompanyHelper(db()).getList(BASE + "/companies/").get(0);
        // A relative company URL is stored and returned as it is, without the site prefix.
        assertEquals("/company/acme/", readCompany.url);
        assertEquals("12 подписчиков", readCompany.fans);
        assertEquals("unfollow", readCompany.value);

        User user = new User();
        user.id = "2";
        user.name = "Борис Иванов";
        user.nickname = "bob";
        // Karma is kept as text, comma included.
        user.karma = "15,5";
        user.value = "follow";
        new UserHelper(db()).insertList(Arrays.asList(user), BASE + "/users/");
        user.value = "unfollow";
        new UserHelper(db()).updateItem(user);
        User readUser = new UserHelper(db()).getList(BASE + "/users/").get(0);
        assertEquals("bob", readUser.nickname);
        assertEquals("15,5", readUser.karma);
        assertEquals("unfollow", readUser.value);

        Comment comment = new Comment();
        comment.id = "1001";
        comment.title = "Пишем парсер на Java";
        comment.message = "Отличная статья!";
        comment.action = "add";
        new CommentHelper(db()).insertList(Arrays.asList(comment), BASE + "/users/bob/comments/");
        comment.action = "remove";
        // For comments, updateItem changes the action field.
        new CommentHelper(db()).updateItem(comment);
        List<Comment> comments = new CommentHelper(db()).getList(BASE + "/users/bob/comments/");
        assertEquals(1, comments.size());
        assertEquals("Отличная статья!", comments.get(0).message);
        assertEquals("remove", comments.get(0).action);
    }

    @Test
    public void profileIsReplacedPerPage() {
        Profile profile = new Profile();
        profile.login = "@alice";
        profile.user_login = "alice";
        profile.karma = "42,0";
        profile.definations = "<ul class=\"defination-list\"></ul>";
        new ProfileHelper(db()).insertList(profile, BASE + "/users/alice/");
        profile.user_status = "read-only";
        // Inserting a profile again for the same page replaces the row, so one row remains, with
        // the later user_status.
        new ProfileHelper(db()).insertList(profile, BASE + "/users/alice/");
        ArrayList<Profile> list = new ProfileHelper(db()).getList(BASE + "/users/alice/");
        assertEquals(1, list.size());
        assertEquals("alice", list.get(0).user_login);
        assertEquals("read-only", list.get(0).user_status);
        assertEquals("<ul class=\"defination-list\"></ul>", new ProfileHelper(db()).getProfile(BASE + "/users/alice/").definations);
    }

    @Test
    public void tmFeedIsFilteredByTableAndSite() throws Exception {
        // The second item has a null score, which is expected to read back as a rating of 0.
        JSONArray array = new JSONArray("[{\"url\":\"https://habrahabr.ru/post/101/\",\"title\":\"A\",\"site\":\"habrahabr\",\"score\":25,"
                + "\"time_published\":\"2017-06-15T09:30:00+0300\",\"comments_count\":5,\"reading_count\":1532,\"favorites_count\":1},"
                + "{\"url\":\"https://geektimes.ru/post/201/\",\"title\":\"B\",\"site\":\"geektimes\",\"score\":null,"
                + "\"time_published\":\"2017-06-15T08:00:00+0300\",\"comments_count\":1,\"reading_count\":4100,\"favorites_count\":0}]");
        new TmHelper(db()).insertTm(array, "top_daily");
        // An empty array stores nothing, and the next table's rows stay separate from this one.
        new TmHelper(db()).insertTm(new JSONArray(), "top_weekly");

        // The type "all" returns both rows of the table in the array's order.
        List<TmFeed> all = new TmHelper(db()).getTmFeed("top_daily", "all");
        assertEquals(2, all.size());
        assertEquals(25, all.get(0).getRating_count());
        assertEquals(1532, all.get(0).getReading_count());
        assertEquals(0, all.get(1).getRating_count());
        // Any other type keeps only the rows whose site value equals it.
        List<TmFeed> geek = new TmHelper(db()).getTmFeed("top_daily", "geektimes");
        assertEquals(1, geek.size());
        assertEquals("https://geektimes.ru/post/201/", geek.get(0).getUrl());
        assertEquals(0, new TmHelper(db()).getTmFeed("top_weekly", "all").size());
    }

    @Test
    public void aDatabaseOfAnotherVersionOpensWithTheCurrentTables() {
        // a background task may run late: here it never runs
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        // With version 15 stored, the session row can still be read after DbHelper opens the file,
        // and the feed table exists but is empty.
        storeOldDatabase(15);
        assertEquals("sess", new SessionHelper(db()).getSesion(BASE).get("PHPSESSID"));
        assertEquals(0, new TmHelper(db()).getTmFeed("top_daily", "all").size());
        // With version 17 stored, the session is no longer there, while the feed table again
        // exists and is empty.
        storeOldDatabase(17);
        assertFalse(new SessionHelper(db()).isLogined(BASE));
        assertEquals(0, new TmHelper(db()).getTmFeed("top_daily", "all").size());
    }

    // a database of that version holding a session and no saved post
    private void storeOldDatabase(int version) {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting the file first makes each call start from an empty database, and the test
        // relies on DbHelper opening this same file.
        context.deleteDatabase("database.db");
        SQLiteDatabase old = context.openOrCreateDatabase("database.db", Context.MODE_PRIVATE, null);
        old.execSQL("create table table_session(_id integer primary key autoincrement, phpsesid text, hsecid text,"
                + " exit_url text, image_url text, user_url text, user_name text, user_text text, url text)");
        old.execSQL("create table table_post(_id integer primary key autoincrement, url text)");
        // The session row has only its URL and the two cookie values; the post table stays empty.
        old.execSQL("insert into table_session(url, phpsesid, hsecid) values (?, 'sess', 'hsec')", new Object[]{BASE});
        // The stamped version is what SQLiteOpenHelper compares with its own version when DbHelper
        // opens the file.
        old.setVersion(version);
        old.close();
    }

    private Post post(String id, String url) {
        Post post = new Post();
        post.post_id = id;
        post.url = url;
        // Titles come from the id, so "101" gives "Заголовок 101", and every post gets
        // favorite_count "5"; the list assertions check both.
        post.title = "Заголовок " + id;
        post.favorite_count = "5";
        post.action = "add";
        return post;
    }
}
