/*
 * Robolectric tests for the main screen's post list, run against StandInSite and driven through
 * MainActivity. start() waits for the list and then measures and lays out the window at a fixed
 * size, as a device would. Other helpers refresh the list, bind single rows and poll the adapter.
 * The tests cover the feed-style setting and which card views exist, the column count in
 * landscape, and footer and scroll paging with and without a network. They also cover when the
 * cached list is shown, where each part of a card leads, and the header when no ad loads. Some
 * tests change the site between loads through favourite(), which posts with its own session.
 */
package com.norvetro.geekhabr.fragments.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CommentActivity;
import com.norvetro.geekhabr.activity.FlowsActivity;
import com.norvetro.geekhabr.activity.MainActivity;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.PostPagerActivity;
import com.norvetro.geekhabr.activity.PreferencesActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.classes.HeaderViewHolder;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import standin.StandInSite;

import static android.os.Looper.getMainLooper;
import static com.norvetro.geekhabr.Screens.footer;
import static com.norvetro.geekhabr.Screens.loadedList;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The post lists of the main screen's Публикации (Без порога: 8 posts of habrahabr.ru, pages of 4).
 */
@RunWith(RobolectricTestRunner.class)
public class PostListFragmentTest {

    @BeforeClass
    public static void site() throws Exception {
        // Started once for the whole class.
        StandInSite.start();
    }

    @Before
    public void reset() throws Exception {
        // Runs before each test, so favourite() changes made in one test do not leak into the
        // next.
        StandInSite.reset();
    }

    @Test
    public void theFeedStyleChosenInTheSettingsShapesTheCards() throws Exception {
        MainActivity activity = start();
        // Картинка или текст (the default): post 101 has a picture, 102 none
        PostPagerListFragment list = loadedList(activity, PostPagerListFragment.class, "Без порога");
        // shows() checks whether a view exists in the card, not whether it is visible: a style
        // leaves views out of the layout.
        assertTrue(shows(row(list, 0), R.id.itemImageView) && !shows(row(list, 0), R.id.itemTextView));
        assertTrue(!shows(row(list, 1), R.id.itemImageView) && shows(row(list, 1), R.id.itemTextView));

        // The expected {image, text} pair for styles 1 to 3: style 1 has both, 2 has text only, 3
        // has neither.
        boolean[][] imageAndText = {{true, true}, {false, true}, {false, false}};
        for (int style = 1; style <= 3; style++) {
            // commit() writes synchronously, so the value is saved before the menu click below can
            // read it.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("feed_style_key", String.valueOf(style)).commit();
            shadowOf(activity).clickMenuItem(21);
            // The activity started by the menu click is answered with RESULT_OK, and the list is
            // then looked up again rather than reused.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
            list = loadedList(activity, PostPagerListFragment.class, "Без порога");
            // The message names the style, so a failure shows which loop pass broke.
            assertEquals("style " + style, imageAndText[style - 1][0], shows(row(list, 0), R.id.itemImageView));
            assertEquals("style " + style, imageAndText[style - 1][1], shows(row(list, 0), R.id.itemTextView));
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void severalColumnsInLandscapeOnlyWhenSetAndTheSettingsShowTheDefaultsTheListsUse() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device reports a connected WiFi network for this test.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = start();
        // In landscape with the column setting unset, the list still uses one column.
        assertEquals(1, loadedList(activity, PostPagerListFragment.class, "Без порога").mLayoutManager.getSpanCount());

        // The settings screen is built on its own, only to read the checkbox states it shows.
        PreferenceFragment settings = (PreferenceFragment) Robolectric.buildActivity(PreferencesActivity.class).setup().get()
                .getFragmentManager().findFragmentById(R.id.content_frame_toolbar);
        assertFalse(((CheckBoxPreference) settings.findPreference("column_configuration_key")).isChecked());
        // on WiFi, with nothing saved, lists are cached
        assertTrue(App.getInstance().getPrefs().isCacheData());
        assertTrue(((CheckBoxPreference) settings.findPreference("cache_wifi_data_key")).isChecked());

        // With the column setting saved as true, a MainActivity started after the change uses two
        // columns.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("column_configuration_key", true).commit();
        activity = start();
        assertEquals(2, loadedList(activity, PostPagerListFragment.class, "Без порога").mLayoutManager.getSpanCount());
    }

    @Test
    public void theFooterAndScrollingLoadTheNextPagesWhileTheArrowsLeadOn() throws Exception {
        // offline as far as the device knows: no page loads by itself, the footer does it
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device reports no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = start();
        PostPagerListFragment list = refreshed(activity);
        layout(activity);
        // After the refresh only the first page of 4 posts is loaded, and the footer offers the
        // next one.
        assertEquals(4, list.adapter.getList().size());
        assertEquals("Загрузить еще", footer(list.recyclerView).getText().toString());
        footer(list.recyclerView).performClick();
        // Clicking the footer brings the total to 8, which is both pages.
        waitForPosts(list, 8);
        // the last page has no arrows, so no footer
        assertFalse(list.adapter.useFooter());

        // connected, a short first page that the screen does not fill loads the next one as it is laid out
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
        list = refreshed(activity);
        // waitUntilLaidOut lays the screen out again on every poll, which is what lets a short
        // page trigger the next load.
        waitUntilLaidOut(activity, list, 8);
        assertEquals("https://habrahabr.ru/post/107/", list.adapter.getList().get(7).url);
    }

    @Test
    public void theCachedListShowsWhenTheSettingSaysSoAndPullToRefreshLoadsTheSite() throws Exception {
        MainActivity activity = start();
        // favorite_count is a String, and it is read before the site changes.
        String count = post(loadedList(activity, PostPagerListFragment.class, "Без порога"), "101").favorite_count;
        favourite("add");

        ((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
        PostPagerListFragment list = loadedList(activity, PostPagerListFragment.class, "Без порога");
        assertEquals(count, post(list, "101").favorite_count);
        list.onRefresh();
        // Pull to refresh fetches from the site, so the count goes up by one, for example "5" to
        // "6". parseInt throws if the stored count is not a number.
        waitUntilCount(list, String.valueOf(Integer.parseInt(count) + 1));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("cache_data_key", false).commit();
        favourite("remove");
        ((ListView) activity.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
        // With caching off, reopening fetches from the site after the removal, so the count is
        // back to the first value.
        assertEquals(count, post(loadedList(activity, PostPagerListFragment.class, "Без порога"), "101").favorite_count);
    }

    @Test
    public void aCardOpensItsPostItsCommentsItsAuthorAndItsFlow() throws Exception {
        MainActivity activity = start();
        PostPagerListFragment list = refreshed(activity);
        waitUntilLaidOut(activity, list, 8);

        // a cached list opens in the pager, at the tapped post even on the second page
        row(list, 5).findViewById(R.id.cardView).performClick();
        Intent pager = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostPagerActivity.class.getName(), pager.getComponent().getClassName());
        ViewPager posts = (ViewPager) Robolectric.buildActivity(PostPagerActivity.class, pager).setup().get().findViewById(R.id.pager);
        // The pager opens at the tapped post and holds the whole cached list of 8.
        assertEquals(5, posts.getCurrentItem());
        assertEquals(8, posts.getAdapter().getCount());

        View card = row(list, 0);
        card.findViewById(R.id.itemCommentLayout).performClick();
        assertStarted(activity, CommentActivity.class, "https://habrahabr.ru/post/101/");
        card.findViewById(R.id.itemAuthorLayout).performClick();
        assertStarted(activity, UserShowActivity.class, "https://habrahabr.ru/users/alice/");
        card.findViewById(R.id.itemFlowView).performClick();
        assertStarted(activity, FlowsActivity.class, "https://habrahabr.ru/flows/develop/");

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("cache_data_key", false).commit();
        // With caching off, the same card opens PostActivity instead of the pager.
        card.findViewById(R.id.cardView).performClick();
        assertStarted(activity, PostActivity.class, "https://habrahabr.ru/post/101/");
    }

    @Test
    public void unpaidTheHeaderAsksForAnAdGetsNoneAndShowsNothing() throws Exception {
        MainActivity activity = start();
        final PostPagerListFragment list = loadedList(activity, PostPagerListFragment.class, "Без порога");
        final HeaderViewHolder[] header = new HeaderViewHolder[1];
        // On each poll a new header holder is created and bound at position 0, and the main looper
        // is idled. The log tag "NATIVE" is then checked for the failure message, and the holder
        // from the last poll is the one checked.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                header[0] = (HeaderViewHolder) list.adapter.createViewHolder(list.recyclerView, 0);
                list.adapter.bindViewHolder(header[0], 0);
                shadowOf(getMainLooper()).idle();
                for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("NATIVE")) {
                    if (log.msg.equals("onNativeFailedToLoad")) return true;
                }
                return false;
            }
        });
        assertEquals(View.GONE, header[0].layoutHelp.getVisibility());
    }

    private static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the list loads, then the screen is laid out as on a device
        loadedList(activity, PostPagerListFragment.class, "Без порога");
        layout(activity);
        return activity;
    }

    private static PostPagerListFragment refreshed(MainActivity activity) throws Exception {
        final PostPagerListFragment list = loadedList(activity, PostPagerListFragment.class, "Без порога");
        // onRefresh is called directly, and the wait ends when isRefresh() turns false.
        list.onRefresh();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !list.isRefresh();
            }
        });
        return list;
    }

    /**
     * The same one-position offset as in the other list tests: index 0 binds adapter position 1.
     */
    private static View row(BaseListFragment list, int index) {
        RecyclerView.Adapter adapter = list.recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list.recyclerView, adapter.getItemViewType(index + 1));
        adapter.bindViewHolder(holder, index + 1);
        return holder.itemView;
    }

    private static boolean shows(View card, int id) {
        return card.findViewById(id) != null;
    }

    /**
     * Returns null when no post has that id. waitUntilCount checks for null, but the tests that
     * call it directly would throw.
     */
    private static Post post(BasePostListFragment list, String id) {
        for (Post post : list.adapter.getList()) {
            if (id.equals(post.post_id)) return post;
        }
        return null;
    }

    /**
     * The window is measured at exactly 480 by 800 pixels and laid out at the origin. The main
     * looper is then idled so work posted during layout, such as loading on scroll, runs.
     */
    private static void layout(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        shadowOf(getMainLooper()).idle();
    }

    private static void waitForPosts(final BasePostListFragment list, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring !isRefresh() as well keeps the wait from ending in the middle of a
                // load that has already filled the list.
                return list.adapter.getList().size() == count && !list.isRefresh();
            }
        });
    }

    private static void waitUntilLaidOut(final MainActivity activity, final BasePostListFragment list, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(activity);
                return list.adapter.getList().size() == count && !list.isRefresh();
            }
        });
    }

    private static void waitUntilCount(final BasePostListFragment list, final String count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Post post = post(list, "101");
                // Waits for the refresh to finish and for post 101 to be in the list with the
                // expected count string.
                return !list.isRefresh() && post != null && count.equals(post.favorite_count);
            }
        });
    }

    private static void assertStarted(MainActivity activity, Class<? extends Activity> screen, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("_url"));
    }

    // alice, signed in elsewhere, adds post 101 to her favourites or removes it
    private static void favourite(String action) throws Exception {
        // Posts straight to the site with that account's cookies and without the app, adding or
        // removing post 101 according to action.
        Jsoup.connect("https://habrahabr.ru/json/favorites/").cookie("PHPSESSID", "sess-alice-0001").cookie("hsec_id", "hsec-alice-0001")
                .data("tt", "2").data("ti", "101").data("action", action).ignoreContentType(true).post();
    }
}
