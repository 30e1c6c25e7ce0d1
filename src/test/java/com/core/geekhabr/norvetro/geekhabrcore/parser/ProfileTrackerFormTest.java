/*
 * Checks the profile, tracker and edit-form parsers, each run inside a BaseTask through Fetch.run.
 * UserProfileParser reads both user and company profiles, which differ in whether login or
 * company_id is set. The tracker pages and the edit form are fetched after Fetch.loginAlice stores
 * a session, and the edit-form test fetches the same URL before and after login to show that only
 * the logged-in author gets the form.
 */
package com.core.geekhabr.norvetro.geekhabrcore.parser;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseProfileItem;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Defination;
import com.core.geekhabr.norvetro.geekhabrcore.objects.PostForm;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Profile;
import com.core.geekhabr.norvetro.geekhabrcore.objects.ProfileItem;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Tracker;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserBricks;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserHubs;
import com.norvetro.geekhabr.classes.tasks.BaseTask;

import java.util.ArrayList;
import java.util.List;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Profiles, the tracker pages and the edit form, fetched through BaseTask.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTrackerFormTest {

    @BeforeClass
    public static void startSite() {
        // Runs once for the whole class, before any test.
        StandInSite.start();
    }

    @Before
    public void resetSite() {
        // Runs before every test.
        StandInSite.reset();
    }

    @Test
    public void userProfileGivesTheHeaderSectionsAndDefinitions() throws Exception {
        String url = HABR + "/users/alice/";
        // The parser yields a one-element list with the profile.
        ArrayList<Profile> list = run(new BaseTask(context(), new UserProfileParser(context(), url), url));
        Profile profile = list.get(0);
        assertEquals("1", profile.id);
        assertEquals("Алиса Петрова", profile.name);
        // The login keeps its at sign, while user_login is the bare name.
        assertEquals("@alice", profile.login);
        assertEquals("alice", profile.user_login);
        // Karma is kept as the page's text, with a comma as the decimal separator.
        assertEquals("42,0", profile.karma);
        assertEquals("Java-разработчик", profile.specialization);
        // A user's profile has no company id.
        assertNull(profile.company_id);

        List<BaseProfileItem> items = profile.getContentList();
        // getContentList lists the sections in page order: about, then bricks, then hubs; the
        // casts here depend on that order.
        ProfileItem about = (ProfileItem) items.get(0);
        assertEquals("О себе", about.title);
        assertTrue(about.content.contains("Пишу о Java"));
        assertEquals("Зарегистрирован более пяти лет назад", ((UserBricks) items.get(1)).bricks.get(0).deckription);
        // Hub URLs in a profile stay relative to the site.
        assertEquals("/hub/java/", ((UserHubs) items.get(2)).hubList.get(0).url);

        Defination from = profile.getDefinationList().get(0);
        assertEquals("Откуда", from.label);
        // The definition's second link holds the city.
        assertEquals("Москва", from.definationLinks.get(1).title);
    }

    @Test
    public void companyProfileCarriesTheCompanyId() throws Exception {
        String url = HABR + "/company/acme/profile/";
        ArrayList<Profile> list = run(new BaseTask(context(), new UserProfileParser(context(), url), url));
        // The same parser fills company_id on a company profile and leaves login null.
        assertEquals("1", list.get(0).company_id);
        assertNull(list.get(0).login);
    }

    @Test
    public void trackerPagesListTheTrackedPostsAndTheEvents() throws Exception {
        // The tracker pages are fetched with the viewer's session.
        Fetch.loginAlice();
        ArrayList<Tracker> all = run(new BaseTask(context(), new TrackerParser(context(), HABR + "/tracker/"), HABR + "/tracker/"));
        assertEquals(2, all.size());
        Tracker first = all.get(0);
        // The checkbox name ties the form field to post 101.
        assertEquals("tracked_posts[101]", first.checkbox);
        assertEquals(HABR + "/post/101/", first.url);
        assertEquals("alice", first.author);
        assertEquals("5", first.comment_count);
        // New comments are read apart from the total, with their plus sign.
        assertEquals("+2", first.comment_count_new);
        ArrayList<Tracker> my = run(new BaseTask(context(), new TrackerParser(context(), HABR + "/tracker/my/"), HABR + "/tracker/my/"));
        // The "my" tracker page lists a single post.
        assertEquals(1, my.size());

        String url = HABR + "/tracker/subscribers/";
        // The subscriber events come from a separate parser; their order is not asserted, so bob's
        // event is picked by its author.
        ArrayList<Tracker> events = run(new BaseTask(context(), new TrackerSubscribeParser(context(), url), url));
        assertEquals(2, events.size());
        Tracker bob = events.get(0).author.equals("bob") ? events.get(0) : events.get(1);
        assertEquals(HABR + "/users/bob/", bob.author_url);
        // type holds the event's text, which names the subscription.
        assertTrue(bob.type.contains("подписался"));
    }

    @Test
    public void editFormIsGivenOnlyToTheAuthor() throws Exception {
        String url = HABR + "/topic/edit/101/";
        ArrayList<PostForm> guest = run(new BaseTask(context(), new FormParser(context(), url), url));
        // Fetched as a guest, the result still has one entry, but its form is null.
        assertNull(guest.get(0).form);
        Fetch.loginAlice();
        // The same URL is fetched again after login, with a new parser of the same class.
        ArrayList<PostForm> author = run(new BaseTask(context(), new FormParser(context(), url), url));
        // The author's result holds the form HTML, which contains topic_form.
        assertTrue(author.get(0).form.contains("topic_form"));
    }
}
