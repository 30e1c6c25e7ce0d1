/*
 * Exercises MainActivity signed out and signed in: the left menu entries, the toolbar title and
 * subtitle, the rubric spinner, the tab rows and the list fragment each choice shows, on both
 * sites. Helpers wait through Screens.waitUntil for views that appear late, such as the spinner
 * and the tab rows, then read them into lists of strings so whole sets of titles can be compared
 * at once. open clicks a menu entry by its title and checks that the subtitle follows. tab and
 * select move the tab row or the spinner, and posts returns the posts of the loaded list fragment
 * of a given type and name. The long test carries its state forward, since each choice stays in
 * place for the next step.
 */
package com.norvetro.geekhabr.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.adapters.CompanyAdapter;
import com.norvetro.geekhabr.adapters.HubAdapter;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.adapters.UserAdapter;
import com.norvetro.geekhabr.fragments.list.BasePostListFragment;
import com.norvetro.geekhabr.fragments.list.CompanyListFragment;
import com.norvetro.geekhabr.fragments.list.HubsListFragment;
import com.norvetro.geekhabr.fragments.list.PostListFragment;
import com.norvetro.geekhabr.fragments.list.PostPagerListFragment;
import com.norvetro.geekhabr.fragments.list.TmListFragment;
import com.norvetro.geekhabr.fragments.list.UserListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInSite;

import static android.os.Looper.getMainLooper;
import static com.norvetro.geekhabr.Screens.footer;
import static com.norvetro.geekhabr.Screens.fragments;
import static com.norvetro.geekhabr.Screens.loadedList;
import static com.norvetro.geekhabr.Screens.loginAlice;
import static com.norvetro.geekhabr.Screens.postList;
import static com.norvetro.geekhabr.Screens.shownPosts;
import static com.norvetro.geekhabr.Screens.text;
import static com.norvetro.geekhabr.Screens.views;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts the site once for the class. The first two tests run signed out; the third stores a
     * session before building the activity.
     */
    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Test
    public void opensTheDefaultEntryWithPostsFromTheSite() throws Exception {
        // Built without an intent, so the screen opens its default entry.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Хабрахабр", text(activity, R.id.toolbar_title));
        assertEquals("Публикации", text(activity, R.id.toolbar_sub_title));
        List<Post> posts = shownPosts(activity);
        assertTrue(posts.get(0).url.startsWith("https://habrahabr.ru/"));
        assertTrue(posts.get(0).title.length() > 0);

        // the first page comes from the site: until the last page has come in (laying the list out may already
        // have loaded it), the footer loads more, and scrolling to the end brings the second, last page of four
        final RecyclerView list = postList(activity);
        final PostAdapter adapter = (PostAdapter) list.getAdapter();
        // Each pass checks the footer text while a footer is in use, scrolls to the last item and
        // idles 20 ms so a page can arrive. The wait ends when the adapter drops its footer.
        waitUntil(() -> {
            if (adapter.useFooter()) {
                assertEquals("Загрузить еще", footer(list).getText().toString());
            }
            list.scrollToPosition(adapter.getItemCount() - 1);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return !adapter.useFooter();
        });
        // Two pages of four posts make eight.
        assertEquals(8, adapter.getList().size());
    }

    @Test
    public void everyEntryOfBothSitesOpensItsScreenAndLoadsItsList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The signed-out menu has seven entries; the feed and bookmarks only appear with a
        // session.
        assertEquals(Arrays.asList("Публикации", "TM Feed", "Сохранённые", "Хабы", "Компании", "Пользователи", "Песочница"), menu(activity));

        // Публикации: the flows, Все подряд with its thresholds, Лучшие with its periods
        assertEquals(Arrays.asList("Все потоки", "Разработка", "Администрирование", "Дизайн", "Управление", "Маркетинг", "Разное"), spinner(activity));
        assertEquals(Arrays.asList("Все подряд", "Лучшие"), tabs(activity, R.id.games_tabs));
        assertEquals(Arrays.asList("Без порога", "≥10", "≥25", "≥50", "≥100"), tabs(activity, R.id.all_tabs));
        assertEquals("https://habrahabr.ru/post/101/", posts(activity, PostPagerListFragment.class, "Без порога").get(0).url);
        // Tab 2 of the threshold row is the 25 threshold. Each voting mark is parsed after
        // dropping its plus sign, so a mark of +31 reads as 31 and passes.
        tab(activity, R.id.all_tabs, 2);
        for (Post post : posts(activity, PostPagerListFragment.class, "≥25")) {
            assertTrue(post.title, Integer.parseInt(post.voting_mark.replace("+", "")) >= 25);
        }
        // Choosing the best tab brings the period row, where index 2 is the month.
        tab(activity, R.id.games_tabs, 1);
        assertEquals(Arrays.asList("За сутки", "За неделю", "За месяц"), tabs(activity, R.id.best_tabs));
        tab(activity, R.id.best_tabs, 2);
        assertFalse(posts(activity, PostPagerListFragment.class, "За месяц").isEmpty());
        // Spinner position 3 is the design flow; back on the first tab, every post belongs to it.
        select(activity, 3);
        tab(activity, R.id.games_tabs, 0);
        for (Post post : posts(activity, PostPagerListFragment.class, "Без порога")) {
            assertEquals("Дизайн", post.flow);
        }

        open(activity, "Хабы");
        assertEquals("Все хабы", spinner(activity).get(0));
        // The hubs list fragment is found by the spinner's first title.
        assertEquals("https://habrahabr.ru/hub/java/", ((HubAdapter) loadedList(activity, HubsListFragment.class, "Все хабы").getAdapter()).getList().get(0).url);

        open(activity, "TM Feed");
        loadedList(activity, TmListFragment.class, "Все подряд");

        open(activity, "Компании");
        // The company categories fill 19 spinner entries, and the second tab lists the newest
        // companies.
        assertEquals(19, spinner(activity).size());
        assertEquals(Arrays.asList("Все", "Новые"), tabs(activity, R.id.games_tabs));
        tab(activity, R.id.games_tabs, 1);
        assertEquals("HostMe", ((CompanyAdapter) loadedList(activity, CompanyListFragment.class, "Новые").getAdapter()).getList().get(0).name);

        open(activity, "Пользователи");
        // The users list holds four users and takes over the toolbar title.
        assertEquals(4, ((UserAdapter) loadedList(activity, UserListFragment.class, "Пользователи").getAdapter()).getList().size());
        assertEquals("Пользователи", text(activity, R.id.toolbar_title));
        // the companies' categories and tabs are gone with their screen
        assertFalse(activity.findViewById(R.id.toolbar_spinner).isShown());
        assertFalse(activity.findViewById(R.id.games_tabs).isShown());
        // and so are the pages of the screens before, down to the pages of their pages
        for (Fragment f : fragments(activity.getSupportFragmentManager())) {
            // Every remaining fragment, nested ones included, must be a UserListFragment, so
            // leaving a screen has removed its pages and their child pages.
            assertTrue(f.toString(), f instanceof UserListFragment);
        }

        open(activity, "Песочница");
        assertEquals(Arrays.asList("Ожидают инвайт", "Получили инвайт"), spinner(activity));
        // Sandbox lists are named by the entry and the spinner title joined with " > ".
        assertEquals("https://habrahabr.ru/post/109/", posts(activity, PostListFragment.class, "Песочница > Ожидают инвайт").get(0).url);
        select(activity, 1);
        assertTrue(posts(activity, PostListFragment.class, "Песочница > Получили инвайт").isEmpty());

        // the site menu of the fab switches to GeekTimes: its menu, its rubrics and its lists
        activity.findViewById(R.id.fab_site).performClick();
        // The fab's site menu lists the sites as TextViews, and clicking the matching one switches
        // the whole screen.
        for (TextView site : views(activity.findViewById(R.id.fabSiteMenu), TextView.class)) {
            if (site.getText().toString().equals("GeekTimes")) site.performClick();
        }
        assertEquals("GeekTimes", text(activity, R.id.toolbar_title));
        assertEquals("Публикации", text(activity, R.id.toolbar_sub_title));
        // The second site's flows differ. Position 4 is its science rubric, which in the hubs
        // entry loads that category's hubs.
        assertEquals("Научно-популярное", spinner(activity).get(4));
        assertTrue(posts(activity, PostPagerListFragment.class, "Без порога").get(0).url.startsWith("https://geektimes.ru/"));
        open(activity, "Хабы");
        assertEquals("https://geektimes.ru/hub/space/", ((HubAdapter) loadedList(activity, HubsListFragment.class, "Все хабы").getAdapter()).getList().get(0).url);
        select(activity, 4);
        assertEquals("https://geektimes.ru/hubs/science/", loadedList(activity, HubsListFragment.class, "Научно-популярное").url);
        open(activity, "Компании");
        // it opens on the tab chosen last
        assertEquals("RoboTech", ((CompanyAdapter) loadedList(activity, CompanyListFragment.class, "Новые").getAdapter()).getList().get(0).name);
        open(activity, "Пользователи");
        // The second site's users list starts with a different user than the first site's.
        assertEquals("https://geektimes.ru/users/dave/", ((UserAdapter) loadedList(activity, UserListFragment.class, "Пользователи").getAdapter()).getList().get(0).url);
        open(activity, "Песочница");
        // The second site's sandbox list is empty on the first spinner entry.
        assertTrue(posts(activity, PostListFragment.class, "Песочница > Ожидают инвайт").isEmpty());
    }

    @Test
    public void signedInTheFeedAndBookmarksAppearAndTheToolbarShowsTheTrackerCount() throws Exception {
        // The session must be stored before the activity is built, so the feed and bookmarks lead
        // the menu and the feed opens first.
        loginAlice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Arrays.asList("Моя лента", "Закладки", "Публикации"), menu(activity).subList(0, 3));
        assertEquals("Моя лента", text(activity, R.id.toolbar_sub_title));
        assertFalse(posts(activity, PostListFragment.class, "Моя лента").isEmpty());
        // alice tracks 101 and 104, both with unread comments, and bob's follow is unread
        final MenuItem[] tracker = new MenuItem[1];
        final MainActivity screen = activity;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Menu item id 12 is the tracker action. It is polled for because it may be added
                // to the toolbar after setup.
                tracker[0] = screen.toolbar.getMenu().findItem(12);
                return tracker[0] != null;
            }
        });
        // The count is 3: two tracked posts with unread comments plus one unread follow.
        assertEquals("3", ((Button) tracker[0].getActionView().findViewById(R.id.item_tracker)).getText().toString());

        open(activity, "Закладки");
        assertEquals(Arrays.asList("Публикации", "Комментарии"), tabs(activity, R.id.games_tabs));
        // Bookmarks has post and comment tabs, and its post list starts with post 103.
        assertEquals("https://habrahabr.ru/post/103/", posts(activity, PostPagerListFragment.class, "Публикации").get(0).url);
    }

    private static List<String> menu(MainActivity activity) {
        // The menu adapter's items are plain strings, so the titles are read straight from its
        // positions.
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            titles.add((String) menu.getItemAtPosition(i));
        }
        return titles;
    }

    private static void open(MainActivity activity, String entry) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // The entry is found by its title, so a title missing from the menu gives position -1.
        int position = menu(activity).indexOf(entry);
        menu.performItemClick(null, position, position);
        // The subtitle must switch to the entry's title as soon as the click is handled.
        assertEquals(entry, text(activity, R.id.toolbar_sub_title));
    }

    private static List<String> spinner(MainActivity activity) throws Exception {
        final Spinner spinner = (Spinner) activity.findViewById(R.id.toolbar_spinner);
        // Waits until the spinner is shown and has an adapter, since it is filled only after the
        // screen switches.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spinner.isShown() && spinner.getAdapter() != null;
            }
        });
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add((String) spinner.getItemAtPosition(i));
        }
        return items;
    }

    private static void select(MainActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(position);
    }

    /**
     * Waits for the tab row to exist, be shown and hold tabs; for example, the period row only
     * appears after the best tab is chosen.
     */
    private static List<String> tabs(final MainActivity activity, final int id) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View tabs = activity.findViewById(id);
                return tabs != null && tabs.isShown() && ((TabLayout) tabs).getTabCount() > 0;
            }
        });
        TabLayout tabs = (TabLayout) activity.findViewById(id);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    private static void tab(MainActivity activity, int id, int position) throws Exception {
        // Called only for its wait, so a tab is never selected on a row that is not shown yet.
        tabs(activity, id);
        ((TabLayout) activity.findViewById(id)).getTabAt(position).select();
    }

    private static <T extends BasePostListFragment> List<Post> posts(MainActivity activity, Class<T> type, String name) throws Exception {
        // The adapter is cast to PostAdapter, so type must be a fragment that lists posts.
        return ((PostAdapter) loadedList(activity, type, name).getAdapter()).getList();
    }
}
