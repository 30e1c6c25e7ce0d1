/*
 * Part of the stand-in site (see StandInSite.java): the state, loaded from the data file and changed by the
 * /json/ actions and the login flow, with look-ups and the text forms the pages show.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("unchecked")
final class Model {

    static final String DATE = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String[] MONTHS = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля",
            "августа", "сентября", "октября", "ноября", "декабря"};

    final Map<String, Object> root;
    /** Login flow: state token -> consumer, code -> {user, host}. */
    final Map<String, String> states = new LinkedHashMap<>();
    final Map<String, String[]> codes = new LinkedHashMap<>();
    /** Votes given: "login tt ti". */
    final List<String> votes = new ArrayList<>();
    private long counter = 1;

    Model(String file) throws java.io.IOException {
        root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    // ---- plain access

    static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? null : v.toString();
    }

    static long num(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? 0 : ((Number) v).longValue();
    }

    static double dbl(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v == null ? 0 : ((Number) v).doubleValue();
    }

    static boolean bool(Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    static List<Object> list(Map<String, Object> m, String k) {
        List<Object> l = (List<Object>) m.get(k);
        if (l == null) {
            l = new ArrayList<>();
            m.put(k, l);
        }
        return l;
    }

    static List<Map<String, Object>> maps(Map<String, Object> m, String k) {
        return (List<Map<String, Object>>) (List<?>) list(m, k);
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String k, Object v) {
        for (Map<String, Object> m : l) {
            Object x = m.get(k);
            if (x != null && String.valueOf(x).equals(String.valueOf(v))) return m;
        }
        return null;
    }

    static boolean has(List<Object> l, Object v) {
        for (Object o : l) if (String.valueOf(o).equals(String.valueOf(v))) return true;
        return false;
    }

    static void remove(List<Object> l, Object v) {
        l.removeIf(o -> String.valueOf(o).equals(String.valueOf(v)));
    }

    String token(String prefix) {
        return prefix + Long.toHexString(System.nanoTime() & 0xffffffffL) + (counter++);
    }

    long nextCommentId() {
        long max = 0;
        for (Map<String, Object> s : sites()) {
            for (Map<String, Object> p : maps(s, "posts")) {
                for (Map<String, Object> c : maps(p, "comments")) max = Math.max(max, num(c, "id"));
            }
        }
        return max + 1;
    }

    // ---- look-ups

    List<Map<String, Object>> users() {
        return maps(root, "users");
    }

    Map<String, Object> user(String login) {
        return login == null ? null : find(users(), "login", login);
    }

    List<Map<String, Object>> sites() {
        return maps(root, "sites");
    }

    Map<String, Object> site(String host) {
        if (host.startsWith("m.")) host = host.substring(2);
        return find(sites(), "host", host);
    }

    Map<String, Object> siteOfPost(long id) {
        for (Map<String, Object> s : sites()) if (find(maps(s, "posts"), "id", id) != null) return s;
        return null;
    }

    Map<String, Object> post(long id) {
        Map<String, Object> s = siteOfPost(id);
        return s == null ? null : find(maps(s, "posts"), "id", id);
    }

    /** The comment and the post that holds it. */
    Map<String, Object>[] comment(long id) {
        for (Map<String, Object> s : sites()) {
            for (Map<String, Object> p : maps(s, "posts")) {
                Map<String, Object> c = find(maps(p, "comments"), "id", id);
                if (c != null) return new Map[]{c, p, s};
            }
        }
        return null;
    }

    Map<String, Object> hub(long id) {
        for (Map<String, Object> s : sites()) {
            Map<String, Object> h = find(maps(s, "hubs"), "id", id);
            if (h != null) return h;
        }
        return null;
    }

    Map<String, Object> company(long id) {
        for (Map<String, Object> s : sites()) {
            Map<String, Object> c = find(maps(s, "companies"), "id", id);
            if (c != null) return c;
        }
        return null;
    }

    Map<String, Object> viewer(String sess, String hsec) {
        if (sess == null || hsec == null) return null;
        for (Map<String, Object> s : maps(root, "sessions")) {
            if (sess.equals(str(s, "PHPSESSID")) && hsec.equals(str(s, "hsec_id"))) return user(str(s, "user"));
        }
        return null;
    }

    boolean follows(String who, String whom) {
        for (Map<String, Object> f : maps(root, "follows")) {
            if (str(f, "who").equals(who) && str(f, "whom").equals(whom)) return true;
        }
        return false;
    }

    List<Map<String, Object>> usersWith(String key, Object id) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> u : users()) if (has(list(u, key), id)) l.add(u);
        return l;
    }

    int favoriteCount(Map<String, Object> post) {
        return usersWith("favorites", post.get("id")).size();
    }

    Map<String, Object> tracked(Map<String, Object> user, Object postId) {
        return user == null ? null : find(maps(user, "tracker"), "post", postId);
    }

    int newComments(Map<String, Object> user, Map<String, Object> post) {
        Map<String, Object> t = tracked(user, post.get("id"));
        return t == null ? 0 : Math.max(0, maps(post, "comments").size() - (int) num(t, "seen"));
    }

    int trackerCount(Map<String, Object> user, Map<String, Object> site) {
        int n = 0;
        for (Map<String, Object> t : maps(user, "tracker")) {
            Map<String, Object> p = find(maps(site, "posts"), "id", t.get("post"));
            if (p != null && newComments(user, p) > 0) n++;
        }
        for (Map<String, Object> f : maps(root, "follows")) {
            if (str(f, "whom").equals(str(user, "login")) && !bool(f, "read")) n++;
        }
        return n;
    }

    // ---- dates and numbers

    static Date date(String iso) {
        try {
            return new SimpleDateFormat(DATE, Locale.ROOT).parse(iso);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + iso);
        }
    }

    Date now() {
        return date(str(root, "now"));
    }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        return f.format(d);
    }

    /** "15 июня 2017 в 10:00" (Moscow time, as the sites show it). */
    static String shown(String iso, boolean time) {
        SimpleDateFormat f = new SimpleDateFormat("d M yyyy HH:mm", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
        String[] p = f.format(date(iso)).split(" ");
        return p[0] + " " + MONTHS[Integer.parseInt(p[1]) - 1] + " " + p[2] + (time ? " в " + p[3] : "");
    }

    static String signed(long n) {
        return n > 0 ? "+" + n : String.valueOf(n);
    }

    static String decimal(double d) {
        return String.format(Locale.ROOT, "%.1f", d).replace('.', ',');
    }

    static String plural(long n, String one, String few, String many) {
        long a = Math.abs(n) % 100, b = a % 10;
        String w = a > 10 && a < 20 ? many : b == 1 ? one : b >= 2 && b <= 4 ? few : many;
        return n + " " + w;
    }
}
