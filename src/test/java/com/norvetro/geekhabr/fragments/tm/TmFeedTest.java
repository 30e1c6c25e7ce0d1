/*
 * Drives MainActivity under Robolectric to check the TM Feed menu entry. The tests cover which
 * site and tab start selected, what a feed row shows, how the best tabs and the site spinner
 * change the list, and where tapping a row or its comment area leads. StandInSite is started once
 * for the class. Before each test the default time zone is set to Europe/Moscow, and after each
 * test it is put back. The private helpers poll with waitUntil until a list's adapter reaches the
 * expected count, which includes one header row, and then read row text and icon resource ids. The
 * offline test clears the active network through the ConnectivityManager shadow and swaps in a
 * fresh TmSpinnerFragment.
 */
package com.norvetro.geekhabr.fragments.tm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.TmHelper;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CommentActivity;
import com.norvetro.geekhabr.activity.MainActivity;
import com.norvetro.geekhabr.activity.PostPagerActivity;
import com.norvetro.geekhabr.adapters.TmFeedAdapter;
import com.norvetro.geekhabr.fragments.list.TmListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.text;
import static com.norvetro.geekhabr.Screens.views;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's TM Feed entry against the stand-in's tmfeed.ru (a tall screen, so that every row is laid out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TmFeedTest {

    /**
     * Holds the JVM default zone saved in moscow(). The default is process-wide, so zoneBack must
     * restore it or later tests would run in Moscow time.
     */
    private TimeZone zone;

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Before
    public void moscow() {
        zone = TimeZone.getDefault();
        // The feed's timestamps carry a +0300 offset, which matches Europe/Moscow. The dates
        // asserted below therefore show the same hour that is stored.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
    }

    @After
    public void zoneBack() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void habrEntryShowsTheStoredSiteFeedAndOpensItsPostsAndComments() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openTmFeed also idles the main looper, so the fragment transaction from the menu click
        // has run before anything is looked up.
        openTmFeed(activity);

        assertEquals("Хабрахабр", ((Spinner) activity.findViewById(R.id.toolbar_spinner)).getSelectedItem());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.games_tabs);
        assertEquals("Все подряд", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        // Waits for a TmFeedAdapter holding 9 items: 8 posts plus the header row.
        RecyclerView list = shownFeed(activity, 8);
        // Position 0 is the header, so adapter position 1 is the first post.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Пишем парсер на Java", rowText(row, R.id.feedTitleView));
        // time_published "2017-06-15T09:30:00+0300" parses with the feed's pattern
        assertEquals("15.06.2017 в 09:30", rowText(row, R.id.feedDateView));
        // Joining the four counters with spaces lets one assertion check their order: rating,
        // views, favourites, comments.
        assertEquals("25 1532 1 5", rowText(row, R.id.feedRatingView) + " " + rowText(row, R.id.feedViewsView) + " "
                + rowText(row, R.id.feedFavoriteView) + " " + rowText(row, R.id.feedCommentsView));
        // siteIcon compares the resource id the ImageView's drawable was created from, not the
        // pixels.
        assertEquals(R.drawable.habrahabr, siteIcon(row));
        // the table keeps the whole feed (13 posts of both sites); the list shows the site's 8
        assertEquals(13, new TmHelper(new DbHelper(activity).getDataBase()).getTmFeed("all_alltime", "all").size());

        // Adapter position 2 is the second post. Because of the header it becomes page index 1 in
        // the pager, which the next assertions check.
        View second = list.findViewHolderForAdapterPosition(2).itemView;
        second.performClick();
        // getNextStartedActivity consumes the intent the row click started. Building
        // PostPagerActivity from it passes along the extras the row set.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PostPagerActivity pager = Robolectric.buildActivity(PostPagerActivity.class, intent).setup().get();
        assertEquals("TM Feed", text(pager, R.id.toolbar_title));
        final ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
        // The pager holds only the chosen site's 8 posts, not all 13 stored rows.
        assertEquals(8, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // The page fragment fills its title later, so the test polls. instantiateItem returns the
        // fragment that backs page 1.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView();
                return "Настраиваем nginx за десять минут".equals(rowText(page, R.id.post_title_post));
            }
        });

        // Clicking the comment area of the same row starts a separate activity. That activity is
        // identified by class name and by its "_url" extra.
        second.findViewById(R.id.item_comment_layout).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("https://habrahabr.ru/post/102/", comments.getStringExtra("_url"));
    }

    @Test
    public void onGeekTimesTheBestTabsLoadEachSpanAndTheSpinnerFiltersBySite() throws Exception {
        // The preference is written before the activity is built, so setup already reads the
        // stored value and selects spinner entry 1.
        App.getInstance().getPrefs().setInt("_habra_site", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTmFeed(activity);

        Spinner spinner = (Spinner) activity.findViewById(R.id.toolbar_spinner);
        assertEquals("GeekTimes", spinner.getSelectedItem());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.games_tabs);
        assertEquals("Лучшие", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        // сутки, неделя, месяц, всё время of the stand-in's "now", best first
        String[] best = {"Запуск спутника глазами инженера",
                "Запуск спутника глазами инженера|Метеостанция на Arduino|Сервис напоминаний",
                "Запуск спутника глазами инженера|Метеостанция на Arduino|Робот-пылесос изнутри|Сервис напоминаний",
                "Запуск спутника глазами инженера|Метеостанция на Arduino|Робот-пылесос изнутри|Обзор трёх смартфонов|Сервис напоминаний"};
        // tm_tabs holds the time spans of the best feed, separate from the games_tabs chosen
        // above. Each span gets its own page in tm_pager.
        TabLayout spans = (TabLayout) activity.findViewById(R.id.tm_tabs);
        for (int i = 0; i < best.length; i++) {
            spans.getTabAt(i).select();
            // The expected count comes from splitting on "|", e.g. 3 titles for the second span.
            // titles() therefore also checks that the adapter holds 4 items.
            assertEquals(best[i], titles(bestPage(activity, i), best[i].split("\\|").length));
        }

        // Entry 0 mixes both sites. Its first span then lists three posts, and the rows at
        // positions 1 and 2 carry different site icons.
        spinner.setSelection(0);
        RecyclerView all = bestPage(activity, 0);
        assertEquals("Запуск спутника глазами инженера|Пишем парсер на Java|Настраиваем nginx за десять минут", titles(all, 3));
        assertEquals(R.drawable.geektimes, siteIcon(all.findViewHolderForAdapterPosition(1).itemView));
        assertEquals(R.drawable.habrahabr, siteIcon(all.findViewHolderForAdapterPosition(2).itemView));
    }

    @Test
    public void offlineTheStoredFeedShowsAndAFeedTheStandInCannotServeShowsTheError() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTmFeed(activity);
        shownFeed(activity, 8);

        // A null active network means the app sees no connection for the rest of the test.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the same entry on a feed address the stand-in has no files for: only the stored table can fill it
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_toolbar,
                TmSpinnerFragment.newInstance("https://habrahabr.ru", "https://tmfeed.ru/api/v0/", "TM Feed", "Хабрахабр", 1)).commit();
        // With no network, the 8 rows can only come from the database table filled by the earlier
        // load.
        assertEquals("Пишем парсер на Java", rowText(shownFeed(activity, 8).findViewHolderForAdapterPosition(1).itemView, R.id.feedTitleView));

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.games_tabs);
        // Selecting tab 0 shows the best pages. The first span then has nothing stored and nothing
        // reachable.
        tabs.getTabAt(0).select();
        final TmListFragment daily = bestList(activity, 0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // textEmpty is checked for null first because the fragment's view may not exist
                // yet when polling starts.
                return daily.textEmpty != null && daily.textEmpty.isShown() && "Произошла ошибка".equals(daily.textEmpty.getText().toString());
            }
        });
        // A count of 1 means only the header row is present, with no posts.
        assertEquals(1, daily.recyclerView.getAdapter().getItemCount());
    }

    /**
     * Opens menu position 1. It first asserts that this position is TM Feed, so a shifted menu
     * fails here instead of in a later lookup. The looper is idled so the fragment transaction
     * started by the click runs before the test continues.
     */
    private static void openTmFeed(MainActivity activity) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // logged out, the menu starts at Публикации
        assertEquals("TM Feed", menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
    }

    /** The feed list on screen once it shows the given number of posts (the adapter adds a header row). */
    private static RecyclerView shownFeed(final MainActivity activity, final int posts) throws Exception {
        // A one-element array lets the anonymous Callable hand back the list it found, because it
        // can only capture final locals.
        final RecyclerView[] found = new RecyclerView[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
                    // Matching on both the adapter type and the exact count skips lists that are
                    // still empty or belong to another screen.
                    if (list.getAdapter() instanceof TmFeedAdapter && list.getAdapter().getItemCount() == posts + 1) {
                        found[0] = list;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * Returns the TmListFragment for a span from tm_pager's adapter. The cast fails if that pager
     * holds any other adapter type.
     */
    private static TmListFragment bestList(MainActivity activity, int span) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tm_pager);
        return (TmListFragment) ((TmBestPostTabs.PagerAdapter) pager.getAdapter()).getItem(span);
    }

    private static RecyclerView bestPage(final MainActivity activity, final int span) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // tm_pager is checked first because the best-tabs fragment may not be attached
                // yet. A count above 1 means at least one post besides the header.
                RecyclerView list = activity.findViewById(R.id.tm_pager) == null ? null : bestList(activity, span).recyclerView;
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
            }
        });
        // Looks up the fragment again after the wait, so the returned list is the one that passed
        // the check.
        return bestList(activity, span).recyclerView;
    }

    /**
     * Asserts the adapter holds the posts plus the header, then joins the titles at positions 1 to
     * posts with "|". For example, posts = 3 gives "A|B|C".
     */
    private static String titles(RecyclerView list, int posts) {
        assertEquals(posts + 1, list.getAdapter().getItemCount());
        StringBuilder titles = new StringBuilder();
        for (int i = 1; i <= posts; i++) {
            titles.append(i > 1 ? "|" : "").append(rowText(list.findViewHolderForAdapterPosition(i).itemView, R.id.feedTitleView));
        }
        return titles.toString();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int siteIcon(View row) {
        // getCreatedFromResId comes from Robolectric's drawable shadow. It gives the resource id
        // the drawable was inflated from.
        return shadowOf(((ImageView) row.findViewById(R.id.feedSiteView)).getDrawable()).getCreatedFromResId();
    }
}
