/*
 * Opens HubShowActivity through its factory for one hub, and FlowsActivity from a flow chip in
 * that hub's list. Each tab or spinner choice is then checked by the list fragment it shows, which
 * Screens.shownList finds by the URL that fragment loads. Each screen's first list holds all
 * posts. The tabs or the spinner switch to the best posts, the authors and, for a flow, its hubs,
 * each under the base URL plus a suffix. No test here stores a session, so the lists are the ones
 * a signed-out reader sees.
 */
package com.norvetro.geekhabr.activity;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Hub;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.User;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.adapters.HubAdapter;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.adapters.UserAdapter;
import com.norvetro.geekhabr.fragments.list.BaseListFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.shownList;
import static com.norvetro.geekhabr.Screens.text;
import static com.norvetro.geekhabr.Screens.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A hub and a flow: the screens that list one rubric's posts, best posts, hubs and authors.
 */
@RunWith(RobolectricTestRunner.class)
public class HubShowActivityTest {

    /**
     * Hub every test opens; its tab lists are looked up under this URL with best/ or authors/
     * appended.
     */
    private static final String HUB = "https://habrahabr.ru/hub/java/";

    private Application app;

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Before
    public void device() {
        // The application of the current test, used to start the screen and read back the intent.
        app = RuntimeEnvironment.getApplication();
    }

    // as a post's hub chip opens it (NativePostFragment): site name, hub title
    private HubShowActivity openHub() {
        // The factory starts the activity on the application, and the intent is taken back from
        // its shadow to build the screen.
        HubShowActivity.newInstance(app, HUB, "Хабрахабр", "Java");
        return Robolectric.buildActivity(HubShowActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void hubShowsItsPostsTheBestAndTheAuthors() throws Exception {
        HubShowActivity activity = openHub();
        assertEquals("Хабрахабр", text(activity, R.id.toolbar_title));
        assertEquals("Java", text(activity, R.id.toolbar_sub_title));

        List<Post> all = ((PostAdapter) shownList(activity, HUB).getAdapter()).getList();
        // The hub's own list holds three posts, and each one is tagged with this hub.
        assertEquals(3, all.size());
        for (Post post : all) {
            assertTrue(post.hubs.contains(HUB));
        }

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.games_tabs);
        // Tab 1 lists the best posts, with post 101 first.
        tabs.getTabAt(1).select();
        List<Post> best = ((PostAdapter) shownList(activity, HUB + "best/").getAdapter()).getList();
        assertEquals("https://habrahabr.ru/post/101/", best.get(0).url);

        // Tab 2 lists the hub's authors, exactly two.
        tabs.getTabAt(2).select();
        List<String> authors = new ArrayList<>();
        for (User user : ((UserAdapter) shownList(activity, HUB + "authors/").getAdapter()).getList()) {
            authors.add(user.url);
        }
        assertEquals(2, authors.size());
        assertTrue(authors.contains("https://habrahabr.ru/users/alice/"));
        assertTrue(authors.contains("https://habrahabr.ru/users/bob/"));
    }

    @Test
    public void flowChipOpensTheFlowsAllBestHubsAndAuthors() throws Exception {
        HubShowActivity hub = openHub();
        BaseListFragment posts = shownList(hub, HUB);
        // Clicks the first view with the flow chip id in the post list, which opens the flow of
        // that post.
        for (TextView chip : views(posts.getView(), TextView.class)) {
            if (chip.getId() == R.id.itemFlowView) {
                chip.performClick();
                break;
            }
        }
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(FlowsActivity.class.getName(), intent.getComponent().getClassName());
        FlowsActivity activity = Robolectric.buildActivity(FlowsActivity.class, intent).setup().get();
        // The flow screen shows a fixed section title over the flow's name.
        assertEquals("Потоки", text(activity, R.id.toolbar_title));
        assertEquals("Разработка", text(activity, R.id.toolbar_sub_title));
        String flow = "https://habrahabr.ru/flows/develop/";

        // Every post in the flow's list belongs to it.
        for (Post post : ((PostAdapter) shownList(activity, flow).getAdapter()).getList()) {
            assertEquals("Разработка", post.flow);
        }
        Spinner spinner = (Spinner) activity.findViewById(R.id.toolbar_spinner);
        // Spinner positions 1 to 3 switch to best, hubs and authors. Best keeps the trailing
        // slash; hubs and authors are looked up without one.
        spinner.setSelection(1);
        assertEquals("Разработка", ((PostAdapter) shownList(activity, flow + "best/").getAdapter()).getList().get(0).flow);

        spinner.setSelection(2);
        List<String> hubs = new ArrayList<>();
        for (Hub item : ((HubAdapter) shownList(activity, flow + "hubs").getAdapter()).getList()) {
            hubs.add(item.title);
        }
        assertTrue(hubs.contains("Java"));
        assertTrue(hubs.contains("Алгоритмы"));

        spinner.setSelection(3);
        assertTrue(((UserAdapter) shownList(activity, flow + "authors").getAdapter()).getList().size() > 0);
    }
}
