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
            String html = pageOf("content-list_tracker-events", l, f -> "<li class=\"content-list__item tracker-event"
                    + (bool(f, "read") ? "" : " tracker-event_new") + "\"><span class=\"tracker-event__date\">"
                    + Model.shown(str(f, "date"), true) + "</span><div class=\"tracker-event__text\"><a class=\"tracker-event__user\" href=\""
                    + userUrl(str(f, "who")) + "\">" + esc(str(f, "who")) + "</a> подписался на ваши публикации</div></li>");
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
            return "<li class=\"content-list__item tracker-item" + (fresh > 0 ? " tracker-item_new" : "") + "\" data-id=\"" + p.get("id")
                    + "\"><input type=\"checkbox\" class=\"tracker-item__checkbox\" name=\"tracked_posts[" + p.get("id") + "]\">"
                    + "<a class=\"tracker-item__title\" href=\"" + postUrl(p) + "\">" + esc(str(p, "title")) + "</a> "
                    + "<a class=\"tracker-item__author\" href=\"" + userUrl(str(p, "author")) + "\">" + esc(str(p, "author")) + "</a> "
                    + "<span class=\"tracker-item__comments-count\">" + maps(p, "comments").size() + "</span>"
                    + (fresh > 0 ? " <span class=\"tracker-item__comments-new\">+" + fresh + "</span>" : "") + "</li>";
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
        Date now = m.now();
        return best(filter(l, p -> days < 0 || now.getTime() - Model.date(str(p, "published")).getTime() <= days * DAY));
    }

    private static List<Map<String, Object>> filter(List<Map<String, Object>> l, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : l) if (p.test(x)) out.add(x);
        return out;
    }

    // ---- frame and pagination

    private String userUrl(String login) {
        return base + "/users/" + login + "/";
    }

    static String avatar(String login) {
        return "https://habrastorage.org/getpro/habr/avatars/" + login + ".png";
    }

    private String postUrl(Map<String, Object> p) {
        String b = "https://" + str(m.siteOfPost(num(p, "id")), "host");
        return p.get("company") != null ? b + "/company/" + p.get("company") + "/blog/" + p.get("id") + "/" : b + "/post/" + p.get("id") + "/";
    }

    String frame(String title, String content) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html lang=\"ru\"><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append(" / ").append(esc(str(site, "name"))).append("</title></head><body><div class=\"layout\">")
                .append("<div class=\"main-navbar\"><div class=\"main-navbar__section main-navbar__section_left\"><a class=\"main-navbar__logo\" href=\"")
                .append(base).append("/\">").append(esc(str(site, "name"))).append("</a></div>")
                .append("<div class=\"main-navbar__section main-navbar__section_right\">");
        if (viewer == null) {
            b.append("<a class=\"btn btn_navbar_login\" href=\"").append(base).append("/auth/login/\">Войти</a>");
        } else {
            String login = str(viewer, "login");
            int count = m.trackerCount(viewer, site);
            b.append("<a class=\"btn btn_navbar_tracker\" href=\"").append(base).append("/tracker/\">")
                    .append(count > 0 ? "<span class=\"badge\">" + count + "</span>" : "").append("</a>")
                    .append("<div class=\"dropdown\"><button class=\"btn btn_navbar_user\"><img class=\"user-info__image-pic\" src=\"")
                    .append(avatar(login)).append("\"></button><div class=\"dropdown-container\">")
                    .append("<a class=\"dropdown__user-info user-info\" href=\"").append(userUrl(login))
                    .append("\"><span class=\"user-info__nickname\">").append(esc(login)).append("</span></a>")
                    .append("<span class=\"dropdown__user-stats\">карма ").append(Model.decimal(dbl(viewer, "karma")))
                    .append(", рейтинг ").append(Model.decimal(dbl(viewer, "rating"))).append("</span><ul class=\"n-dropdown-menu\">")
                    .append("<li class=\"n-dropdown-menu__item\"><a href=\"").append(userUrl(login)).append("\">Профиль</a></li>")
                    .append("<li class=\"n-dropdown-menu__item\"><a href=\"").append(base).append("/tracker/\">Трекер</a></li>")
                    .append("<li class=\"n-dropdown-menu__item\"><a class=\"n-dropdown-menu__item-link_exit\" href=\"").append(base)
                    .append("/auth/logout/\">Выход</a></li></ul></div></div>");
        }
        b.append("</div></div><div class=\"page\">").append(content).append("</div><div class=\"page__footer\">");
        if (r.next != null) {
            b.append("<ul class=\"arrows-pagination\">");
            if (r.prev != null) b.append(arrow("prev", r.prev, "←"));
            b.append(arrow("next", r.next, "→")).append("</ul>");
        }
        return b.append("</div></div></body></html>").toString();
    }

    private static String arrow(String kind, String href, String text) {
        return "<li class=\"arrows-pagination__item\"><a class=\"arrows-pagination__item-link arrows-pagination__item-link_" + kind
                + "\" href=\"" + esc(href) + "\">" + text + "</a></li>";
    }

    /** One page of the list (page size from the data file); sets the arrows' targets for frame(). */
    private <T> String pageOf(String kind, List<T> items, Function<T, String> card) {
        int size = (int) num(m.root, "page_size");
        int from = (r.page - 1) * size;
        String q = r.rawQuery == null ? "" : "?" + r.rawQuery;
        if (from + size < items.size()) r.next = r.listPath + "page" + (r.page + 1) + "/" + q;
        if (r.page > 1) r.prev = r.listPath + (r.page > 2 ? "page" + (r.page - 1) + "/" : "") + q;
        StringBuilder b = new StringBuilder("<ul class=\"content-list ").append(kind).append("\">");
        for (int i = from; i < Math.min(items.size(), from + size); i++) b.append(card.apply(items.get(i)));
        return b.append("</ul>").toString();
    }

    String notFound() {
        status = 404;
        return frame("Страница не найдена", "<div class=\"error-page\"><h1 class=\"error-page__title\">Страница не найдена</h1></div>");
    }

    // ---- post lists and posts

    private String postList(String title, List<Map<String, Object>> posts) {
        if (posts == null) return notFound();
        return frame(title, pageOf("content-list_posts", posts, this::postCard));
    }

    private String meta(Map<String, Object> p) {
        String a = str(p, "author");
        return "<header class=\"post__meta\"><a class=\"post__user-info user-info\" href=\"" + userUrl(a)
                + "\"><img class=\"user-info__image-pic\" src=\"" + avatar(a) + "\"><span class=\"user-info__nickname user-info__nickname_small\">"
                + esc(a) + "</span></a> <span class=\"post__user-rating\">" + Model.decimal(dbl(m.user(a), "rating"))
                + "</span> <span class=\"post__time\">" + Model.shown(str(p, "published"), true) + "</span>"
                + (p.get("flag") != null ? " <span class=\"post__flag\">" + esc(str(p, "flag")) + "</span>" : "") + "</header>";
    }

    private String links(Map<String, Object> p) {
        StringBuilder b = new StringBuilder();
        Map<String, Object> c = find(maps(site, "companies"), "alias", p.get("company"));
        if (c != null) {
            b.append("<a class=\"post__company-link\" href=\"").append(base).append("/company/").append(c.get("alias")).append("/\">")
                    .append(esc(str(c, "name"))).append("</a>");
        }
        Map<String, Object> f = find(maps(site, "flows"), "alias", p.get("flow"));
        if (f != null) {
            b.append("<a class=\"post__flow\" href=\"").append(base).append("/").append(str(site, "flow_path")).append("/")
                    .append(f.get("alias")).append("/\">").append(esc(str(f, "title"))).append("</a>");
        }
        if (viewer != null && str(viewer, "login").equals(str(p, "author"))) {
            b.append("<a class=\"post__edit\" href=\"/topic/edit/").append(p.get("id")).append("/\">Редактировать</a>");
        }
        b.append("<ul class=\"inline-list post__hubs\">");
        for (Object a : list(p, "hubs")) {
            Map<String, Object> h = find(maps(site, "hubs"), "alias", a);
            b.append("<li class=\"inline-list__item inline-list__item_hub\"><a class=\"inline-list__item-link hub-link\" href=\"")
                    .append(base).append("/hub/").append(a).append("/\">").append(esc(h == null ? a.toString() : str(h, "title"))).append("</a></li>");
        }
        return b.append("</ul>").toString();
    }

    private String stats(Map<String, Object> p) {
        Object id = p.get("id");
        boolean fav = viewer != null && has(list(viewer, "favorites"), id);
        int fresh = m.newComments(viewer, p);
        return "<footer class=\"post__footer\"><ul class=\"post-stats\">"
                + "<li class=\"post-stats__item post-stats__item_voting-wjt\"><div class=\"voting-wjt voting-wjt_post\"><span class=\"voting-wjt__counter\">"
                + Model.signed(num(p, "score")) + "</span></div></li>"
                + "<li class=\"post-stats__item post-stats__item_bookmark\"><button class=\"btn bookmark__button\" data-action=\""
                + (fav ? "remove" : "add") + "\" data-id=\"" + id + "\"><span class=\"bookmark__counter\">" + m.favoriteCount(p) + "</span></button></li>"
                + "<li class=\"post-stats__item post-stats__item_views\"><span class=\"post-stats__views-count\">" + num(p, "views") + "</span></li>"
                + "<li class=\"post-stats__item post-stats__item_comments\"><a class=\"post-stats__comments-link\" href=\"" + postUrl(p)
                + "#comments\">" + maps(p, "comments").size() + "</a>"
                + (fresh > 0 ? "<span class=\"post-stats__comments-count_new\">+" + fresh + "</span>" : "") + "</li></ul></footer>";
    }

    private String postCard(Map<String, Object> p) {
        String body = str(p, "body");
        Matcher block = BLOCK.matcher(body);
        String teaser = (block.find() ? body.substring(0, block.start()) : body).replaceAll("<br\\s*/?>", " ").replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
        if (teaser.length() > 200) teaser = teaser.substring(0, 200) + "…";
        Matcher img = IMG.matcher(body);
        boolean draft = bool(p, "draft");
        return "<li class=\"content-list__item content-list__item_post\" id=\"post_" + p.get("id") + "\"><article class=\"post post_preview"
                + (draft ? " post_draft" : "") + "\">" + meta(p) + "<h2 class=\"post__title\"><a class=\"post__title_link\" href=\""
                + postUrl(p) + "\">" + esc(str(p, "title")) + "</a></h2>" + links(p)
                + "<div class=\"post__body post__body_crop\"><div class=\"post__text post__text-html\">" + esc(teaser)
                + (img.find() ? "<br><img src=\"" + img.group(1) + "\">" : "") + "</div><a class=\"btn post__habracut-btn\" href=\""
                + postUrl(p) + "#habracut\">Читать дальше →</a></div>" + (draft ? "" : stats(p)) + "</article></li>";
    }

    private String postPage(Map<String, Object> p) {
        if (p == null || m.siteOfPost(num(p, "id")) != site || bool(p, "draft") && viewer == null) return notFound();
        StringBuilder tags = new StringBuilder("<ul class=\"inline-list post__tags\">");
        for (Object t : list(p, "tags")) {
            tags.append("<li class=\"inline-list__item inline-list__item_tag\"><a class=\"inline-list__item-link post__tag\" href=\"")
                    .append(base).append("/search/?q=").append(enc("[" + t + "]")).append("&amp;target_type=posts&amp;order_by=date\">")
                    .append(esc(t.toString())).append("</a></li>");
        }
        tags.append("</ul>");
        String html = "<div class=\"post_page\"><article class=\"post post_full\" id=\"post_" + p.get("id") + "\" data-id=\"" + p.get("id")
                + "\">" + meta(p) + "<h1 class=\"post__title\"><span class=\"post__title-text\">" + esc(str(p, "title")) + "</span></h1>"
                + links(p) + "<div class=\"post__body post__body_full\"><div class=\"post__text post__text-html\" id=\"post-content-body\">"
                + str(p, "body") + "</div></div>" + tags + stats(p) + "</article>" + commentsSection(p) + "</div>";
        return frame(str(p, "title"), html);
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
        StringBuilder b = new StringBuilder("<div class=\"comments-section\" id=\"comments\"><h2 class=\"comments-section__head\">Комментарии ")
                .append("<span class=\"comments-section__head-counter\" id=\"comments_count\">").append(all.size()).append("</span></h2>")
                .append("<ul class=\"content-list content-list_comments\" id=\"comments-list\">");
        thread(b, p, all, 0L, newIds);
        b.append("</ul>");
        if (viewer != null) {
            b.append("<form class=\"comments-section__subscribe\"><input type=\"checkbox\" class=\"checkbox\" name=\"subscribe_comments\" id=\"subscribe_comments\"")
                    .append(has(list(viewer, "mail"), p.get("id")) ? " checked" : "").append("> Получать ответы на e-mail ")
                    .append("<input type=\"checkbox\" class=\"checkbox\" name=\"comments_tracking\" id=\"comments_tracking\"")
                    .append(t != null ? " checked" : "").append("> Отслеживать новые комментарии</form>");
        }
        return b.append("</div>").toString();
    }

    private void thread(StringBuilder b, Map<String, Object> p, List<Map<String, Object>> all, long parent, List<Object> newIds) {
        List<Map<String, Object>> kids = new ArrayList<>();
        for (Map<String, Object> c : all) if (num(c, "parent") == parent) kids.add(c);
        kids.sort(Comparator.comparingLong(c -> num(c, "id")));
        for (Map<String, Object> c : kids) {
            boolean banned = bool(c, "banned");
            b.append("<li class=\"content-list__item content-list__item_comment\" id=\"comment_").append(c.get("id")).append("\" data-id=\"")
                    .append(c.get("id")).append("\" data-parent_id=\"").append(parent).append("\"><div class=\"comment")
                    .append(has(newIds, c.get("id")) ? " comment_new" : "").append(banned ? " comment_banned" : "").append("\">");
            if (banned) {
                b.append("<div class=\"comment__message comment__message_banned\">НЛО прилетело и опубликовало эту надпись здесь</div>");
            } else {
                b.append(commentHead(c, p)).append("<div class=\"comment__message\">").append(str(c, "text")).append("</div>");
            }
            b.append("</div></li>");
            thread(b, p, all, num(c, "id"), newIds);
        }
    }

    private String commentHead(Map<String, Object> c, Map<String, Object> p) {
        String a = str(c, "author");
        boolean fav = viewer != null && has(list(viewer, "favorite_comments"), c.get("id"));
        return "<div class=\"comment__head\"><a class=\"user-info user-info_inline comment__user-info\" href=\"" + userUrl(a)
                + "\"><img class=\"user-info__image-pic\" src=\"" + avatar(a) + "\"><span class=\"user-info__nickname user-info__nickname_comment\">"
                + esc(a) + "</span></a> <time class=\"comment__date-time\">" + Model.shown(str(c, "date"), true) + "</time> "
                + "<a class=\"icon_comment-anchor\" href=\"" + postUrl(p) + "#comment_" + c.get("id") + "\">#</a>"
                + "<button class=\"btn icon_comment-bookmark\" data-action=\"" + (fav ? "remove" : "add") + "\" data-id=\"" + c.get("id") + "\"></button>"
                + "<div class=\"voting-wjt voting-wjt_comments\"><span class=\"voting-wjt__counter\">" + Model.signed(num(c, "score"))
                + "</span></div></div>";
    }

    private String commentList(String title, List<Map<String, Object>[]> l) {
        return frame(title, pageOf("content-list_comments", l, c -> "<li class=\"content-list__item content-list__item_comment content-list__item_comment-plain\" id=\"comment_"
                + c[0].get("id") + "\"><div class=\"comment\" data-id=\"" + c[0].get("id") + "\"><div class=\"comment__post\"><a class=\"comment__post-link\" href=\""
                + postUrl(c[1]) + "\">" + esc(str(c[1], "title")) + "</a> <span class=\"comment__post-comments-count\">" + maps(c[1], "comments").size()
                + "</span></div>" + commentHead(c[0], c[1]) + "<div class=\"comment__message\">" + str(c[0], "text") + "</div></div></li>"));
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
            return "<li class=\"content-list__item content-list__item_hubs\" id=\"hub_" + id + "\" data-id=\"" + id + "\"><div class=\"media-obj media-obj_hub\">"
                    + "<a class=\"media-obj__image\" href=\"" + url + "\"><img class=\"media-obj__image-pic\" src=\"" + icon(company ? "company" : "hub", h) + "\"></a>"
                    + "<div class=\"media-obj__body\"><a class=\"list-snippet__title-link\" href=\"" + url + "\">" + esc(str(h, company ? "name" : "title")) + "</a>"
                    + (bool(h, "profiled") ? " <span class=\"list-snippet__profiled\">Профильный</span>" : "")
                    + "<div class=\"list-snippet__desc\">" + esc(str(h, "description")) + "</div>"
                    + (company ? "" : "<div class=\"list-snippet__tags\">" + esc(str(h, "tags")) + "</div>")
                    + "<div class=\"stats\"><span class=\"stats__counter stats__counter_members\">" + Model.plural(members, "подписчик", "подписчика", "подписчиков")
                    + "</span> <span class=\"stats__counter stats__counter_posts\">" + Model.plural(posts, "публикация", "публикации", "публикаций")
                    + "</span></div></div><div class=\"rating-info\"><span class=\"rating-info__stat\">" + Model.decimal(dbl(h, "index")) + "</span></div>"
                    + "<button class=\"btn btn_subscribe\" data-action=\"" + (in ? "unfollow" : "follow") + "\" data-id=\"" + id + "\">"
                    + (in ? "Отписаться" : "Подписаться") + "</button></div></li>";
        }));
    }

    private static String icon(String kind, Map<String, Object> o) {
        return "https://habrastorage.org/getpro/habr/" + kind + "/" + o.get("alias") + ".png";
    }

    private String companyList(String title, List<Map<String, Object>> l) {
        return frame(title, pageOf("content-list_companies", l, c -> {
            Object id = c.get("id");
            List<Map<String, Object>> posts = newest(published(p -> c.get("alias").equals(p.get("company"))));
            boolean in = viewer != null && has(list(viewer, "companies"), id);
            String url = "/company/" + c.get("alias") + "/";
            return "<li class=\"content-list__item content-list__item_companies\" id=\"company_" + id + "\" data-id=\"" + id + "\"><div class=\"media-obj media-obj_company\">"
                    + "<a class=\"media-obj__image\" href=\"" + url + "\"><img class=\"media-obj__image-pic\" src=\"" + icon("company", c) + "\"></a>"
                    + "<div class=\"media-obj__body\"><a class=\"list-snippet__title-link\" href=\"" + url + "\">" + esc(str(c, "name")) + "</a>"
                    + "<div class=\"list-snippet__desc\">" + esc(str(c, "description")) + "</div>"
                    + (posts.isEmpty() ? "" : "<a class=\"list-snippet__last-post\" href=\"" + postUrl(posts.get(0)) + "\">" + esc(str(posts.get(0), "title")) + "</a>")
                    + "<div class=\"stats\"><span class=\"stats__counter stats__counter_fans\">"
                    + Model.plural(m.usersWith("companies", id).size(), "подписчик", "подписчика", "подписчиков")
                    + "</span> <span class=\"stats__counter stats__counter_posts\">" + Model.plural(posts.size(), "публикация", "публикации", "публикаций")
                    + "</span></div></div><div class=\"rating-info\"><span class=\"rating-info__stat\">" + Model.decimal(dbl(c, "index")) + "</span></div>"
                    + "<button class=\"btn btn_subscribe\" data-action=\"" + (in ? "unfollow" : "follow") + "\" data-id=\"" + id + "\">"
                    + (in ? "Отписаться" : "Подписаться") + "</button></div></li>";
        }));
    }

    private String userList(String title, List<Map<String, Object>> l) {
        return frame(title, pageOf("content-list_users", l, u -> {
            String login = str(u, "login");
            boolean in = viewer != null && m.follows(str(viewer, "login"), login);
            return "<li class=\"content-list__item content-list__item_users\" id=\"user_" + u.get("id") + "\" data-id=\"" + u.get("id") + "\"><div class=\"media-obj media-obj_user\">"
                    + "<a class=\"media-obj__image\" href=\"" + userUrl(login) + "\"><img class=\"media-obj__image-pic\" src=\"" + avatar(login) + "\"></a>"
                    + "<div class=\"media-obj__body\"><a class=\"list-snippet__fullname\" href=\"" + userUrl(login) + "\">"
                    + esc(u.get("name") != null ? str(u, "name") : login) + "</a> <a class=\"list-snippet__nickname\" href=\"" + userUrl(login) + "\">" + esc(login) + "</a>"
                    + "<div class=\"list-snippet__lifetime\">на сайте с " + Model.shown(str(u, "registered"), false) + "</div></div>"
                    + "<div class=\"user-rating\"><span class=\"user-rating__value user-rating__value_karma\">" + Model.decimal(dbl(u, "karma"))
                    + "</span> <span class=\"user-rating__value user-rating__value_rating\">" + Model.decimal(dbl(u, "rating")) + "</span></div>"
                    + "<button class=\"btn btn_subscribe\" data-action=\"" + (in ? "unfollow" : "follow") + "\" data-login=\"" + login + "\">"
                    + (in ? "Отписаться" : "Подписаться") + "</button></div></li>";
        }));
    }

    // ---- profiles

    private String counter(String kind, String value, String label) {
        return "<div class=\"stacked-counter stacked-counter_" + kind + "\"><div class=\"stacked-counter__value\">" + value
                + "</div><div class=\"stacked-counter__label\">" + label + "</div></div>";
    }

    private String follow(boolean in) {
        return "<button class=\"btn btn_subscribe\" data-action=\"" + (in ? "unfollow" : "follow") + "\">" + (in ? "Отписаться" : "Подписаться") + "</button>";
    }

    private static String section(String kind, String title, String inner) {
        return "<div class=\"profile-section profile-section_" + kind + "\"><h2 class=\"profile-section__title\">" + title + "</h2>" + inner + "</div>";
    }

    private static String defination(String label, String value) {
        return "<li class=\"defination-list__item\"><span class=\"defination-list__label\">" + label
                + "</span> <span class=\"defination-list__value\">" + value + "</span></li>";
    }

    private String userProfile(Map<String, Object> u) {
        String login = str(u, "login");
        String url = userUrl(login);
        long followers = maps(m.root, "follows").stream().filter(f -> login.equals(str(f, "whom"))).count();
        StringBuilder b = new StringBuilder("<div class=\"page-header page-header_full\" id=\"user_").append(u.get("id")).append("\" data-id=\"")
                .append(u.get("id")).append("\"><div class=\"media-obj media-obj_user-page\"><a class=\"media-obj__image\" href=\"").append(url)
                .append("\"><img class=\"user-info__image-pic user-info__image-pic_big\" src=\"").append(avatar(login)).append("\"></a>")
                .append("<div class=\"media-obj__body\"><div class=\"user-info__stats\">")
                .append(counter("karma", Model.decimal(dbl(u, "karma")), "Карма"))
                .append(counter("rating", Model.decimal(dbl(u, "rating")), "Рейтинг"))
                .append(counter("subscribers", String.valueOf(followers), "Подписчики")).append("</div><h1 class=\"user-info__links\">");
        if (u.get("name") != null) b.append("<a class=\"user-info__fullname\" href=\"").append(url).append("\">").append(esc(str(u, "name"))).append("</a> ");
        b.append("<a class=\"user-info__nickname user-info__nickname_doggy\" href=\"").append(url).append("\">@").append(esc(login)).append("</a></h1>");
        if (u.get("specialization") != null) b.append("<div class=\"user-info__specialization\">").append(esc(str(u, "specialization"))).append("</div>");
        if (u.get("status") != null) b.append("<div class=\"user-info__status\">").append(esc(str(u, "status"))).append("</div>");
        if (viewer != null && viewer != u) b.append(follow(m.follows(str(viewer, "login"), login)));
        long topics = published(p -> login.equals(str(p, "author"))).size();
        long comments = comments(c -> login.equals(str(c[0], "author"))).size();
        long favorites = posts(p -> has(list(u, "favorites"), p.get("id"))).size();
        b.append("</div></div><div class=\"tabs-menu\"><a class=\"tabs-menu__item\" href=\"").append(url).append("\">Профиль</a> ")
                .append("<a class=\"tabs-menu__item\" href=\"").append(url).append("topics/\">Публикации ").append(topics).append("</a> ")
                .append("<a class=\"tabs-menu__item\" href=\"").append(url).append("comments/\">Комментарии ").append(comments).append("</a> ")
                .append("<a class=\"tabs-menu__item\" href=\"").append(url).append("favorites/\">Избранное ").append(favorites).append("</a> ")
                .append("<a class=\"tabs-menu__item\" href=\"").append(url).append("subscription/followers/\">Подписчики ").append(followers)
                .append("</a></div></div><div class=\"user-profile\">");
        if (u.get("about") != null) b.append(section("about", "О себе", "<div class=\"profile-section__about-text\">" + str(u, "about") + "</div>"));
        if (!maps(u, "badges").isEmpty()) {
            StringBuilder l = new StringBuilder("<ul class=\"profile-section__user-badges\">");
            for (Map<String, Object> x : maps(u, "badges")) {
                l.append("<li class=\"profile-section__user-badge\" title=\"").append(esc(str(x, "description"))).append("\">")
                        .append(esc(str(x, "title"))).append("</li>");
            }
            b.append(section("badges", "Значки", l + "</ul>"));
        }
        StringBuilder hubs = new StringBuilder();
        for (Map<String, Object> h : maps(site, "hubs")) {
            if (has(list(u, "hubs"), h.get("id"))) {
                hubs.append("<li class=\"profile-section__user-hub\"><a class=\"profile-section__user-hub-link\" href=\"/hub/").append(h.get("alias"))
                        .append("/\">").append(esc(str(h, "title"))).append("</a></li>");
            }
        }
        if (hubs.length() > 0) b.append(section("hubs", "Состоит в хабах", "<ul class=\"profile-section__user-hubs\">" + hubs + "</ul>"));
        b.append("</div><ul class=\"defination-list\">");
        if (!maps(u, "location").isEmpty()) {
            StringBuilder v = new StringBuilder();
            for (Map<String, Object> x : maps(u, "location")) {
                if (v.length() > 0) v.append(", ");
                v.append("<a class=\"defination-list__link\" href=\"").append(esc(str(x, "url"))).append("\">").append(esc(str(x, "title"))).append("</a>");
            }
            b.append(defination("Откуда", v.toString()));
        }
        b.append(defination("Зарегистрирован", Model.shown(str(u, "registered"), false)));
        b.append(defination("Приглашён", bool(u, "invited") ? "да" : "нет"));
        return frame(login, b.append("</ul>").toString());
    }

    private String companyProfile(Map<String, Object> c) {
        Object id = c.get("id");
        String url = base + "/company/" + c.get("alias") + "/";
        long fans = m.usersWith("companies", id).size();
        long posts = published(p -> c.get("alias").equals(p.get("company"))).size();
        String html = "<div class=\"page-header page-header_full page-header_company\" id=\"company_" + id + "\" data-id=\"" + id
                + "\" data-company_id=\"" + id + "\"><div class=\"media-obj media-obj_user-page\"><a class=\"media-obj__image\" href=\"" + url
                + "profile/\"><img class=\"user-info__image-pic user-info__image-pic_big\" src=\"" + icon("company", c) + "\"></a>"
                + "<div class=\"media-obj__body\"><div class=\"user-info__stats\">" + counter("rating", Model.decimal(dbl(c, "index")), "Рейтинг")
                + counter("subscribers", String.valueOf(fans), "Подписчики") + "</div><h1 class=\"user-info__links\"><a class=\"user-info__fullname\" href=\""
                + url + "profile/\">" + esc(str(c, "name")) + "</a></h1><div class=\"user-info__specialization\">" + esc(str(c, "description")) + "</div>"
                + (viewer != null ? follow(has(list(viewer, "companies"), id)) : "") + "</div></div><div class=\"tabs-menu\">"
                + "<a class=\"tabs-menu__item\" href=\"" + url + "profile/\">Профиль</a> <a class=\"tabs-menu__item\" href=\"" + url + "\">Блог " + posts
                + "</a> <a class=\"tabs-menu__item\" href=\"" + url + "fans/\">Подписчики " + fans + "</a></div></div><div class=\"user-profile\">"
                + section("about", "О компании", "<div class=\"profile-section__about-text\">" + str(c, "about") + "</div>")
                + "</div><ul class=\"defination-list\">"
                + defination("Сайт", "<a class=\"defination-list__link\" href=\"" + esc(str(c, "site")) + "\">" + esc(str(c, "site")) + "</a>")
                + defination("Дата основания", Model.shown(str(c, "created"), false)) + defination("Отрасль", esc(str(c, "category"))) + "</ul>";
        return frame(str(c, "name"), html);
    }

    // ---- edit form

    private String editForm(Map<String, Object> p) {
        if (p == null || m.siteOfPost(num(p, "id")) != site) return notFound();
        if (viewer == null || !str(viewer, "login").equals(str(p, "author"))) {
            return frame("Редактирование", "<div class=\"topic_add\"><p class=\"topic_add__denied\">Редактировать публикацию может только её автор</p></div>");
        }
        StringBuilder hubs = new StringBuilder();
        for (Map<String, Object> h : maps(site, "hubs")) {
            hubs.append("<option value=\"").append(h.get("id")).append("\"").append(has(list(p, "hubs"), h.get("alias")) ? " selected" : "")
                    .append(">").append(esc(str(h, "title"))).append("</option>");
        }
        List<String> tags = new ArrayList<>();
        for (Object t : list(p, "tags")) tags.add(t.toString());
        return frame("Редактирование", "<div class=\"topic_add\"><form class=\"form form_topic-add\" id=\"topic_form\" action=\"/json/topic/save/\" method=\"post\">"
                + "<input type=\"hidden\" name=\"id\" value=\"" + p.get("id") + "\"><input type=\"text\" class=\"form__input\" name=\"title\" value=\""
                + esc(str(p, "title")) + "\"><select name=\"hubs[]\" multiple>" + hubs + "</select><textarea class=\"form__textarea\" name=\"text\">"
                + esc(str(p, "body")) + "</textarea><input type=\"text\" class=\"form__input\" name=\"tags_string\" value=\"" + esc(String.join(", ", tags))
                + "\"><button class=\"btn btn_blue\" type=\"submit\">Сохранить</button></form></div>");
    }
}
