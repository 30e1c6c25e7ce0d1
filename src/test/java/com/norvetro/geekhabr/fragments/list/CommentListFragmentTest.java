/*
 * Robolectric tests for the comment lists shown on a user's screen and in search results, all run
 * against StandInSite. user() opens a user's screen from the same intent the app would send and
 * picks a spinner entry. bodies() waits for a CommentAdapter holding exactly the expected number
 * of comments, then turns each row into one string and sorts the strings. The cache tests load a
 * list, change the site through alicePosts with a separate Jsoup session, load the list again and
 * expect the same bodies.
 */
package com.norvetro.geekhabr.fragments.list;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.Screens;
import com.norvetro.geekhabr.activity.SearchActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.adapters.CommentAdapter;
import com.norvetro.geekhabr.classes.BaseHolder;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInSite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comment lists (CommentListFragment, CommentPagerListFragment): a user's comments, favourite comments, comment search.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentListFragmentTest {

    private static final String HABR = "https://habrahabr.ru";

    @BeforeClass
    public static void site() throws Exception {
        // Started once for the whole class, so every test in it shares the same StandInSite.
        StandInSite.start();
    }

    @Before
    public void reset() {
        // Runs before each test, so a site change made by one test, such as an alicePosts call, is
        // reset before the next.
        StandInSite.reset();
    }

    // alice acts on the site from elsewhere, so a fresh page would differ from the cached one
    private static void alicePosts(String path, String... form) throws Exception {
        // form holds alternating keys and values, as Jsoup's data(String...) expects; an odd count
        // makes Jsoup throw. ignoreContentType lets the non-HTML answer through without an
        // exception.
        Jsoup.connect(HABR + path).cookie("PHPSESSID", "sess-alice-0001").cookie("hsec_id", "hsec-alice-0001")
                .data(form).ignoreContentType(true).post();
    }

    /** A user's page with its spinner on the given entry, as UserShowActivity.newInstance starts it. */
    private static Activity user(String login, int entry) {
        // newInstance starts the screen on the application, and getNextStartedActivity takes back
        // that intent, so the activity below is built from exactly what the app sends.
        UserShowActivity.newInstance(RuntimeEnvironment.getApplication(), HABR + "/users/" + login + "/", login, "Пользователи");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(UserShowActivity.class, intent).setup().get();
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(entry);
        // The spinner selection posts work to the main looper; idling runs it, so the chosen entry
        // has started loading before the activity is returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The bodies of the comment rows on screen, once count have loaded, sorted. */
    private static List<String> bodies(final Activity activity, final int count) throws Exception {
        // A one-element array lets the anonymous Callable hand the matching view back, because
        // captured locals must be final.
        final RecyclerView[] list = new RecyclerView[1];
        // A list that is still loading holds fewer items and does not match, so the wait ends only
        // once exactly count comments are in one adapter.
        Screens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView view : Screens.views(activity.getWindow().getDecorView(), RecyclerView.class))
                    if (view.getAdapter() instanceof CommentAdapter && ((CommentAdapter) view.getAdapter()).getList().size() == count) {
                        list[0] = view;
                        return true;
                    }
                return false;
            }
        });
        List<String> bodies = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            StringBuilder body = new StringBuilder();
            // Each body is every TextView under the row's postInflateLinearLayout, in view order,
            // each followed by '|'; two texts A and B give "A|B|".
            for (TextView text : Screens.views(Screens.row(list[0], i).findViewById(R.id.postInflateLinearLayout), TextView.class))
                body.append(text.getText()).append('|');
            bodies.add(body.toString());
        }
        // Sorting makes the check independent of row order, so every expected list below is
        // written in sorted order.
        Collections.sort(bodies);
        return bodies;
    }

    @Test
    public void usersCommentsFreshAndFromTheCacheShowTheirBodies() throws Exception {
        List<String> alice = Arrays.asList("А как же HTTPS?|", "А почему не ANTLR?|Хотелось показать, как всё устроено внутри.|");
        assertEquals(alice, bodies(user("alice", 2), 2));
        // The user's comments on the site change after the first load. The same two bodies then
        // show that the second screen reuses what the first one stored.
        alicePosts("/json/comment/", "tt", "2", "ti", "103", "parent_id", "0", "text", "Новый комментарий", "action", "add");
        assertEquals(alice, bodies(user("alice", 2), 2));
    }

    @Test
    public void favouriteCommentsFreshAndFromTheCacheShowTheirBodies() throws Exception {
        List<String> favourite = Collections.singletonList("А почему не ANTLR?|Хотелось показать, как всё устроено внутри.|");
        Activity activity = user("alice", 3);
        ((TabLayout) activity.findViewById(R.id.games_tabs)).getTabAt(1).select();
        assertEquals(favourite, bodies(activity, 1));

        alicePosts("/json/favorites/", "tt", "3", "ti", "1001", "action", "add");
        activity = user("alice", 3);
        ((TabLayout) activity.findViewById(R.id.games_tabs)).getTabAt(1).select();
        assertEquals(favourite, bodies(activity, 1));
    }

    @Test
    public void aCardThatShowedACommentWithoutAuthorShowsTheNextOnesAuthorRow() throws Exception {
        Activity activity = user("alice", 2);
        bodies(activity, 2);
        for (RecyclerView list : Screens.views(activity.getWindow().getDecorView(), RecyclerView.class)) {
            if (list.getAdapter() instanceof CommentAdapter) {
                CommentAdapter adapter = (CommentAdapter) list.getAdapter();
                BaseHolder card = adapter.createViewHolder(list, BaseAdapter.TYPE_ITEM);
                // Item 0 loses its name, and the same holder is then bound at position 1 and again
                // at position 2, as recycling would. The author row must be visible again after
                // the second bind.
                adapter.getList().get(0).name = null;
                adapter.bindViewHolder(card, 1);
                adapter.bindViewHolder(card, 2);
                assertEquals(View.VISIBLE, card.itemView.findViewById(R.id.user_itemLinearLayout).getVisibility());
            }
        }
    }

    @Test
    public void commentSearchResultsShowTheirBodies() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("_position", -1);
        final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The first wait ends on the empty-result hint of the initial spinner entry, which shows
        // that the search has run. Switching to entry 3 then shows the comment results.
        activity.onTextChange("ANTLR");
        Screens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.text(activity, R.id.hint_listTextEmpty).equals("Ничего не найдено");
            }
        });
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(3);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("А почему не ANTLR?|Хотелось показать, как всё устроено внутри.|", "Отличная статья! А почему не ANTLR?|"),
                bodies(activity, 2));
    }
}
