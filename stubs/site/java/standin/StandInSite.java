/*
 * Stand-in for the outside servers the app talks to: habrahabr.ru, geektimes.ru, megamozg.ru (and their m. hosts),
 * the sign-in service id.tmtm.ru, the feed API tmfeed.ru and the image hosts (habrastorage.org, hsto.org,
 * img.youtube.com, www.youtube.com, habracdn.net: all answer the PNG). Test scope: tests and the README's start
 * run it in their JVM. Every page is built from the data file (stubs/site/data.json, or the file that the
 * system property standin.data names) and in-memory state; nothing is canned.
 *
 * =============================================================================================================
 * MARKUP SPECIFICATION: what core.parser.PageParser reads. "sel -> Object.field" (text() unless said otherwise)
 * =============================================================================================================
 * B = site base (https://habrahabr.ru, no trailing /). URLs are absolute (B/..., https://habrastorage.org/...)
 * unless marked RELATIVE. Optional elements are absent when the value is null. Extra classes may appear.
 * Every HTML page: HTTP 200 (404 for unknown paths), text/html; charset=utf-8.
 *
 * 1. Frame of every page
 *    div.layout > div.main-navbar > div.main-navbar__section_left (a.main-navbar__logo)
 *                                 + div.main-navbar__section_right, then div.page (content), div.page__footer.
 *    section_right logged out: a.btn.btn_navbar_login[href=B/auth/login/]
 *    section_right logged in (cookies PHPSESSID + hsec_id of a session):
 *      a.btn.btn_navbar_tracker > span.badge   -> tracker count (only when > 0: tracked posts with new comments
 *                                                 + unread subscriber events)
 *      div.dropdown > button.btn.btn_navbar_user > img.user-info__image-pic[src]   -> LoginedUserData.image_url
 *                   > div.dropdown-container > a.dropdown__user-info[href=B/users/LOGIN/]  -> user_url (ends in /)
 *                                                > span.user-info__nickname              -> user_name
 *                                            > span.dropdown__user-stats                 -> user_text
 *                                            > ul.n-dropdown-menu > li.n-dropdown-menu__item > a (profile, tracker,
 *                                              a.n-dropdown-menu__item-link_exit[href=B/auth/logout/] -> exit_url)
 *
 * 2. Pagination (every list; page size = data file "page_size"). Page n>1 of path P is P + "page" + n + "/" with
 *    the query kept (/all/page2/, /search/page2/?q=x&target_type=posts). Only when a next page exists:
 *    div.page__footer > ul.arrows-pagination > li.arrows-pagination__item > a.arrows-pagination__item-link_prev
 *    (page > 1) and, last, a.arrows-pagination__item-link_next[href=RELATIVE path]. A last page has no arrows.
 *
 * 3. Post list (getPostList): ul.content-list_posts > li.content-list__item_post[id=post_ID][data-id=ID] >
 *    article.post.post_preview (+ class post_draft for drafts, which have no footer -> Post.error = true)
 *      header.post__meta > a.post__user-info[href]           -> author_url
 *                          > span.user-info__nickname        -> author
 *                        > span.post__user-rating            -> author_rating
 *                        > span.post__time                   -> date ("15 июня 2017 в 10:00")
 *                        > span.post__flag                   -> flag ("Tutorial", "Перевод")
 *      h2.post__title > a.post__title_link[href]             -> title, url (company posts: B/company/A/blog/ID/)
 *      a.post__company-link                                  -> company (name; company-blog posts only)
 *      a.post__flow[href]                                    -> flow, flow_url (B/flows/F/ or B/posts/R/)
 *      a.post__edit[href=/topic/edit/ID/]                    -> edit_url (RELATIVE; the viewer's own posts only)
 *      ul.post__hubs (section 4)                             -> hubs (outerHtml)
 *      div.post__body_crop > div.post__text                  -> content (text), image (first img[src] or null)
 *      footer.post__footer > ul.post-stats >
 *        li.post-stats__item_voting-wjt span.voting-wjt__counter   -> voting_mark ("+25", "0", "-2")
 *        li.post-stats__item_bookmark > button.bookmark__button[data-action][data-id]
 *                                                            -> action ("add"; "remove" when a favourite), post_id
 *          > span.bookmark__counter                          -> favorite_count (digits)
 *        li.post-stats__item_views > span.post-stats__views-count  -> view_count
 *        li.post-stats__item_comments > a.post-stats__comments-link + span.post-stats__comments-count_new
 *                                                            -> comment_count = "5" + "+2" (span only when the
 *                                                               viewer tracks the post and it has unread comments)
 *
 * 4. Hubs and tags (list cards and post page), kept whole as HTML for Post.getHubList:
 *    ul.inline-list.post__hubs > li.inline-list__item > a.hub-link[href=B/hub/A/]
 *    ul.inline-list.post__tags > li.inline-list__item > a.post__tag[href=B/search/?q=%5Btag%5D&target_type=posts&order_by=date]
 *
 * 5. Post page (getPost): B/post/ID/ and B/company/A/blog/ID/
 *    div.post_page > article.post.post_full[data-id=ID]      -> post_id
 *      header.post__meta, a.post__company-link, a.post__flow, a.post__edit, ul.post__hubs, footer.post__footer: as in 3
 *      h1.post__title > span.post__title-text                -> title
 *      div.post__body_full > div#post-content-body           -> full_page (inner html)
 *      ul.post__tags                                         -> tags (outerHtml)
 *    div.post_page > div.comments-section#comments           -> comments (outerHtml; present even when empty)
 *    The body's top-level nodes are of the kinds the upp PageParser classifies: text with <a>, <b>, <br>;
 *    <blockquote>; <img src width height>; a gallery div.gallery > a[data-full] > img; <iframe
 *    src="https://www.youtube.com/embed/ + 11-character id">; <table> with th/td; <pre><code class=lang>.
 *
 * 6. Comment thread (in div.comments-section; getPostCommentList, pages of 20)
 *    h2.comments-section__head > span.comments-section__head-counter (count)
 *    ul.content-list_comments#comments-list > li.content-list__item_comment[data-id][data-parent_id], flat, in
 *    thread order (a reply follows its parent's earlier replies)  -> PostCommentItem.id, .parent ("0" = top level);
 *    .padding is the parser's (top 0, child = parent + a step; doom keeps id -> padding across pages)
 *      div.comment (+ comment_new -> new_comment; + comment_banned -> baned, with no head)
 *        div.comment__head > a.comment__user-info[href]       -> userUrl
 *                            > img.user-info__image-pic[src]  -> avatar
 *                            > span.user-info__nickname       -> userName
 *                          > time.comment__date-time          -> date
 *                          > a.icon_comment-anchor[href=B/post/ID/#comment_CID]   -> url
 *                          > button.icon_comment-bookmark[data-action]   -> value ("add"/"remove")
 *                          > span.voting-wjt__counter         -> score
 *        div.comment__message                                 -> message (upp PageParser), message_body (html)
 *    form.comments-section__subscribe (logged in only) > input#subscribe_comments[checked] -> PostComment.check_mail,
 *                                                        input#comments_tracking[checked]  -> check_tracker
 *
 * 7. Comment list (getCommentList): B/users/L/comments/, B/users/L/favorites/comments/, search target_type=comments
 *    ul.content-list_comments > li.content-list__item_comment-plain > div.comment[data-id]   -> Comment.id
 *      div.comment__post > a.comment__post-link               -> title (the post's)
 *                        > span.comment__post-comments-count  -> count
 *      div.comment__head as in 6                              -> name, avatar, date, url, action, voting
 *      div.comment__message                                   -> message (inner html), contents (upp PageParser)
 *
 * 8. Hub list (getHubList): B/hubs/, B/hubs/RUBRIC/, B/flows/F/hubs, search target_type=hubs (which also lists
 *    companies: same markup, url B/company/A/)
 *    ul.content-list_hubs > li.content-list__item_hubs[data-id]   -> Hub.id
 *      a.list-snippet__title-link[href]                       -> title, url
 *      span.list-snippet__profiled (present)                  -> profiled
 *      div.list-snippet__desc -> deck;  div.list-snippet__tags -> tags
 *      span.stats__counter_members -> users ("12 подписчиков");  span.stats__counter_posts -> postCounts
 *      span.rating-info__stat -> habraIndex;  button.btn_subscribe[data-action] -> value ("follow"/"unfollow")
 *
 * 9. Company list (getCompanyList): B/companies/, B/companies/category/C/, both + new/ (newest first)
 *    ul.content-list_companies > li.content-list__item_companies[data-id]   -> Company.id
 *      a.list-snippet__title-link[href=/company/A/]           -> name, url (RELATIVE)
 *      img.media-obj__image-pic[src] -> icone;  div.list-snippet__desc -> deck
 *      a.list-snippet__last-post -> post (last post's title);  span.stats__counter_fans -> fans
 *      span.stats__counter_posts -> posts;  span.rating-info__stat -> index;  button.btn_subscribe[data-action] -> value
 *
 * 10. User list (getUserList): B/users/, B/hub/A/authors/, B/flows/F/authors, B/company/A/fans/,
 *    B/users/L/subscription/followers/, search target_type=users
 *    ul.content-list_users > li.content-list__item_users[data-id]   -> User.id
 *      img.media-obj__image-pic[src] -> avatar;  a.list-snippet__fullname[href] -> name (login if none), url
 *      a.list-snippet__nickname -> nickname (the login, POSTed to follow);  div.list-snippet__lifetime -> lifetime
 *      span.user-rating__value_karma -> karma;  span.user-rating__value_rating -> rating
 *      button.btn_subscribe[data-action][data-login] -> value
 *
 * 11. Profile (getUserProfile): user B/users/L/, company B/company/A/profile/
 *    div.page-header[data-id]                                 -> Profile.id (karma vote ti)
 *      company: div.page-header.page-header_company[data-company_id]   -> company_id (companies only)
 *      img.user-info__image-pic_big[src] -> avatar
 *      div.stacked-counter_karma > div.stacked-counter__value -> karma (users only)
 *      div.stacked-counter_rating ... -> rating;  div.stacked-counter_subscribers ... -> subscribers
 *      h1.user-info__links > a.user-info__fullname            -> name (absent if none)
 *                          > a.user-info__nickname_doggy      -> login ("@alice"), user_login ("alice"); users only
 *      div.user-info__specialization -> specialization;  div.user-info__status -> user_status ("read-only")
 *      button.btn_subscribe[data-action] (logged in, not one's own) -> value
 *      div.tabs-menu                                          -> tab_menu ("Профиль Публикации 3 ...")
 *    div.user-profile (outerHtml -> content, for getProfileList), children:
 *      div.profile-section_about > h2.profile-section__title + div.profile-section__about-text  -> ProfileItem{title, content html}
 *      div.profile-section_badges > ul > li.profile-section__user-badge[title]  -> UserBricks: Brick{title, deckription = title attr}
 *      div.profile-section_hubs > ul > li > a.profile-section__user-hub-link[href=/hub/A/]  -> UserHubs: UserHub{title, url RELATIVE}
 *    ul.defination-list (outerHtml -> definations, for getDefinations) > li.defination-list__item >
 *      span.defination-list__label -> label;  span.defination-list__value -> value;  its a.defination-list__link -> links
 *
 * 12. Tracker (getTrackerList): B/tracker/ (tracked posts), B/tracker/my/ (the viewer's own); logged out: empty
 *    ul.content-list_tracker > li.tracker-item[data-id] (+ tracker-item_new)
 *      input.tracker-item__checkbox[name=tracked_posts[ID]]   -> checkbox (the NAME)
 *      a.tracker-item__title[href] -> title, url;  a.tracker-item__author[href] -> author, author_url
 *      span.tracker-item__comments-count -> comment_count;  span.tracker-item__comments-new ("+2") -> comment_count_new
 *
 * 13. Subscribers (getTrackerSubscribeList): B/tracker/subscribers/ (viewing marks the events read)
 *    ul.content-list_tracker-events > li.tracker-event (+ tracker-event_new)
 *      span.tracker-event__date -> date;  div.tracker-event__text -> type (inner html);
 *      its a.tracker-event__user[href] -> author, author_url
 *
 * 14. Search B/search/?q=Q&target_type=posts|hubs|users|comments&order_by=relevance|date: lists 3, 8, 10, 7.
 *    No target_type = posts. Q "[tag]" matches a tag; otherwise Q is a case-insensitive substring.
 *
 * 15. Edit form (getPostForm): B/topic/edit/ID/ (the author only; others get no form)
 *    div.topic_add > form#topic_form.form_topic-add           -> PostForm.form (outerHtml)
 *
 * 16. Post lists (X = "", /flows/F/ (habrahabr), /posts/R/ (geektimes, megamozg), /hub/A/), newest first:
 *    X, X/all/, X/all/topN/ and X/topN/ (N = 10, 25, 50, 100: score >= N), X/interesting/ (score >= 10),
 *    X/top/ and X/best/ (+ daily/, weekly/, monthly/, alltime/; by score within that span of the data's "now";
 *    none = daily), /feed/ (+ all/, top/, interesting/: hubs, users and companies the viewer follows),
 *    /sandbox/, /sandbox/invited/, /users/L/topics/, /users/L/topics/drafts/ (owner only), /users/L/favorites/,
 *    /company/A/, /company/A/blog/.
 *
 * =============================================================================================================
 * OTHER ENDPOINTS (network.md 1.2 to 1.6)
 *  /json/...   POST form -> JSON object (see json() below); without a session {"messages":"error","system_errors":[..]}.
 *  Sign-in     GET B/auth/login/ -> 302 https://id.tmtm.ru/login/?state=S&consumer=C&lang=ru
 *              id.tmtm.ru/ajax/validate/email/ (any method; value=E) -> {"messages":"ok"} or {"errors":{"email":..}}
 *              id.tmtm.ru/ajax/login/ (any method; state, email, password, consumer) ->
 *                "window.location.href = 'https://HOST:8443/auth/callback/?code=K&state=S';" or
 *                "{'errors':{'password':'Неверный e-mail или пароль'}}"
 *              https://HOST:8443/auth/callback/?code=K -> 302 B/ + Set-Cookie PHPSESSID, Set-Cookie hsec_id (last).
 *              Port 8443 (standin.callbackPort) serves the same site through a hand-written writer: the JDK server
 *              sends the header as "Set-cookie", and the app looks for names containing "Cookie".
 *              B/auth/logout/ -> 302 B/, session dropped.
 *  tmfeed.ru   /api/v1/habrahabr-geektimes_{top_daily,top_weekly,top_monthly,top_alltime,all_alltime}.json: an array
 *              of {url, title, site, score, time_published (yyyy-MM-dd'T'HH:mm:ssZ), comments_count, reading_count,
 *              favorites_count}.
 *  Images      the image hosts (any path) and site paths ending .png/.jpg/.gif -> stubs/site/image.png.
 *  Reset       http://ADDRESS/standin/reset -> state reloaded from the data file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static standin.Model.dbl;
import static standin.Model.find;
import static standin.Model.has;
import static standin.Model.list;
import static standin.Model.maps;
import static standin.Model.num;
import static standin.Model.str;

/**
 * API: {@link #start()} (idempotent, from any test class and any class loader: the server runs once per JVM,
 * in the class loaded by the system class loader), {@link #reset()} / {@link #reset(String)} (state back to the
 * data file, or to another data file), {@link #main} (the README's start: runs until killed).
 * Files: stubs/site (or the system property standin.dir): data.json (or standin.data), standin.p12 (key store
 * and trust store, password "standin"), hosts (for -Djdk.net.hosts.file), image.png.
 */
public class StandInSite {

    private static final String[] IMAGE_HOSTS = {"habrastorage.org", "hsto.org", "img.youtube.com", "www.youtube.com", "youtube.com",
            "habracdn.net"};
    private static final Pattern PAGE = Pattern.compile("^(.*/)page(\\d+)/$");
    private static final Pattern TM = Pattern.compile("^/api/v1/habrahabr-geektimes_(top_daily|top_weekly|top_monthly|top_alltime|all_alltime)\\.json$");
    private static final int CALLBACK_PORT = Integer.getInteger("standin.callbackPort", 8443);
    private static final Pattern TRACKED = Pattern.compile("^tracked_posts\\[(\\d+)]$");

    private static Model model;
    private static String dataFile;
    private static HttpServer https;
    private static byte[] png;

    /** One request, as the pages see it. */
    static final class Req {
        String host;
        Map<String, Object> site;
        String base;
        String path;
        String listPath;
        int page = 1;
        String rawQuery;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, Object> viewer;
        String next;
        String prev;
    }

    // where the hosts file puts the sites: 127.0.0.1, or another loopback address with -Dstandin.hosts=FILE
    static String address() {
        try {
            return InetAddress.getByName("habrahabr.ru").getHostAddress();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println(Boolean.getBoolean("standin.elsewhere") ? "Stand-in site: already running"
                : "Stand-in site on " + address() + ":443, :80 and :" + CALLBACK_PORT + ", data " + dataFile);
    }

    public static void start() {
        if (!delegated("start", new Class<?>[0])) startHere();
    }

    public static void reset() {
        reset(null);
    }

    /** Reloads the state from the given data file (null: the default one). */
    public static void reset(String file) {
        if (!delegated("reset", new Class<?>[]{String.class}, file)) resetHere(file);
    }

    /** Runs the method in the copy of this class that the system class loader holds (Robolectric loads its own). */
    private static boolean delegated(String method, Class<?>[] types, Object... args) {
        ClassLoader sys = ClassLoader.getSystemClassLoader();
        if (StandInSite.class.getClassLoader() == sys) return false;
        try {
            Class.forName(StandInSite.class.getName(), true, sys).getMethod(method, types).invoke(null, args);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dir() {
        String trust = System.getProperty("javax.net.ssl.trustStore", "");
        String def = trust.endsWith("standin.p12") ? new File(trust).getParent() : "stubs/site";
        return System.getProperty("standin.dir", def);
    }

    private static synchronized void startHere() {
        if (https != null || Boolean.getBoolean("standin.elsewhere")) return;
        ServerSocket callback = null;
        HttpServer[] servers = new HttpServer[2];
        try {
            resetHere(null);
            png = Files.readAllBytes(Paths.get(dir(), "image.png"));
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir(), "standin.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            callback = ssl.getServerSocketFactory().createServerSocket(CALLBACK_PORT, 16, InetAddress.getByName(address()));
            HttpsServer s = HttpsServer.create(new InetSocketAddress(address(), 443), 64);
            servers[0] = s;
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers[1] = HttpServer.create(new InetSocketAddress(address(), 80), 64);
            for (HttpServer x : servers) {
                x.createContext("/", StandInSite::handle);
                x.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in site");
                    t.setDaemon(true);
                    return t;
                }));
                x.start();
            }
            rawServer(callback);
            https = s;
        } catch (BindException e) {
            // another process (e.g. the README's start) already serves the ports: use it
            for (HttpServer x : servers) if (x != null) x.stop(0);
            try {
                if (callback != null) callback.close();
            } catch (IOException ignored) {
                // closing a socket that never served
            }
            System.setProperty("standin.elsewhere", "true");
            System.err.println("stand-in site: ports 443/80/" + CALLBACK_PORT + " are taken, using the server that holds them");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in site did not start", e);
        }
    }

    private static void resetHere(String file) {
        if (Boolean.getBoolean("standin.elsewhere")) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://" + address() + "/standin/reset").openConnection();
                c.getInputStream().close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        synchronized (StandInSite.class) {
            dataFile = file != null ? file : System.getProperty("standin.data", new File(dir(), "data.json").getPath());
            try {
                model = new Model(dataFile);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in site: cannot read " + dataFile, e);
            }
        }
    }

    // ---- HTTP

    private static final class Answer {
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        final List<String[]> headers = new ArrayList<>();

        Answer text(int status, String type, String text) {
            this.status = status;
            this.type = type;
            this.body = text.getBytes(StandardCharsets.UTF_8);
            return this;
        }

        Answer redirect(String location) {
            status = 302;
            headers.add(new String[]{"Location", location});
            body = new byte[0];
            return this;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (StandInSite.class) {
                a = answer(request(ex.getRequestHeaders().getFirst("Host"), ex.getRequestURI(), new String(in, StandardCharsets.UTF_8)),
                        cookies(ex.getRequestHeaders().getFirst("Cookie")));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            a = new Answer().text(500, "text/plain; charset=utf-8", "stand-in site: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        for (String[] h : a.headers) ex.getResponseHeaders().add(h[0], h[1]);
        boolean empty = a.body.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(a.status, empty ? -1 : a.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(a.body);
            }
        }
        ex.close();
    }

    /**
     * The sign-in callback port: the same pages, written by hand so that the header names go out as given.
     * The JDK server sends "Set-cookie", and the app looks for header names containing "Cookie".
     */
    private static void rawServer(ServerSocket ss) {
        Thread t = new Thread(() -> {
            while (!ss.isClosed()) {
                try (Socket s = ss.accept()) {
                    s.setSoTimeout(10000);
                    raw(s);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, "stand-in sign-in callback");
        t.setDaemon(true);
        t.start();
    }

    private static void raw(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] line = String.valueOf(in.readLine()).split(" ");
        String host = null, cookie = null;
        int length = 0;
        for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
            String name = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase();
            String value = h.substring(h.indexOf(':') + 1).trim();
            if (name.equals("host")) host = value;
            if (name.equals("cookie")) cookie = value;
            if (name.equals("content-length")) length = Integer.parseInt(value);
        }
        char[] body = new char[length];
        int n = 0;
        for (int k = 0; n < length && k >= 0; n += Math.max(k, 0)) k = in.read(body, n, length - n);
        Answer a;
        synchronized (StandInSite.class) {
            a = answer(request(host, java.net.URI.create(line.length > 1 ? line[1] : "/"), new String(body, 0, n)), cookies(cookie));
        }
        StringBuilder b = new StringBuilder("HTTP/1.1 ").append(a.status).append(a.status == 302 ? " Found" : " OK").append("\r\n");
        b.append("Content-Type: ").append(a.type).append("\r\nContent-Length: ").append(a.body.length).append("\r\nConnection: close\r\n");
        for (String[] h : a.headers) b.append(h[0]).append(": ").append(h[1]).append("\r\n");
        OutputStream out = s.getOutputStream();
        out.write(b.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(a.body);
        out.flush();
    }

    private static Map<String, String> params(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return into;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return into;
    }

    private static Req request(String host, java.net.URI uri, String body) {
        Req r = new Req();
        r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
        r.path = uri.getPath();
        r.rawQuery = uri.getRawQuery();
        params(r.rawQuery, r.query);
        params(body, r.form);
        return r;
    }

    private static Map<String, String> cookies(String raw) {
        Map<String, String> cookies = new LinkedHashMap<>();
        if (raw != null) {
            for (String c : raw.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    private static Answer answer(Req r, Map<String, String> cookies) {
        Answer a = new Answer();
        if (r.path.equals("/standin/reset")) {
            resetHere(null);
            return a.text(200, "text/plain; charset=utf-8", "reset to " + dataFile);
        }
        for (String h : IMAGE_HOSTS) if (r.host.equals(h)) return image(a);
        if (r.host.equals("id.tmtm.ru")) return id(r, a);
        if (r.host.equals("tmfeed.ru")) return tm(r, a);
        r.site = model.site(r.host);
        if (r.site == null) return a.text(404, "text/plain; charset=utf-8", "stand-in site: unknown host " + r.host);
        r.base = "https://" + str(r.site, "host");
        r.viewer = model.viewer(cookies.get("PHPSESSID"), cookies.get("hsec_id"));
        if (r.path.matches(".*\\.(png|jpe?g|gif)$")) return image(a);
        if (!r.path.endsWith("/")) r.path += "/";
        if (r.path.startsWith("/json/")) return a.text(200, "application/json; charset=utf-8", Json.write(json(r)));
        if (r.path.startsWith("/auth/")) return auth(r, a, cookies);
        Matcher m = PAGE.matcher(r.path);
        if (m.matches()) {
            r.path = m.group(1);
            r.page = Math.max(1, Integer.parseInt(m.group(2)));
        }
        r.listPath = r.path;
        Pages pages = new Pages(model, r);
        String html = pages.page();
        return a.text(pages.status, "text/html; charset=utf-8", html);
    }

    private static Answer image(Answer a) {
        a.type = "image/png";
        a.body = png;
        return a;
    }

    // ---- sign-in: the sites' /auth/ and id.tmtm.ru

    private static Answer auth(Req r, Answer a, Map<String, String> cookies) {
        switch (r.path) {
            case "/auth/login/": {
                String state = model.token("st");
                model.states.put(state, str(r.site, "consumer"));
                return a.redirect("https://id.tmtm.ru/login/?state=" + state + "&consumer=" + str(r.site, "consumer") + "&lang=ru");
            }
            case "/auth/callback/": {
                String[] c = model.codes.remove(r.query.getOrDefault("code", ""));
                if (c == null || !c[1].equals(str(r.site, "host"))) {
                    return a.text(403, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>Ошибка входа</p></body></html>");
                }
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("PHPSESSID", model.token("sess"));
                s.put("hsec_id", model.token("hsec"));
                s.put("user", c[0]);
                maps(model.root, "sessions").add(s);
                a.redirect(r.base + "/");
                a.headers.add(new String[]{"Set-Cookie", "PHPSESSID=" + s.get("PHPSESSID") + "; path=/; HttpOnly"});
                a.headers.add(new String[]{"Set-Cookie", "hsec_id=" + s.get("hsec_id") + "; path=/; HttpOnly"});
                return a;
            }
            case "/auth/logout/":
                maps(model.root, "sessions").removeIf(s -> str(s, "PHPSESSID").equals(cookies.get("PHPSESSID")));
                return a.redirect(r.base + "/");
            default:
                return a.text(404, "text/plain; charset=utf-8", "not found");
        }
    }

    private static Map<String, Object> byEmail(String email) {
        return email == null ? null : find(model.users(), "email", email.trim().toLowerCase());
    }

    private static Answer id(Req r, Answer a) {
        Map<String, String> p = new LinkedHashMap<>(r.query);
        p.putAll(r.form);
        switch (r.path) {
            case "/ajax/validate/email/": {
                String email = p.getOrDefault("value", "");
                Map<String, Object> res = new LinkedHashMap<>();
                String error = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Неверный формат e-mail"
                        : byEmail(email) == null ? "Пользователь с таким e-mail не зарегистрирован" : null;
                res.put("messages", error == null ? "ok" : "error");
                if (error != null) {
                    Map<String, Object> errors = new LinkedHashMap<>();
                    errors.put("email", error);
                    res.put("errors", errors);
                }
                return a.text(200, "application/json; charset=utf-8", Json.write(res));
            }
            case "/ajax/login/": {
                String consumer = model.states.get(p.getOrDefault("state", ""));
                Map<String, Object> u = byEmail(p.get("email"));
                if (consumer == null) return a.text(200, "text/javascript; charset=utf-8", "{'errors':{'state':'Сессия входа устарела'}}");
                if (u == null || !str(u, "password").equals(p.get("password"))) {
                    return a.text(200, "text/javascript; charset=utf-8", "{'errors':{'password':'Неверный e-mail или пароль'}}");
                }
                String host = null;
                for (Map<String, Object> s : model.sites()) if (consumer.equals(str(s, "consumer"))) host = str(s, "host");
                String code = model.token("code");
                model.codes.put(code, new String[]{str(u, "login"), host});
                model.states.remove(p.get("state"));
                return a.text(200, "text/javascript; charset=utf-8",
                        "window.location.href = 'https://" + host + ":" + CALLBACK_PORT + "/auth/callback/?code=" + code + "&state=" + p.get("state") + "';");
            }
            default:
                return a.text(404, "text/plain; charset=utf-8", "not found");
        }
    }

    // ---- tmfeed.ru

    private static Answer tm(Req r, Answer a) {
        Matcher m = TM.matcher(r.path);
        if (!m.matches()) return a.text(404, "application/json; charset=utf-8", "{\"error\":\"not found\"}");
        String kind = m.group(1);
        long days = kind.endsWith("daily") ? 1 : kind.endsWith("weekly") ? 7 : kind.endsWith("monthly") ? 30 : -1;
        Date now = model.now();
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> s : model.sites()) {
            if (!str(s, "host").equals("habrahabr.ru") && !str(s, "host").equals("geektimes.ru")) continue;
            for (Map<String, Object> p : maps(s, "posts")) {
                if (Model.bool(p, "draft") || Model.bool(p, "sandbox")) continue;
                long age = now.getTime() - Model.date(str(p, "published")).getTime();
                if (days < 0 || age <= days * 24L * 3600 * 1000) posts.add(p);
            }
        }
        if (kind.startsWith("top")) posts.sort((x, y) -> Long.compare(num(y, "score"), num(x, "score")));
        else posts.sort((x, y) -> Model.date(str(y, "published")).compareTo(Model.date(str(x, "published"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            Map<String, Object> s = model.siteOfPost(num(p, "id"));
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("url", "https://" + str(s, "host") + (p.get("company") != null ? "/company/" + p.get("company") + "/blog/" : "/post/") + p.get("id") + "/");
            o.put("title", p.get("title"));
            o.put("site", str(s, "consumer"));
            o.put("score", p.get("score"));
            o.put("time_published", p.get("published"));
            o.put("comments_count", (long) maps(p, "comments").size());
            o.put("reading_count", p.get("views"));
            o.put("favorites_count", (long) model.favoriteCount(p));
            out.add(o);
        }
        return a.text(200, "application/json; charset=utf-8", Json.write(out));
    }

    // ---- /json/ actions (network.md 1.2, 1.3)

    private static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messages", "error");
        List<Object> l = new ArrayList<>();
        l.add(message);
        m.put("system_errors", l);
        return m;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("messages", "ok");
        return m;
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean toggle(List<Object> l, Object v, boolean on) {
        boolean had = has(l, v);
        if (on && !had) l.add(v);
        if (!on) Model.remove(l, v);
        return had != on;
    }

    private static Map<String, Object> json(Req r) {
        Map<String, Object> u = r.viewer;
        Map<String, String> f = r.form;
        if (u == null) return error("Необходимо авторизоваться");
        String login = str(u, "login");
        boolean readOnly = String.valueOf(u.get("status")).contains("read-only");
        switch (r.path) {
            case "/json/vote/": {
                String tt = f.getOrDefault("tt", "");
                long ti = id(f.get("ti"));
                Map<String, Object> target = null;
                String author = null;
                if (tt.equals("1")) {
                    target = find(model.users(), "id", ti);
                    author = str(target, "login");
                } else if (tt.equals("2")) {
                    target = model.post(ti);
                    author = str(target, "author");
                } else if (tt.equals("3")) {
                    Map<String, Object>[] c = model.comment(ti);
                    target = c == null ? null : c[0];
                    author = str(target, "author");
                }
                if (target == null) return error("Объект голосования не найден");
                if (readOnly) return error("Голосовать могут только пользователи с полным аккаунтом");
                if (login.equals(author)) return error("Нельзя голосовать за себя");
                String mark = login + " " + tt + " " + ti;
                if (model.votes.contains(mark)) return error("Вы уже голосовали");
                model.votes.add(mark);
                long v = "-1".equals(f.get("v")) ? -1 : 1;
                Map<String, Object> res = ok();
                if (tt.equals("1")) {
                    target.put("karma", dbl(target, "karma") + v);
                    res.put("score", Model.decimal(dbl(target, "karma")));
                } else {
                    target.put("score", num(target, "score") + v);
                    res.put("score", Model.signed(num(target, "score")));
                }
                return res;
            }
            case "/json/favorites/": {
                String tt = f.getOrDefault("tt", "");
                long ti = id(f.get("ti"));
                boolean add = "add".equals(f.get("action"));
                if (tt.equals("2") && model.post(ti) != null) toggle(list(u, "favorites"), ti, add);
                else if (tt.equals("3") && model.comment(ti) != null) toggle(list(u, "favorite_comments"), ti, add);
                else return error("Объект не найден");
                return ok();
            }
            case "/json/comment/": {
                Map<String, Object> p = model.post(id(f.get("ti")));
                if (p == null) return error("Публикация не найдена");
                if (readOnly) return error("Комментировать могут только пользователи с полным аккаунтом");
                String text = f.getOrDefault("text", "").trim();
                if (text.isEmpty()) return error("Текст комментария не может быть пустым");
                long parent = id(f.getOrDefault("parent_id", "0"));
                if (parent != 0 && find(maps(p, "comments"), "id", parent) == null) return error("Комментарий не найден");
                Map<String, Object> c = new LinkedHashMap<>();
                long cid = model.nextCommentId();
                c.put("id", cid);
                c.put("parent", Math.max(parent, 0));
                c.put("author", login);
                c.put("date", Model.iso(new Date()));
                c.put("score", 0L);
                c.put("text", Pages.esc(text).replace("&lt;blockquote&gt;", "<blockquote>").replace("&lt;/blockquote&gt;", "</blockquote>").replace("\n", "<br>"));
                c.put("banned", Boolean.FALSE);
                Map<String, Object> t = model.tracked(u, p.get("id"));
                boolean seenAll = t == null || num(t, "seen") >= maps(p, "comments").size();
                maps(p, "comments").add(c);
                if (t == null) {
                    t = new LinkedHashMap<>();
                    t.put("post", p.get("id"));
                    maps(u, "tracker").add(t);
                }
                if (seenAll) t.put("seen", (long) maps(p, "comments").size());
                Map<String, Object> res = ok();
                res.put("comment_id", cid);
                return res;
            }
            case "/json/subscription/": {
                long ti = id(f.get("target_id"));
                if (model.post(ti) == null) return error("Публикация не найдена");
                toggle(list(u, "mail"), ti, "subscribe".equals(f.get("action")));
                return ok();
            }
            case "/json/tracker/add/":
            case "/json/tracker/remove/": {
                Map<String, Object> p = model.post(id(f.get("target_id")));
                if (p == null) return error("Публикация не найдена");
                maps(u, "tracker").removeIf(t -> String.valueOf(t.get("post")).equals(String.valueOf(p.get("id"))));
                if (r.path.equals("/json/tracker/add/")) {
                    Map<String, Object> t = new LinkedHashMap<>();
                    t.put("post", p.get("id"));
                    t.put("seen", (long) maps(p, "comments").size());
                    maps(u, "tracker").add(t);
                }
                return ok();
            }
            case "/json/tracker/feed/mark_as_read/":
            case "/json/tracker/feed/remove/":
                for (String k : f.keySet()) {
                    Matcher m = TRACKED.matcher(k);
                    if (!m.matches()) continue;
                    Map<String, Object> t = model.tracked(u, Long.parseLong(m.group(1)));
                    if (t == null) continue;
                    if (r.path.endsWith("remove/")) maps(u, "tracker").remove(t);
                    else t.put("seen", (long) maps(model.post(num(t, "post")), "comments").size());
                }
                return ok();
            case "/json/users/follow/":
            case "/json/users/unfollow/": {
                String whom = f.getOrDefault("login", "");
                if (model.user(whom) == null) return error("Пользователь не найден");
                if (whom.equals(login)) return error("Нельзя подписаться на себя");
                List<Map<String, Object>> follows = maps(model.root, "follows");
                follows.removeIf(x -> str(x, "who").equals(login) && str(x, "whom").equals(whom));
                if (r.path.equals("/json/users/follow/")) {
                    Map<String, Object> x = new LinkedHashMap<>();
                    x.put("who", login);
                    x.put("whom", whom);
                    x.put("date", Model.iso(new Date()));
                    x.put("read", Boolean.FALSE);
                    follows.add(x);
                }
                return ok();
            }
            case "/json/corporation/follow/":
            case "/json/corporation/unfollow/": {
                long cid = id(f.get("company_id"));
                if (model.company(cid) == null) return error("Компания не найдена");
                toggle(list(u, "companies"), cid, r.path.endsWith("/follow/"));
                Map<String, Object> res = ok();
                res.put("fans_count_str", Model.plural(model.usersWith("companies", cid).size(), "подписчик", "подписчика", "подписчиков"));
                return res;
            }
            case "/json/hubs/subscribe/":
            case "/json/hubs/unsubscribe/": {
                long hid = id(f.get("hub_id"));
                Map<String, Object> h = model.hub(hid);
                if (h == null) return error("Хаб не найден");
                boolean on = r.path.endsWith("/subscribe/");
                toggle(list(u, "hubs"), hid, on);
                Map<String, Object> res = ok();
                res.put("message", (on ? "Вы подписались на хаб «" : "Вы отписались от хаба «") + str(h, "title") + "»");
                res.put("members_count_str", Model.plural(model.usersWith("hubs", hid).size(), "подписчик", "подписчика", "подписчиков"));
                return res;
            }
            case "/json/users/save_note/":
                return ok();
            default:
                return error("Неизвестный запрос");
        }
    }
}
