package com.core.geekhabr.norvetro.geekhabrcore.parser;

import android.content.ContentValues;
import android.content.Context;

import com.core.geekhabr.norvetro.geekhabrcore.classes.DoomPadding;
import com.core.geekhabr.norvetro.geekhabrcore.database.Content;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseProfileItem;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Brick;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Comment;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Company;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Defination;
import com.core.geekhabr.norvetro.geekhabrcore.objects.DefinationLink;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Hub;
import com.core.geekhabr.norvetro.geekhabrcore.objects.LoginedUserData;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.PostComment;
import com.core.geekhabr.norvetro.geekhabrcore.objects.PostCommentItem;
import com.core.geekhabr.norvetro.geekhabrcore.objects.PostForm;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Profile;
import com.core.geekhabr.norvetro.geekhabrcore.objects.ProfileItem;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Tracker;
import com.core.geekhabr.norvetro.geekhabrcore.objects.User;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserBricks;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserHub;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserHubs;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PostContent;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Scraper of the site pages: turns each page kind into the core objects.
 * The markup it reads is written down at the top of stubs/site/java/standin/StandInSite.java.
 */
public class PageParser {

    // comments per page of getPostCommentList and the indent of one reply level, in dp
    private static final int COMMENT_PAGE = 20;
    private static final int COMMENT_STEP = 10;

    private Context context;

    public PageParser() {
    }

    public PageParser(Context context) {
        this.context = context;
    }

    public List<PostContent> getPostContentList(String html) {
        if (html == null)
            return null;
        return new com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PageParser().getContentList(Jsoup.parseBodyFragment(html).body());
    }

    public String setUserData(String url, Document doc) {
        LoginedUserData data = new ParseSessionUser().setUserData(doc);
        if (data.user_url == null)
            return null;
        int i = url.indexOf(".ru/");
        ContentValues cv = new ContentValues();
        cv.put(Content.Session.user_name, data.user_name);
        cv.put(Content.Session.user_url, data.user_url);
        new SessionHelper(new DbHelper(context).getDataBase()).insertLoginUserData(i < 0 ? url : url.substring(0, i + 3), cv);
        return data.user_url;
    }

    public ArrayList<Post> getPostList(Document doc) {
        ArrayList<Post> list = new ArrayList<>();
        for (Element li : doc.select("li.content-list__item_post")) {
            Post post = new Post();
            fillPost(li, post);
            post.title = text(li, "a.post__title_link");
            post.url = attr(li, "a.post__title_link", "href");
            post.content = text(li, "div.post__text");
            post.image = attr(li, "div.post__text img", "src");
            if (li.select("footer.post__footer").first() == null) {
                post.error = true;
                post.post_id = li.id().replace("post_", "");
            }
            list.add(post);
        }
        return list;
    }

    public ArrayList<Post> getPost(Document doc) {
        ArrayList<Post> list = new ArrayList<>();
        Post post = new Post();
        // kept html is parsed again into blocks: no indenting whitespace may be added to it
        doc.outputSettings().prettyPrint(false);
        Element article = doc.select("article.post_full").first();
        if (article != null) {
            fillPost(article, post);
            post.post_id = article.attr("data-id");
            post.title = text(article, "span.post__title-text");
            post.flag = text(article, "span.post__flag");
            Element body = article.select("div.post__text").first();
            post.full_page = body == null ? null : body.html();
        }
        Element comments = doc.select("div.comments-section").first();
        post.comments = comments == null ? null : comments.outerHtml();
        list.add(post);
        return list;
    }

    // the fields a list card and a post page share
    private void fillPost(Element e, Post post) {
        post.author_url = attr(e, "a.post__user-info", "href");
        post.author = text(e, "a.post__user-info span.user-info__nickname");
        post.author_rating = text(e, "span.post__user-rating");
        post.date = text(e, "span.post__time");
        post.company = text(e, "a.post__company-link");
        post.flow = text(e, "a.post__flow");
        post.flow_url = attr(e, "a.post__flow", "href");
        post.edit_url = attr(e, "a.post__edit", "href");
        post.hubs = outer(e, "ul.post__hubs");
        post.tags = outer(e, "ul.post__tags");
        post.voting_mark = text(e, "footer.post__footer span.voting-wjt__counter");
        post.action = attr(e, "button.bookmark__button", "data-action");
        post.post_id = attr(e, "button.bookmark__button", "data-id");
        post.favorite_count = text(e, "span.bookmark__counter");
        post.view_count = text(e, "span.post-stats__views-count");
        String count = text(e, "a.post-stats__comments-link");
        String countNew = text(e, "span.post-stats__comments-count_new");
        post.comment_count = count == null || countNew == null ? count : count + countNew;
    }

    public PostComment getPostCommentList(String html, int offset, ArrayList<DoomPadding> doom) {
        if (html == null)
            return null;
        Document doc = Jsoup.parse(html);
        PostComment result = new PostComment();
        result.doom = doom == null ? new ArrayList<DoomPadding>() : doom;
        result.comments = new ArrayList<>();
        result.check_mail = doc.select("input#subscribe_comments[checked]").first() != null;
        result.check_tracker = doc.select("input#comments_tracking[checked]").first() != null;
        List<Element> items = doc.select("li.content-list__item_comment");
        for (int i = offset; i < items.size() && i < offset + COMMENT_PAGE; i++) {
            Element li = items.get(i);
            Element comment = li.select("div.comment").first();
            PostCommentItem item = new PostCommentItem();
            item.id = li.attr("data-id");
            item.parent = li.attr("data-parent_id");
            item.padding = 0;
            // a reply is indented one step further than its parent, found among the comments already parsed
            for (int j = result.doom.size() - 1; j >= 0; j--) {
                if (result.doom.get(j).id.equals(item.parent)) {
                    item.padding = result.doom.get(j).padding + COMMENT_STEP;
                    break;
                }
            }
            result.doom.add(new DoomPadding(item.id, item.padding));
            item.new_comment = comment.hasClass("comment_new");
            item.baned = comment.hasClass("comment_banned");
            item.userUrl = attr(comment, "a.comment__user-info", "href");
            item.avatar = attr(comment, "a.comment__user-info img", "src");
            item.userName = text(comment, "span.user-info__nickname");
            item.date = text(comment, "time.comment__date-time");
            item.url = attr(comment, "a.icon_comment-anchor", "href");
            item.value = attr(comment, "button.icon_comment-bookmark", "data-action");
            item.score = text(comment, "span.voting-wjt__counter");
            Element message = comment.select("div.comment__message").first();
            if (message != null) {
                item.message_body = message.html();
                item.message = new com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PageParser().getContentList(message);
            }
            result.comments.add(item);
        }
        return result;
    }

    public ArrayList<Comment> getCommentList(Document doc, String baseUrl) {
        ArrayList<Comment> list = new ArrayList<>();
        doc.outputSettings().prettyPrint(false);
        for (Element e : doc.select("li.content-list__item_comment div.comment")) {
            Comment item = new Comment();
            item.id = e.attr("data-id");
            item.title = text(e, "a.comment__post-link");
            item.count = text(e, "span.comment__post-comments-count");
            item.avatar = attr(e, "a.comment__user-info img", "src");
            item.name = text(e, "span.user-info__nickname");
            item.date = text(e, "time.comment__date-time");
            item.url = attr(e, "a.icon_comment-anchor", "href");
            item.action = attr(e, "button.icon_comment-bookmark", "data-action");
            item.voting = text(e, "span.voting-wjt__counter");
            item.message = html(e, "div.comment__message");
            item.contents = getPostContentList(item.message);
            list.add(item);
        }
        return list;
    }

    public ArrayList<Hub> getHubList(Document doc) {
        ArrayList<Hub> list = new ArrayList<>();
        for (Element e : doc.select("li.content-list__item_hubs")) {
            Hub item = new Hub();
            item.id = e.attr("data-id");
            item.title = text(e, "a.list-snippet__title-link");
            item.url = attr(e, "a.list-snippet__title-link", "href");
            item.profiled = e.select("span.list-snippet__profiled").first() != null;
            item.deck = text(e, "div.list-snippet__desc");
            item.tags = text(e, "div.list-snippet__tags");
            item.users = text(e, "span.stats__counter_members");
            item.postCounts = text(e, "span.stats__counter_posts");
            item.habraIndex = text(e, "span.rating-info__stat");
            item.value = attr(e, "button.btn_subscribe", "data-action");
            list.add(item);
        }
        return list;
    }

    public ArrayList<Company> getCompanyList(Document doc) {
        ArrayList<Company> list = new ArrayList<>();
        for (Element e : doc.select("li.content-list__item_companies")) {
            Company item = new Company();
            item.id = e.attr("data-id");
            item.icone = attr(e, "img.media-obj__image-pic", "src");
            item.name = text(e, "a.list-snippet__title-link");
            item.url = attr(e, "a.list-snippet__title-link", "href");
            item.deck = text(e, "div.list-snippet__desc");
            item.post = text(e, "a.list-snippet__last-post");
            item.fans = text(e, "span.stats__counter_fans");
            item.posts = text(e, "span.stats__counter_posts");
            item.index = text(e, "span.rating-info__stat");
            item.value = attr(e, "button.btn_subscribe", "data-action");
            list.add(item);
        }
        return list;
    }

    public ArrayList<User> getUserList(Document doc, String baseUrl) {
        ArrayList<User> list = new ArrayList<>();
        for (Element e : doc.select("li.content-list__item_users")) {
            User item = new User();
            item.id = e.attr("data-id");
            item.avatar = attr(e, "img.media-obj__image-pic", "src");
            item.name = text(e, "a.list-snippet__fullname");
            item.url = attr(e, "a.list-snippet__fullname", "href");
            item.nickname = text(e, "a.list-snippet__nickname");
            item.lifetime = text(e, "div.list-snippet__lifetime");
            item.karma = text(e, "span.user-rating__value_karma");
            item.rating = text(e, "span.user-rating__value_rating");
            item.value = attr(e, "button.btn_subscribe", "data-action");
            list.add(item);
        }
        return list;
    }

    public ArrayList<Tracker> getTrackerList(Document doc) {
        ArrayList<Tracker> list = new ArrayList<>();
        for (Element e : doc.select("li.tracker-item")) {
            Tracker item = new Tracker();
            item.checkbox = attr(e, "input.tracker-item__checkbox", "name");
            item.title = text(e, "a.tracker-item__title");
            item.url = attr(e, "a.tracker-item__title", "href");
            item.author = text(e, "a.tracker-item__author");
            item.author_url = attr(e, "a.tracker-item__author", "href");
            item.comment_count = text(e, "span.tracker-item__comments-count");
            item.comment_count_new = text(e, "span.tracker-item__comments-new");
            list.add(item);
        }
        return list;
    }

    public ArrayList<Tracker> getTrackerSubscribeList(Document doc) {
        ArrayList<Tracker> list = new ArrayList<>();
        for (Element e : doc.select("li.tracker-event")) {
            Tracker item = new Tracker();
            item.date = text(e, "span.tracker-event__date");
            item.type = html(e, "div.tracker-event__text");
            item.author = text(e, "a.tracker-event__user");
            item.author_url = attr(e, "a.tracker-event__user", "href");
            list.add(item);
        }
        return list;
    }

    public ArrayList<PostForm> getPostForm(Document doc) {
        ArrayList<PostForm> list = new ArrayList<>();
        PostForm item = new PostForm();
        item.form = outer(doc, "form#topic_form");
        list.add(item);
        return list;
    }

    public ArrayList<Profile> getUserProfile(Document doc, String baseUrl) {
        ArrayList<Profile> list = new ArrayList<>();
        Profile item = new Profile();
        Element header = doc.select("div.page-header_full").first();
        if (header != null) {
            item.id = header.attr("data-id");
            item.company_id = header.hasAttr("data-company_id") ? header.attr("data-company_id") : null;
            item.avatar = attr(header, "img.user-info__image-pic", "src");
            item.karma = text(header, "div.stacked-counter_karma div.stacked-counter__value");
            item.rating = text(header, "div.stacked-counter_rating div.stacked-counter__value");
            item.subscribers = text(header, "div.stacked-counter_subscribers div.stacked-counter__value");
            item.name = text(header, "a.user-info__fullname");
            item.login = text(header, "a.user-info__nickname");
            item.user_login = item.login == null ? null : item.login.replace("@", "");
            item.specialization = text(header, "div.user-info__specialization");
            item.user_status = text(header, "div.user-info__status");
            item.value = attr(header, "button.btn_subscribe", "data-action");
            item.tab_menu = text(header, "div.tabs-menu");
        }
        item.content = outer(doc, "div.user-profile");
        item.definations = outer(doc, "ul.defination-list");
        list.add(item);
        return list;
    }

    public ArrayList<BaseProfileItem> getProfileList(String content, String baseUrl) {
        ArrayList<BaseProfileItem> list = new ArrayList<>();
        if (content == null)
            return list;
        for (Element section : Jsoup.parse(content).select("div.profile-section")) {
            if (section.select("ul.profile-section__user-badges").first() != null) {
                UserBricks item = new UserBricks();
                item.bricks = new ArrayList<>();
                for (Element li : section.select("li.profile-section__user-badge")) {
                    Brick brick = new Brick();
                    brick.title = li.text();
                    brick.deckription = li.attr("title");
                    item.bricks.add(brick);
                }
                list.add(item);
            } else if (section.select("ul.profile-section__user-hubs").first() != null) {
                UserHubs item = new UserHubs();
                item.hubList = new ArrayList<>();
                for (Element a : section.select("a.profile-section__user-hub-link")) {
                    UserHub hub = new UserHub();
                    hub.title = a.text();
                    hub.url = a.attr("href");
                    item.hubList.add(hub);
                }
                list.add(item);
            } else {
                ProfileItem item = new ProfileItem();
                item.title = text(section, "h2.profile-section__title");
                section.select("h2.profile-section__title").remove();
                item.content = section.html();
                list.add(item);
            }
        }
        return list;
    }

    public List<Defination> getDefinations(String html) {
        List<Defination> list = new ArrayList<>();
        if (html == null)
            return list;
        for (Element li : Jsoup.parse(html).select("li.defination-list__item")) {
            Defination item = new Defination();
            item.label = text(li, "span.defination-list__label");
            item.value = text(li, "span.defination-list__value");
            for (Element a : li.select("a.defination-list__link")) {
                if (item.definationLinks == null)
                    item.definationLinks = new ArrayList<>();
                DefinationLink link = new DefinationLink();
                link.title = a.text();
                link.url = a.attr("href");
                item.definationLinks.add(link);
            }
            list.add(item);
        }
        return list;
    }

    private String text(Element parent, String css) {
        Element e = parent.select(css).first();
        return e == null ? null : e.text();
    }

    private String attr(Element parent, String css, String name) {
        Element e = parent.select(css).first();
        return e == null || !e.hasAttr(name) ? null : e.attr(name);
    }

    private String html(Element parent, String css) {
        Element e = parent.select(css).first();
        return e == null ? null : e.html();
    }

    private String outer(Element parent, String css) {
        Element e = parent.select(css).first();
        return e == null ? null : e.outerHtml();
    }
}
