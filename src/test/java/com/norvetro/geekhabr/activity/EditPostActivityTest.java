/*
 * Checks that the signed-in user's own post offers an edit button, both on the post screen and on
 * a hub's post card, and that another author's post does not. The button starts EditPostActivity,
 * whose web view must then load the site's edit form for that post. The before method stores one
 * session per site so that either site treats the user as the author. assertFormOpens takes the
 * next activity started on the application, builds it, waits for loadDataWithBaseURL, and checks
 * the base URL, the form markup and the post's title.
 */
package com.norvetro.geekhabr.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.adapters.PostAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.row;
import static com.norvetro.geekhabr.Screens.openPost;
import static com.norvetro.geekhabr.Screens.postBody;
import static com.norvetro.geekhabr.Screens.postList;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The edit button of one's own post, on the post screen and on a card, opens EditPostActivity with the site's edit form.
 */
@RunWith(RobolectricTestRunner.class)
public class EditPostActivityTest {

    /**
     * Application of the current test, set before each test and used to read the intents started
     * on it.
     */
    private Application app;

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    // alice signed in on both sites, with the sessions of the stand-in's data file
    @Before
    public void alice() {
        app = RuntimeEnvironment.getApplication();
        // One session for each site, since the second test opens a post on the other site.
        for (String site : new String[]{"https://habrahabr.ru", "https://geektimes.ru"})
            new SessionHelper(new DbHelper(app).getDataBase()).insertSession(site, "sess-alice-0001", "hsec-alice-0001");
    }

    // a link opened from outside, once its page has loaded
    private static PostActivity open(String url) throws Exception {
        PostActivity post = openPost(url);
        // Waits for the page to load, so the edit button's visibility is read after the post's
        // author is known.
        postBody(post);
        return post;
    }

    private void assertFormOpens(String site, String title) throws Exception {
        // The edit click starts its screen on the application, so the intent is read from the
        // application's shadow and not the post screen's.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditPostActivity.class.getName(), started.getComponent().getClassName());
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, started).setup().get();
        final ShadowWebView web = shadowOf((WebView) edit.findViewById(R.id.item_web_view));
        // The form arrives asynchronously; the wait ends at the first loadDataWithBaseURL call.
        waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertEquals(site, page.baseUrl);
        // The form markup together with the title field's value pins the form to that exact post.
        assertTrue(page.data.contains("<div class=\"topic_add\"><form class=\"form form_topic-add\" id=\"topic_form\""));
        assertTrue(page.data.contains("name=\"title\" value=\"" + title + "\""));
    }

    @Test
    public void thePostScreensEditButtonOpensTheHabrPostsForm() throws Exception {
        // Post 101 is the signed-in user's own, so its button is shown and opens the form.
        open("https://habrahabr.ru/post/101/").findViewById(R.id.itemEditButton).performClick();
        assertFormOpens("https://habrahabr.ru", "Пишем парсер на Java");
        // bob's post
        assertEquals(View.GONE, open("https://habrahabr.ru/post/102/").findViewById(R.id.itemEditButton).getVisibility());
    }

    @Test
    public void aCardsEditButtonOpensTheGeekTimesPostsForm() throws Exception {
        // the Гаджеты hub, as a hub row opens it: alice's 204 and bob's 205 are in it
        HubShowActivity.newInstance(app, "https://geektimes.ru/hub/gadgets/", "GeekTimes", "Гаджеты");
        HubShowActivity hub = Robolectric.buildActivity(HubShowActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = postList(hub);
        List<Post> posts = ((PostAdapter) list.getAdapter()).getList();
        // The two posts are located by how their URLs end rather than by a fixed position in the
        // hub's list.
        int mine = -1, bobs = -1;
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).url.endsWith("/204/")) mine = i;
            if (posts.get(i).url.endsWith("/205/")) bobs = i;
        }
        // adapter position 0 is the list's header
        assertEquals(View.GONE, row(list, bobs + 1).findViewById(R.id.itemEditButton).getVisibility());
        row(list, mine + 1).findViewById(R.id.itemEditButton).performClick();
        assertFormOpens("https://geektimes.ru", "Обзор трёх смартфонов");
    }
}
