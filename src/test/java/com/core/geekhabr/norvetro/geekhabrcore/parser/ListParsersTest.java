/*
 * Tests the list parsers for posts, hubs, companies, users and comments by running each one inside
 * a BaseTask through Fetch.run, which waits up to 30 seconds for the result and then idles the
 * main looper. The tests check the fields read from each card. Paging works by handing one task's
 * nextUrl to the next task. Fetch.loginAlice, called before a task, gives pages that carry the
 * viewer's data, and parsing them stores that data in the session database. Two tests do not use
 * StandInSite: one serves its own page from an HttpServer, and one calls getList on a Jsoup
 * document directly.
 */
package com.core.geekhabr.norvetro.geekhabrcore.parser;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Comment;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Company;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Hub;
import com.core.geekhabr.norvetro.geekhabrcore.objects.LoginedUserData;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.User;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserHub;
import com.norvetro.geekhabr.classes.TrackerHelper;
import com.norvetro.geekhabr.classes.tasks.BaseTask;
import com.sun.net.httpserver.HttpServer;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.Item;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInSite;

import static com.core.geekhabr.norvetro.geekhabrcore.parser.Fetch.HABR;
import static com.core.geekhabr.norvetro.geekhabrcore.parser.Fetch.context;
import static com.core.geekhabr.norvetro.geekhabrcore.parser.Fetch.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The list parsers on the stand-in's list pages, fetched through BaseTask.
 */
@RunWith(RobolectricTestRunner.class)
public class ListParsersTest {

    /**
     * Runs once for the whole class, before any test.
     */
    @BeforeClass
    public static void startSite() {
        StandInSite.start();
    }

    @Before
    public void resetSite() {
        // Runs before every test, so no test depends on what an earlier test did on the site.
        StandInSite.reset();
    }

    @Test
    public void postListReadsTheCardsAndPagesThroughTheFooterArrow() throws Exception {
        // The parser is built with the same URL the task fetches, as a list fragment would build
        // it.
        BaseTask task = new BaseTask(context(), new PostsParser(context(), HABR + "/all/"), HABR + "/all/");
        ArrayList<Post> first = run(task);
        // The first page's next link gives page2; the task holds it once run returns.
        assertEquals(HABR + "/all/page2/", task.nextUrl);
        assertEquals(4, first.size());
        Post post = first.get(0);
        assertEquals("101", post.post_id);
        assertEquals("Пишем парсер на Java", post.title);
        assertEquals(HABR + "/post/101/", post.url);
        assertEquals("alice", post.author);
        assertEquals(HABR + "/users/alice/", post.author_url);
        assertEquals("Разработка", post.flow);
        assertEquals("5", post.comment_count);
        assertEquals("1532", post.view_count);
        assertEquals("add", post.action);
        assertEquals("https://habrastorage.org/files/parser-scheme.png", post.image);
        assertTrue(post.content.startsWith("Разберём"));
        assertFalse(post.error);
        // getHubList decodes the post's hubs field into UserHub entries, in page order.
        List<UserHub> hubs = post.getHubList(post.hubs);
        assertEquals("Java", hubs.get(0).title);
        assertEquals(HABR + "/hub/java/", hubs.get(0).url);

        // The second page is fetched from the URL the first task left in nextUrl.
        BaseTask next = new BaseTask(context(), new PostsParser(context(), task.nextUrl), task.nextUrl);
        ArrayList<Post> second = run(next);
        assertEquals(4, second.size());
        assertEquals("ACME Software", second.get(0).company);
        // A null nextUrl marks the last page, so paging stops here.
        assertNull(next.nextUrl);
    }

    @Test
    public void loggedInPagesCarryTheUserTheBadgeAndTheViewersMarks() throws Exception {
        // The session must be stored before the task runs, because the page is only personalised
        // for a request that carries it.
        Fetch.loginAlice();
        ArrayList<Post> posts = run(new BaseTask(context(), new PostsParser(context(), HABR + "/all/"), HABR + "/all/"));
        // For the viewer, the comment count has the number of new comments appended, so it reads
        // "5+2" instead of "5".
        assertEquals("5+2", posts.get(0).comment_count);
        // The fourth post's action becomes "remove" because the viewer has already marked it.
        assertEquals("remove", posts.get(3).action);
        // A one-element array lets the anonymous listener write a value that the test can read
        // afterwards.
        final String[] badge = new String[1];
        TrackerHelper.getInstance(context()).addTrackerListener(new TrackerHelper.OnTrackerListener() {
            @Override
            public void onTracker(String value) {
                badge[0] = value;
            }
        });
        // The assertion follows registration with no looper idle in between, so it relies on
        // addTrackerListener calling back at once with the badge value stored while the page was
        // parsed.
        assertEquals("3", badge[0]);
        // Parsing the logged-in page also saved the user name and profile URL under the site key.
        LoginedUserData user = new SessionHelper(new DbHelper(context()).getDataBase()).getUserData(HABR);
        assertEquals("alice", user.user_name);
        assertEquals(HABR + "/users/alice/", user.user_url);

        ArrayList<Post> drafts = run(new BaseTask(context(), new PostsParser(context(), HABR + "/users/alice/topics/drafts/"),
                HABR + "/users/alice/topics/drafts/"));
        // On the drafts page the first post comes back with its error flag set, and its id is
        // still read.
        assertTrue(drafts.get(0).error);
        assertEquals("108", drafts.get(0).post_id);
    }

    @Test
    public void aPageWithoutTheNavbarStillGivesItsList() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        HttpServer page = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        page.createContext("/", x -> {
            // The page has a single post item and no navbar at all.
            byte[] html = "<html><body><ul><li class=\"content-list__item_post\"><a class=\"post__title_link\">Пост</a></li></ul></body></html>".getBytes("UTF-8");
            x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            // The length is the byte count of the UTF-8 text, not its character count, because the
            // Cyrillic title takes two bytes per letter.
            x.sendResponseHeaders(200, html.length);
            x.getResponseBody().write(html);
            x.close();
        });
        page.start();
        try {
            // The parser is built with the habrahabr.ru list URL while the task fetches the local
            // server, so the parser's base URL and the fetched address differ.
            ArrayList<Post> posts = run(new BaseTask(context(), new PostsParser(context(), HABR + "/all/"), "http://localhost:" + page.getAddress().getPort() + "/all/"));
            assertEquals("Пост", posts.get(0).title);
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no delay
            // before stopping.
            page.stop(0);
        }
    }

    @Test
    public void hubCompanyAndUserListsReadTheirCards() throws Exception {
        // Items are looked up by id through find, so these checks do not depend on the order of
        // the cards.
        ArrayList<Hub> hubs = run(new BaseTask(context(), new HubsParser(context(), HABR + "/hubs/develop/"), HABR + "/hubs/develop/"));
        Hub java = find(hubs, "1");
        assertEquals("Java", java.title);
        assertEquals(HABR + "/hub/java/", java.url);
        assertTrue(java.profiled);
        assertEquals("java, jvm, spring", java.tags);
        assertEquals("follow", java.value);

        ArrayList<Company> companies = run(new BaseTask(context(), new CompanyesParser(context(), HABR + "/companies/"), HABR + "/companies/"));
        Company acme = find(companies, "1");
        assertEquals("ACME Software", acme.name);
        // Unlike the hub URL, the company URL is kept relative to the site.
        assertEquals("/company/acme/", acme.url);
        assertEquals("follow", acme.value);

        ArrayList<User> users = run(new BaseTask(context(), new UsersParser(context(), HABR + "/users/"), HABR + "/users/"));
        assertEquals("Алиса Петрова", find(users, "1").name);
        assertEquals("alice", find(users, "1").nickname);
        assertEquals(HABR + "/users/alice/", find(users, "1").url);
        assertEquals("carol", find(users, "3").name);
    }

    @Test
    public void commentListFillsTheBodyBlocks() throws Exception {
        String url = HABR + "/users/bob/comments/";
        ArrayList<Comment> comments = run(new BaseTask(context(), new CommentParser(context(), url), url));
        Comment withCode = find(comments, "1003");
        assertEquals("Пишем парсер на Java", withCode.title);
        assertEquals("bob", withCode.name);
        assertEquals(HABR + "/post/101/#comment_1003", withCode.url);
        // The comment body is split into blocks, and the last block of comment 1003 is code.
        assertEquals(Item.CODE, withCode.contents.get(withCode.contents.size() - 1).type);
        // Besides the blocks, message keeps the raw HTML, pre tag included.
        assertTrue(withCode.message.contains("<pre>"));
    }

    @Test
    public void aPageWithoutTheUserMenuStillGivesItsList() {
        String url = HABR + "/all/";
        // The list markup alone, with one post item.
        String list = "<ul class=\"content-list_posts\"><li class=\"content-list__item_post\" id=\"post_1\"></li></ul>";
        // A navbar whose right section holds a dropdown but no user menu inside it.
        String menu = "<div class=\"main-navbar\"><div class=\"main-navbar__section_right\"><div class=\"dropdown\"></div></div></div>";
        // getList is called directly on the parsed document, without BaseTask or a network
        // request.
        assertEquals(1, new PostsParser(context(), url).getList(Jsoup.parse(menu + list), url).size());
    }

    /**
     * Matches by reflection on a public field named id, compared with equals, so a String id is
     * expected; a type without that field throws NoSuchFieldException, and no match throws
     * AssertionError.
     */
    private static <T> T find(List<T> list, String id) throws Exception {
        for (T item : list) {
            if (id.equals(item.getClass().getField("id").get(item)))
                return item;
        }
        throw new AssertionError("no item " + id);
    }
}
