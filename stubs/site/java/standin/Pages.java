/*
 * Part of the stand-in site (see StandInSite.java, whose top comment is the markup specification): the HTML
 * pages of habrahabr.ru, geektimes.ru and megamozg.ru, built from the Model for one request.
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.Model.bool;
import static standin.Model.dbl;
import static standin.Model.find;
import static standin.Model.has;
import static standin.Model.list;
import static standin.Model.maps;
import static standin.Model.num;
import static standin.Model.str;

final class Pages {

    private static final long DAY = 24L * 3600 * 1000;
    private static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"");
    private static final Pattern BLOCK = Pattern.compile("<(blockquote|img|pre|table|iframe|div)");

    private final Model m;
    private final StandInSite.Req r;
    private final Map<String, Object> site;
    private final Map<String, Object> viewer;
    private final String base;
    /** Set by the routes: 404 when nothing matched. */
    int status = 200;

    Pages(Model m, StandInSite.Req r) {
        this.m = m;
        this.r = r;
        this.site = r.site;
        this.viewer = r.viewer;
        this.base = r.base;
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- routes

    String page() {
        String[] s = Arrays.stream(r.path.split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
        String first = s.length > 0 ? s[0] : "";
        String[] rest = s.length > 1 ? Arrays.copyOfRange(s, 1, s.length) : new String[0];
        String flowPath = str(site, "flow_path");
        switch (first) {
            case "post":
                return s.length == 2 ? postPage(m.post(number(s[1]))) : notFound();
            case "topic":
                return s.length == 3 && s[1].equals("edit") ? editForm(m.post(number(s[2]))) : notFound();
            case "company":
                return company(rest);
            case "tracker":
                return tracker(rest);
            case "search":
                return rest.length == 0 ? search() : notFound();
            case "hubs": {
                if (rest.length > 1) return notFound();
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> h : maps(site, "hubs")) {
                    if (rest.length == 0 || rest[0].equals(str(h, "rubric"))) l.add(h);
                }
                l.sort(Comparator.comparingDouble(h -> -dbl(h, "index")));
                return hubList("Хабы", l);
            }
            case "companies":
                return companies(rest);
            case "users":
                return users(rest);
            case "hub": {
                if (rest.length == 0) return notFound();
                Map<String, Object> h = find(maps(site, "hubs"), "alias", rest[0]);
                if (h == null) return notFound();
                String[] sub = Arrays.copyOfRange(rest, 1, rest.length);
                if (sub.length == 1 && sub[0].equals("authors")) return userList("Авторы", authors(p -> has(list(p, "hubs"), rest[0])));
                return postList(str(h, "title"), scoped(published(p -> has(list(p, "hubs"), rest[0])), sub));
            }
            case "feed":
                return postList("Лента", scoped(viewer == null ? new ArrayList<>() : published(this::inFeed), rest));
            case "sandbox":
                if (rest.length > 1 || rest.length == 1 && !rest[0].equals("invited")) return notFound();
                return postList("Песочница", newest(posts(p -> bool(p, "sandbox") && !bool(p, "draft")
                        && (rest.length == 0 || bool(m.user(str(p, "author")), "invited")))));
            default:
                if (first.equals(flowPath)) {
                    if (rest.length == 0) return notFound();
                    Map<String, Object> f = find(maps(site, "flows"), "alias", rest[0]);
                    if (f == null) return notFound();
                    String[] sub = Arrays.copyOfRange(rest, 1, rest.length);
                    if (sub.length == 1 && sub[0].equals("hubs")) {
                        List<Map<String, Object>> l = new ArrayList<>();
                        for (Map<String, Object> h : maps(site, "hubs")) if (rest[0].equals(str(h, "rubric"))) l.add(h);
                        return hubList("Хабы потока", l);
                    }
                    if (sub.length == 1 && sub[0].equals("authors")) return userList("Авторы", authors(p -> rest[0].equals(str(p, "flow"))));
                    return postList(str(f, "title"), scoped(published(p -> rest[0].equals(str(p, "flow"))), sub));
                }
                return postList("Публикации", scoped(published(p -> true), s));
        }
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String company(String[] rest) {
        if (rest.length == 0) return notFound();
        Map<String, Object> c = find(maps(site, "companies"), "alias", rest[0]);
        if (c == null) return notFound();
        String[] sub = Arrays.copyOfRange(rest, 1, rest.length);
        String only = sub.length == 1 ? sub[0] : "";
        if (sub.length == 0 || only.equals("blog")) return postList(str(c, "name"), newest(published(p -> rest[0].equals(str(p, "company")))));
        if (sub.length == 2 && sub[0].equals("blog")) {
            Map<String, Object> p = find(maps(site, "posts"), "id", number(sub[1]));
            return p != null && rest[0].equals(str(p, "company")) ? postPage(p) : notFound();
        }
        if (only.equals("profile")) return companyProfile(c);
        if (only.equals("fans")) return userList("Подписчики", m.usersWith("companies", c.get("id")));
        return notFound();
    }

    private String companies(String[] rest) {
        boolean fresh = rest.length > 0 && rest[rest.length - 1].equals("new");
        int n = fresh ? rest.length - 1 : rest.length;
        if (!(n == 0 || n == 2 && rest[0].equals("category"))) return notFound();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : maps(site, "companies")) {
            if (n == 0 || rest[1].equals(str(c, "category"))) l.add(c);
        }
        if (fresh) l.sort(Comparator.comparing((Map<String, Object> c) -> Model.date(str(c, "created"))).reversed());
        else l.sort(Comparator.comparingDouble(c -> -dbl(c, "index")));
        return companyList("Компании", l);
    }

    private String users(String[] rest) {
        if (rest.length == 0) {
            List<Map<String, Object>> l = new ArrayList<>(m.users());
            l.sort(Comparator.comparingDouble(u -> -dbl(u, "rating")));
            return userList("Пользователи", l);
        }
        Map<String, Object> u = m.user(rest[0]);
        if (u == null) return notFound();
        String login = rest[0];
        String sub = String.join("/", Arrays.copyOfRange(rest, 1, rest.length));
        switch (sub) {
            case "":
                return userProfile(u);
            case "topics":
                return postList("Публикации", newest(published(p -> login.equals(str(p, "author")))));
            case "topics/drafts":
                return postList("Черновики", viewer != u ? new ArrayList<>()
                        : newest(posts(p -> bool(p, "draft") && login.equals(str(p, "author")))));
            case "favorites":
                return postList("Избранное", posts(p -> has(list(u, "favorites"), p.get("id"))));
            case "comments":
                return commentList("Комментарии", comments(c -> login.equals(str(c[0], "author"))));
            case "favorites/comments":
                return commentList("Избранное", comments(c -> has(list(u, "favorite_comments"), c[0].get("id"))));
            case "subscription/followers": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> f : maps(m.root, "follows")) if (login.equals(str(f, "whom"))) l.add(m.user(str(f, "who")));
                return userList("Подписчики", l);
            }
            default:
                return notFound();
        }
    }

    private String tracker(String[] rest) {
        String sub = String.join("/", rest);
        if (sub.equals("subscribers")) {
            List<Map<String, Object>> l = new ArrayList<>();
            if (viewer != null) {
                for (Map<String, Object> f : maps(m.root, "follows")) if (str(viewer, "login").equals(str(f, "whom"))) l.add(0, f);
            }
            String html = pageOf("content-list_tracker-events", l, f -> el("li", "content-list__item tracker-event" + (bool(f, "read") ? "" : " tracker-event_new"),
                    "", span("tracker-event__date", Model.shown(str(f, "date"), true)) + div("tracker-event__text",
                    a("tracker-event__user", userUrl(str(f, "who")), esc(str(f, "who"))) + " подписался на ваши публикации")));
            for (Map<String, Object> f : l) f.put("read", Boolean.TRUE);
            return frame("Трекер", html);
        }
        if (!sub.isEmpty() && !sub.equals("my")) return notFound();
        List<Map<String, Object>> l = new ArrayList<>();
        if (viewer != null) {
            for (Map<String, Object> t : maps(viewer, "tracker")) {
                Map<String, Object> p = find(maps(site, "posts"), "id", t.get("post"));
                if (p != null && (sub.isEmpty() || str(viewer, "login").equals(str(p, "author")))) l.add(p);
            }
        }
        return frame("Трекер", pageOf("content-list_tracker", l, p -> {
            int fresh = m.newComments(viewer, p);
            return el("li", "content-list__item tracker-item" + (fresh > 0 ? " tracker-item_new" : ""), " data-id=\"" + p.get("id") + "\"",
                    "<input type=\"checkbox\" class=\"tracker-item__checkbox\" name=\"tracked_posts[" + p.get("id") + "]\">"
                    + a("tracker-item__title", postUrl(p), esc(str(p, "title"))) + " " + a("tracker-item__author", userUrl(str(p, "author")), esc(str(p, "author")))
                    + " " + span("tracker-item__comments-count", maps(p, "comments").size()) + (fresh > 0 ? " " + span("tracker-item__comments-new", "+" + fresh) : ""));
        }));
    }

    private String search() {
        String q = r.query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        String type = r.query.getOrDefault("target_type", "posts");
        switch (type) {
            case "hubs": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> h : maps(site, "hubs")) if (matches(q, h, "title", "description")) l.add(h);
                for (Map<String, Object> c : maps(site, "companies")) if (matches(q, c, "name", "description")) l.add(c);
                return hubList("Поиск", l);
            }
            case "users": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> u : m.users()) if (matches(q, u, "login", "name")) l.add(u);
                return userList("Поиск", l);
            }
            case "comments":
                return commentList("Поиск", comments(c -> !bool(c[0], "banned") && text(str(c[0], "text")).contains(q)));
            default: {
                Matcher tag = Pattern.compile("^\\[(.+)]$").matcher(q);
                List<Map<String, Object>> l = published(p -> {
                    if (tag.matches()) {
                        for (Object t : list(p, "tags")) if (t.toString().toLowerCase(Locale.ROOT).equals(tag.group(1))) return true;
                        return false;
                    }
                    return !q.isEmpty() && (text(str(p, "title")).contains(q) || text(str(p, "body")).contains(q));
                });
                return postList("Поиск", "date".equals(r.query.get("order_by")) ? newest(l) : best(l));
            }
        }
    }

    private static boolean matches(String q, Map<String, Object> o, String a, String b) {
        return !q.isEmpty() && (text(str(o, a)).contains(q) || text(str(o, b)).contains(q));
    }

    private static String text(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
    }

    // ---- selections

    private List<Map<String, Object>> posts(Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : maps(site, "posts")) if (p.test(x)) l.add(x);
        return l;
    }

    private List<Map<String, Object>> published(Predicate<Map<String, Object>> p) {
        return posts(x -> !bool(x, "draft") && !bool(x, "sandbox") && p.test(x));
    }

    private boolean inFeed(Map<String, Object> p) {
        for (Object a : list(p, "hubs")) {
            Map<String, Object> h = find(maps(site, "hubs"), "alias", a);
            if (h != null && has(list(viewer, "hubs"), h.get("id"))) return true;
        }
        Map<String, Object> c = find(maps(site, "companies"), "alias", p.get("company"));
        return c != null && has(list(viewer, "companies"), c.get("id")) || m.follows(str(viewer, "login"), str(p, "author"));
    }

    private List<Map<String, Object>> authors(Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> x : published(p)) {
            Map<String, Object> u = m.user(str(x, "author"));
            if (!l.contains(u)) l.add(u);
        }
        return l;
    }

    /** [comment, post] of this site in the order of posts, newest comment first. */
    private List<Map<String, Object>[]> comments(Predicate<Map<String, Object>[]> p) {
        List<Map<String, Object>[]> l = new ArrayList<>();
        for (Map<String, Object> x : maps(site, "posts")) {
            for (Map<String, Object> c : maps(x, "comments")) {
                @SuppressWarnings("unchecked") Map<String, Object>[] pair = new Map[]{c, x};
                if (p.test(pair)) l.add(pair);
            }
        }
        l.sort(Comparator.comparing((Map<String, Object>[] c) -> Model.date(str(c[0], "date"))).reversed());
        return l;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> l) {
        l.sort(Comparator.comparing((Map<String, Object> p) -> Model.date(str(p, "published"))).reversed());
        return l;
    }

    private static List<Map<String, Object>> best(List<Map<String, Object>> l) {
        l.sort(Comparator.comparingLong((Map<String, Object> p) -> -num(p, "score")));
        return l;
    }

    /** The post-list suffixes of section 16; null when the suffix is none of them. */
    private List<Map<String, Object>> scoped(List<Map<String, Object>> l, String[] sub) {
        String s = String.join("/", sub);
        if (s.isEmpty() || s.equals("all")) return newest(l);
        if (s.equals("interesting")) return newest(filter(l, p -> num(p, "score") >= 10));
        Matcher top = Pattern.compile("(all/)?top(10|25|50|100)").matcher(s);
        if (top.matches()) return newest(filter(l, p -> num(p, "score") >= Long.parseLong(top.group(2))));
        Matcher period = Pattern.compile("(top|best)(/(daily|weekly|monthly|alltime))?").matcher(s);
        if (!period.matches()) return null;
        String span = period.group(3) == null ? "daily" : period.group(3);
        long days = span.equals("daily") ? 1 : span.equals("weekly") ? 7 : span.equals("monthly") ? 30 : -1;
        // Periods count back from the data file's fixed now, not the real clock. A post published
        // two days before now falls inside weekly and monthly but not daily. alltime sets days to
        // -1, which keeps every post.
        Date now = m.now();
        return best(filter(l, p -> days < 0 || now.getTime() - Model.date(str(p, "published")).getTime() <= days * DAY));
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> l, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : l) if (p.test(x)) out.add(x);
        return out;
    }

    // ---- markup helpers

    /** {@code <tag class="cls"attrs>inner</tag>}; attrs is empty or starts with a space. */
    private static String el(String tag, String cls, String attrs, Object inner) {
        return "<" + tag + " class=\"" + cls + "\"" + attrs + ">" + inner + "</" + tag + ">";
    }

    private static String a(String cls, String href, Object inner) {
        return el("a", cls, " href=\"" + href + "\"", inner);
    }

    private static String span(String cls, Object inner) {
        return el("span", cls, "", inner);
    }

    private static String div(String cls, Object inner) {
        return el("div", cls, "", inner);
    }

    private static String img(String cls, String src) {
        return "<img class=\"" + cls + "\" src=\"" + src + "\">";
    }

    private static String item(String kind, String id, Object dataId, String inner) {
        return el("li", "content-list__item " + kind, " id=\"" + id + "\" data-id=\"" + dataId + "\"", inner);
    }

    private static String follow(boolean in, String attrs) {
        return el("button", "btn btn_subscribe", " data-action=\"" + (in ? "unfollow" : "follow") + "\"" + attrs, in ? "Отписаться" : "Подписаться");
    }

    private static String media(String kind, String url, String icon, String body, String after) {
        return div("media-obj media-obj_" + kind, a("media-obj__image", url, img("media-obj__image-pic", icon)) + div("media-obj__body", body) + after);
    }

    private static String fans(long n) {
        return Model.plural(n, "подписчик", "подписчика", "подписчиков");
    }

    private static String pubs(long n) {
        return Model.plural(n, "публикация", "публикации", "публикаций");
    }

    private String userInfo(String cls, String nick, String login) {
        return a(cls, userUrl(login), img("user-info__image-pic", avatar(login)) + span("user-info__nickname " + nick, esc(login)));
    }

    // ---- frame and pagination

    private String userUrl(String login) {
        return base + "/users/" + login + "/";
    }

    static String avatar(String login) {
        return "https://habrastorage.org/getpro/habr/avatars/" + login + ".png";
    }

    private static String icon(String kind, Map<String, Object> o) {
        return "https://habrastorage.org/getpro/habr/" + kind + "/" + o.get("alias") + ".png";
    }

    private String postUrl(Map<String, Object> p) {
        String b = "https://" + str(m.siteOfPost(num(p, "id")), "host");
        return b + (p.get("company") != null ? "/company/" + p.get("company") + "/blog/" : "/post/") + p.get("id") + "/";
    }

    String frame(String title, String content) {
        String name = esc(str(site, "name"));
        String right;
        if (viewer == null) {
            right = a("btn btn_navbar_login", base + "/auth/login/", "Войти");
        } else {
            String login = str(viewer, "login");
            int count = m.trackerCount(viewer, site);
            right = a("btn btn_navbar_tracker", base + "/tracker/", count > 0 ? span("badge", count) : "")
                    + div("dropdown", el("button", "btn btn_navbar_user", "", img("user-info__image-pic", avatar(login)))
                    + div("dropdown-container", a("dropdown__user-info user-info", userUrl(login), span("user-info__nickname", esc(login)))
                    + span("dropdown__user-stats", "карма " + Model.decimal(dbl(viewer, "karma")) + ", рейтинг " + Model.decimal(dbl(viewer, "rating")))
                    + el("ul", "n-dropdown-menu", "", el("li", "n-dropdown-menu__item", "", "<a href=\"" + userUrl(login) + "\">Профиль</a>")
                    + el("li", "n-dropdown-menu__item", "", "<a href=\"" + base + "/tracker/\">Трекер</a>")
                    + el("li", "n-dropdown-menu__item", "", a("n-dropdown-menu__item-link_exit", base + "/auth/logout/", "Выход")))));
        }
        String arrows = "";
        if (r.next != null) {
            arrows = el("ul", "arrows-pagination", "", (r.prev != null ? arrow("prev", r.prev, "←") : "") + arrow("next", r.next, "→"));
        }
        return "<!DOCTYPE html><html lang=\"ru\"><head><meta charset=\"utf-8\"><title>" + esc(title) + " / " + name + "</title></head><body>"
                + div("layout", div("main-navbar", div("main-navbar__section main-navbar__section_left", a("main-navbar__logo", base + "/", name))
                + div("main-navbar__section main-navbar__section_right", right)) + div("page", content) + div("page__footer", arrows))
                + "</body></html>";
    }

    private static String arrow(String kind, String href, String text) {
        return el("li", "arrows-pagination__item", "", a("arrows-pagination__item-link arrows-pagination__item-link_" + kind, esc(href), text));
    }

    /** One page of the list (page size from the data file); sets the arrows' targets for frame(). */
    private <T> String pageOf(String kind, List<T> items, Function<T, String> card) {
        int size = (int) num(m.root, "page_size");
        int from = (r.page - 1) * size;
        String q = r.rawQuery == null ? "" : "?" + r.rawQuery;
        if (from + size < items.size()) r.next = r.listPath + "page" + (r.page + 1) + "/" + q;
        if (r.page > 1) r.prev = r.listPath + (r.page > 2 ? "page" + (r.page - 1) + "/" : "") + q;
        StringBuilder b = new StringBuilder();
        for (int i = from; i < Math.min(items.size(), from + size); i++) b.append(card.apply(items.get(i)));
        return el("ul", "content-list " + kind, "", b);
    }

    String notFound() {
        status = 404;
        return frame("Страница не найдена", div("error-page", el("h1", "error-page__title", "", "Страница не найдена")));
    }

    // ---- post lists and posts

    private String postList(String title, List<Map<String, Object>> posts) {
        return posts == null ? notFound() : frame(title, pageOf("content-list_posts", posts, this::postCard));
    }

    private String meta(Map<String, Object> p) {
        String a = str(p, "author");
        return el("header", "post__meta", "", userInfo("post__user-info user-info", "user-info__nickname_small", a)
                + " " + span("post__user-rating", Model.decimal(dbl(m.user(a), "rating"))) + " " + span("post__time", Model.shown(str(p, "published"), true))
                + (p.get("flag") != null ? " " + span("post__flag", esc(str(p, "flag"))) : ""));
    }

    private String links(Map<String, Object> p) {
        StringBuilder b = new StringBuilder();
        Map<String, Object> c = find(maps(site, "companies"), "alias", p.get("company"));
        if (c != null) b.append(a("post__company-link", base + "/company/" + c.get("alias") + "/", esc(str(c, "name"))));
        Map<String, Object> f = find(maps(site, "flows"), "alias", p.get("flow"));
        if (f != null) b.append(a("post__flow", base + "/" + str(site, "flow_path") + "/" + f.get("alias") + "/", esc(str(f, "title"))));
        if (viewer != null && str(viewer, "login").equals(str(p, "author"))) b.append(a("post__edit", "/topic/edit/" + p.get("id") + "/", "Редактировать"));
        StringBuilder hubs = new StringBuilder();
        for (Object x : list(p, "hubs")) {
            Map<String, Object> h = find(maps(site, "hubs"), "alias", x);
            hubs.append(el("li", "inline-list__item inline-list__item_hub", "",
                    a("inline-list__item-link hub-link", base + "/hub/" + x + "/", esc(h == null ? x.toString() : str(h, "title")))));
        }
        return b + el("ul", "inline-list post__hubs", "", hubs);
    }

    private String stats(Map<String, Object> p) {
        Object id = p.get("id");
        boolean fav = viewer != null && has(list(viewer, "favorites"), id);
        int fresh = m.newComments(viewer, p);
        return el("footer", "post__footer", "", el("ul", "post-stats", "",
                el("li", "post-stats__item post-stats__item_voting-wjt", "", div("voting-wjt voting-wjt_post", span("voting-wjt__counter", Model.signed(num(p, "score")))))
                + el("li", "post-stats__item post-stats__item_bookmark", "", el("button", "btn bookmark__button",
                " data-action=\"" + (fav ? "remove" : "add") + "\" data-id=\"" + id + "\"", span("bookmark__counter", m.favoriteCount(p))))
                + el("li", "post-stats__item post-stats__item_views", "", span("post-stats__views-count", num(p, "views")))
                + el("li", "post-stats__item post-stats__item_comments", "", a("post-stats__comments-link", postUrl(p) + "#comments", maps(p, "comments").size())
                + (fresh > 0 ? span("post-stats__comments-count_new", "+" + fresh) : ""))));
    }

    private String postCard(Map<String, Object> p) {
        String body = str(p, "body");
        Matcher block = BLOCK.matcher(body);
        String teaser = (block.find() ? body.substring(0, block.start()) : body).replaceAll("<br\\s*/?>", " ").replaceAll("<[^>]*>", "")
                .replaceAll("\\s+", " ").trim();
        if (teaser.length() > 200) teaser = teaser.substring(0, 200) + "…";
        Matcher img = IMG.matcher(body);
        boolean draft = bool(p, "draft");
        return item("content-list__item_post", "post_" + p.get("id"), p.get("id"), el("article", "post post_preview" + (draft ? " post_draft" : ""), "",
                meta(p) + el("h2", "post__title", "", a("post__title_link", postUrl(p), esc(str(p, "title")))) + links(p)
                + div("post__body post__body_crop", div("post__text post__text-html", esc(teaser) + (img.find() ? "<br><img src=\"" + img.group(1) + "\">" : ""))
                + a("btn post__habracut-btn", postUrl(p) + "#habracut", "Читать дальше →")) + (draft ? "" : stats(p))));
    }

    private String postPage(Map<String, Object> p) {
        if (p == null || m.siteOfPost(num(p, "id")) != site || bool(p, "draft") && viewer != m.user(str(p, "author"))) return notFound();
        StringBuilder tags = new StringBuilder();
        for (Object t : list(p, "tags")) {
            tags.append(el("li", "inline-list__item inline-list__item_tag", "", a("inline-list__item-link post__tag",
                    base + "/search/?q=" + enc("[" + t + "]") + "&amp;target_type=posts&amp;order_by=date", esc(t.toString()))));
        }
        return frame(str(p, "title"), div("post_page", el("article", "post post_full", " id=\"post_" + p.get("id") + "\" data-id=\"" + p.get("id") + "\"",
                meta(p) + el("h1", "post__title", "", span("post__title-text", esc(str(p, "title")))) + links(p)
                + div("post__body post__body_full", el("div", "post__text post__text-html", " id=\"post-content-body\"", str(p, "body")))
                + el("ul", "inline-list post__tags", "", tags) + stats(p)) + commentsSection(p)));
    }

    private String commentsSection(Map<String, Object> p) {
        List<Map<String, Object>> all = maps(p, "comments");
        int fresh = m.newComments(viewer, p);
        List<Object> newIds = new ArrayList<>();
        List<Map<String, Object>> byId = new ArrayList<>(all);
        byId.sort(Comparator.comparingLong(c -> num(c, "id")));
        for (int i = byId.size() - fresh; i < byId.size(); i++) newIds.add(byId.get(i).get("id"));
        Map<String, Object> t = m.tracked(viewer, p.get("id"));
        if (t != null) t.put("seen", (long) all.size());
        StringBuilder b = new StringBuilder();
        thread(b, p, all, 0L, newIds);
        String form = viewer == null ? "" : el("form", "comments-section__subscribe", "",
                "<input type=\"checkbox\" class=\"checkbox\" name=\"subscribe_comments\" id=\"subscribe_comments\""
                + (has(list(viewer, "mail"), p.get("id")) ? " checked" : "") + "> Получать ответы на e-mail "
                + "<input type=\"checkbox\" class=\"checkbox\" name=\"comments_tracking\" id=\"comments_tracking\""
                + (t != null ? " checked" : "") + "> Отслеживать новые комментарии");
        return el("div", "comments-section", " id=\"comments\"", el("h2", "comments-section__head", "", "Комментарии "
                + el("span", "comments-section__head-counter", " id=\"comments_count\"", all.size()))
                + el("ul", "content-list content-list_comments", " id=\"comments-list\"", b) + form);
    }

    private void thread(StringBuilder b, Map<String, Object> p, List<Map<String, Object>> all, long parent, List<Object> newIds) {
        List<Map<String, Object>> kids = new ArrayList<>();
        for (Map<String, Object> c : all) if (num(c, "parent") == parent) kids.add(c);
        kids.sort(Comparator.comparingLong(c -> num(c, "id")));
        for (Map<String, Object> c : kids) {
            boolean banned = bool(c, "banned");
            b.append(el("li", "content-list__item content-list__item_comment", " id=\"comment_" + c.get("id") + "\" data-id=\"" + c.get("id")
                    + "\" data-parent_id=\"" + parent + "\"", div("comment" + (has(newIds, c.get("id")) ? " comment_new" : "") + (banned ? " comment_banned" : ""),
                    banned ? div("comment__message comment__message_banned", "НЛО прилетело и опубликовало эту надпись здесь")
                            : commentHead(c, p) + div("comment__message", str(c, "text")))));
            thread(b, p, all, num(c, "id"), newIds);
        }
    }

    private String commentHead(Map<String, Object> c, Map<String, Object> p) {
        boolean fav = viewer != null && has(list(viewer, "favorite_comments"), c.get("id"));
        return div("comment__head", userInfo("user-info user-info_inline comment__user-info", "user-info__nickname_comment", str(c, "author"))
                + " " + el("time", "comment__date-time", "", Model.shown(str(c, "date"), true)) + " "
                + a("icon_comment-anchor", postUrl(p) + "#comment_" + c.get("id"), "#")
                + el("button", "btn icon_comment-bookmark", " data-action=\"" + (fav ? "remove" : "add") + "\" data-id=\"" + c.get("id") + "\"", "")
                + div("voting-wjt voting-wjt_comments", span("voting-wjt__counter", Model.signed(num(c, "score")))));
    }

    private String commentList(String title, List<Map<String, Object>[]> l) {
        return frame(title, pageOf("content-list_comments", l, c -> el("li", "content-list__item content-list__item_comment content-list__item_comment-plain",
                " id=\"comment_" + c[0].get("id") + "\"", el("div", "comment", " data-id=\"" + c[0].get("id") + "\"", div("comment__post", a("comment__post-link", postUrl(c[1]), esc(str(c[1], "title")))
                + " " + span("comment__post-comments-count", maps(c[1], "comments").size())) + commentHead(c[0], c[1])
                + div("comment__message", str(c[0], "text"))))));
    }

    // ---- hubs, companies, users

    private String hubList(String title, List<Map<String, Object>> l) {
        return frame(title, pageOf("content-list_hubs", l, h -> {
            boolean company = h.containsKey("category");
            Object id = h.get("id");
            String url = base + (company ? "/company/" : "/hub/") + h.get("alias") + "/";
            long members = m.usersWith(company ? "companies" : "hubs", id).size();
            long posts = published(p -> company ? h.get("alias").equals(p.get("company")) : has(list(p, "hubs"), h.get("alias"))).size();
            boolean in = viewer != null && has(list(viewer, company ? "companies" : "hubs"), id);
            return item("content-list__item_hubs", "hub_" + id, id, media("hub", url, icon(company ? "company" : "hub", h),
                    a("list-snippet__title-link", url, esc(str(h, company ? "name" : "title")))
                    + (bool(h, "profiled") ? " " + span("list-snippet__profiled", "Профильный") : "")
                    + div("list-snippet__desc", esc(str(h, "description"))) + (company ? "" : div("list-snippet__tags", esc(str(h, "tags"))))
                    + div("stats", span("stats__counter stats__counter_members", fans(members)) + " " + span("stats__counter stats__counter_posts", pubs(posts))),
                    div("rating-info", span("rating-info__stat", Model.decimal(dbl(h, "index")))) + follow(in, " data-id=\"" + id + "\"")));
        }));
    }

    private String companyList(String title, List<Map<String, Object>> l) {
        return frame(title, pageOf("content-list_companies", l, c -> {
            Object id = c.get("id");
            List<Map<String, Object>> posts = newest(published(p -> c.get("alias").equals(p.get("company"))));
            boolean in = viewer != null && has(list(viewer, "companies"), id);
            String url = "/company/" + c.get("alias") + "/";
            return item("content-list__item_companies", "company_" + id, id, media("company", url, icon("company", c),
                    a("list-snippet__title-link", url, esc(str(c, "name"))) + div("list-snippet__desc", esc(str(c, "description")))
                    + (posts.isEmpty() ? "" : a("list-snippet__last-post", postUrl(posts.get(0)), esc(str(posts.get(0), "title"))))
                    + div("stats", span("stats__counter stats__counter_fans", fans(m.usersWith("companies", id).size())) + " "
                    + span("stats__counter stats__counter_posts", pubs(posts.size()))),
                    div("rating-info", span("rating-info__stat", Model.decimal(dbl(c, "index")))) + follow(in, " data-id=\"" + id + "\"")));
        }));
    }

    private String userList(String title, List<Map<String, Object>> l) {
        return frame(title, pageOf("content-list_users", l, u -> {
            String login = str(u, "login");
            boolean in = viewer != null && m.follows(str(viewer, "login"), login);
            return item("content-list__item_users", "user_" + u.get("id"), u.get("id"), media("user", userUrl(login), avatar(login),
                    a("list-snippet__fullname", userUrl(login), esc(u.get("name") != null ? str(u, "name") : login)) + " "
                    + a("list-snippet__nickname", userUrl(login), esc(login))
                    + div("list-snippet__lifetime", "на сайте с " + Model.shown(str(u, "registered"), false)),
                    div("user-rating", span("user-rating__value user-rating__value_karma", Model.decimal(dbl(u, "karma"))) + " "
                    + span("user-rating__value user-rating__value_rating", Model.decimal(dbl(u, "rating")))) + follow(in, " data-login=\"" + login + "\"")));
        }));
    }

    // ---- profiles

    private static String counter(String kind, Object value, String label) {
        return div("stacked-counter stacked-counter_" + kind, div("stacked-counter__value", value) + div("stacked-counter__label", label));
    }

    private static String section(String kind, String title, String inner) {
        return div("profile-section profile-section_" + kind, el("h2", "profile-section__title", "", title) + inner);
    }

    private static String defination(String label, String value) {
        return el("li", "defination-list__item", "", span("defination-list__label", label) + " " + span("defination-list__value", value));
    }

    private static String tab(String href, String text) {
        return a("tabs-menu__item", href, text);
    }

    /** The profile page: header (ids, avatar, counters, names), tabs, the user-profile sections and the definitions. */
    private String profile(String cls, String attrs, String url, String pic, String counters, String names, String more, String tabs,
                           String sections, String definations) {
        return el("div", "page-header page-header_full" + cls, attrs, div("media-obj media-obj_user-page", a("media-obj__image", url,
                img("user-info__image-pic user-info__image-pic_big", pic)) + div("media-obj__body", div("user-info__stats", counters)
                + el("h1", "user-info__links", "", names) + more)) + div("tabs-menu", tabs)) + div("user-profile", sections)
                + el("ul", "defination-list", "", definations);
    }

    private String userProfile(Map<String, Object> u) {
        String login = str(u, "login");
        String url = userUrl(login);
        long followers = maps(m.root, "follows").stream().filter(f -> login.equals(str(f, "whom"))).count();
        String more = (u.get("specialization") != null ? div("user-info__specialization", esc(str(u, "specialization"))) : "")
                + (u.get("status") != null ? div("user-info__status", esc(str(u, "status"))) : "")
                + (viewer != null && viewer != u ? follow(m.follows(str(viewer, "login"), login), "") : "");
        String tabs = tab(url, "Профиль") + " " + tab(url + "topics/", "Публикации " + published(p -> login.equals(str(p, "author"))).size())
                + " " + tab(url + "comments/", "Комментарии " + comments(c -> login.equals(str(c[0], "author"))).size())
                + " " + tab(url + "favorites/", "Избранное " + posts(p -> has(list(u, "favorites"), p.get("id"))).size())
                + " " + tab(url + "subscription/followers/", "Подписчики " + followers);
        StringBuilder sections = new StringBuilder();
        if (u.get("about") != null) sections.append(section("about", "О себе", div("profile-section__about-text", str(u, "about"))));
        StringBuilder badges = new StringBuilder();
        for (Map<String, Object> x : maps(u, "badges")) {
            badges.append(el("li", "profile-section__user-badge", " title=\"" + esc(str(x, "description")) + "\"", esc(str(x, "title"))));
        }
        if (badges.length() > 0) sections.append(section("badges", "Значки", el("ul", "profile-section__user-badges", "", badges)));
        StringBuilder hubs = new StringBuilder();
        for (Map<String, Object> h : maps(site, "hubs")) {
            if (has(list(u, "hubs"), h.get("id"))) {
                hubs.append(el("li", "profile-section__user-hub", "", a("profile-section__user-hub-link", "/hub/" + h.get("alias") + "/", esc(str(h, "title")))));
            }
        }
        if (hubs.length() > 0) sections.append(section("hubs", "Состоит в хабах", el("ul", "profile-section__user-hubs", "", hubs)));
        StringBuilder from = new StringBuilder();
        for (Map<String, Object> x : maps(u, "location")) {
            from.append(from.length() > 0 ? ", " : "").append(a("defination-list__link", esc(str(x, "url")), esc(str(x, "title"))));
        }
        String defs = (from.length() > 0 ? defination("Откуда", from.toString()) : "") + defination("Зарегистрирован", Model.shown(str(u, "registered"), false))
                + defination("Приглашён", bool(u, "invited") ? "да" : "нет");
        String names = (u.get("name") != null ? a("user-info__fullname", url, esc(str(u, "name"))) + " " : "")
                + a("user-info__nickname user-info__nickname_doggy", url, "@" + esc(login));
        return frame(login, profile("", " id=\"user_" + u.get("id") + "\" data-id=\"" + u.get("id") + "\"", url, avatar(login),
                counter("karma", Model.decimal(dbl(u, "karma")), "Карма") + counter("rating", Model.decimal(dbl(u, "rating")), "Рейтинг")
                + counter("subscribers", followers, "Подписчики"), names, more, tabs, sections.toString(), defs));
    }

    private String companyProfile(Map<String, Object> c) {
        Object id = c.get("id");
        String url = base + "/company/" + c.get("alias") + "/";
        long fans = m.usersWith("companies", id).size();
        String tabs = tab(url + "profile/", "Профиль") + " " + tab(url, "Блог " + published(p -> c.get("alias").equals(p.get("company"))).size())
                + " " + tab(url + "fans/", "Подписчики " + fans);
        String defs = defination("Сайт", a("defination-list__link", esc(str(c, "site")), esc(str(c, "site"))))
                + defination("Дата основания", Model.shown(str(c, "created"), false)) + defination("Отрасль", esc(str(c, "category")));
        return frame(str(c, "name"), profile(" page-header_company", " id=\"company_" + id + "\" data-id=\"" + id + "\" data-company_id=\"" + id + "\"",
                url + "profile/", icon("company", c), counter("rating", Model.decimal(dbl(c, "index")), "Рейтинг") + counter("subscribers", fans, "Подписчики"),
                a("user-info__fullname", url + "profile/", esc(str(c, "name"))), div("user-info__specialization", esc(str(c, "description")))
                + (viewer != null ? follow(has(list(viewer, "companies"), id), "") : ""), tabs,
                section("about", "О компании", div("profile-section__about-text", str(c, "about"))), defs));
    }

    // ---- edit form

    private String editForm(Map<String, Object> p) {
        if (p == null || m.siteOfPost(num(p, "id")) != site) return notFound();
        if (viewer == null || !str(viewer, "login").equals(str(p, "author"))) {
            return frame("Редактирование", div("topic_add", el("p", "topic_add__denied", "", "Редактировать публикацию может только её автор")));
        }
        StringBuilder hubs = new StringBuilder();
        for (Map<String, Object> h : maps(site, "hubs")) {
            hubs.append("<option value=\"").append(h.get("id")).append("\"").append(has(list(p, "hubs"), h.get("alias")) ? " selected" : "")
                    .append(">").append(esc(str(h, "title"))).append("</option>");
        }
        List<String> tags = new ArrayList<>();
        for (Object t : list(p, "tags")) tags.add(t.toString());
        return frame("Редактирование", div("topic_add", el("form", "form form_topic-add", " id=\"topic_form\" action=\"/json/topic/save/\" method=\"post\"",
                "<input type=\"hidden\" name=\"id\" value=\"" + p.get("id") + "\"><input type=\"text\" class=\"form__input\" name=\"title\" value=\""
                + esc(str(p, "title")) + "\"><select name=\"hubs[]\" multiple>" + hubs + "</select>"
                + el("textarea", "form__textarea", " name=\"text\"", esc(str(p, "body")))
                + "<input type=\"text\" class=\"form__input\" name=\"tags_string\" value=\"" + esc(String.join(", ", tags)) + "\">"
                + el("button", "btn btn_blue", " type=\"submit\"", "Сохранить"))));
    }
}
