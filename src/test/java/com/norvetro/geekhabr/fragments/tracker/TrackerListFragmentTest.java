/*
 * Checks the tracker screen under Robolectric. Before each test, StandInSite is reset, a session
 * row is written straight into the database, MainActivity is built, and its tracker badge is
 * clicked. The intent started for a result then builds the TrackerActivity kept in tracker. Tests
 * wait through listOf for a list whose adapter type and item count match (items plus a header
 * row). They check the tracked items and the activities their rows start. They also check the
 * selection actions check, check_all and delete, including after a deselection and after a failed
 * request. next reads the next started intent whether it was started plainly or for a result.
 */
package com.norvetro.geekhabr.fragments.tracker;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Tracker;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CommentActivity;
import com.norvetro.geekhabr.activity.MainActivity;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.TrackerActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.adapters.BaseAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.offline;
import static com.norvetro.geekhabr.Screens.row;
import static com.norvetro.geekhabr.Screens.text;
import static com.norvetro.geekhabr.Screens.views;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

// wide enough for the action mode to show all three actions
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp")
public class TrackerListFragmentTest {

    /**
     * Set by openTracker before every test; all helpers and tests read the screen through this
     * field.
     */
    private TrackerActivity tracker;

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    // alice, logged in on Habr, opens the tracker from the badge of the main screen
    @Before
    public void openTracker() throws Exception {
        // reset runs before every test, while start runs only once for the class.
        StandInSite.reset();
        // Writing the session straight into the database makes the main screen start logged in, so
        // the tracker badge is offered.
        new SessionHelper(new DbHelper(RuntimeEnvironment.getApplication()).getDataBase())
                .insertSession("https://habrahabr.ru", "sess-alice-0001", "hsec-alice-0001");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge view appears only after the main screen has loaded, so the test polls for it
        // before clicking.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.item_tracker) != null;
            }
        });
        main.findViewById(R.id.item_tracker).performClick();
        // The badge starts TrackerActivity for a result, so the plain started-activity queue would
        // not hold this intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        tracker = Robolectric.buildActivity(TrackerActivity.class, intent).setup().get();
    }

    @Test
    public void publicationsListTrackedPostsWhoseItemsOpenThePostTheAuthorAndTheComments() throws Exception {
        // Waits for a TrackerAdapter list with 3 items: 2 tracked posts plus the header.
        RecyclerView all = listOf(TrackerAdapter.class, 2);
        List<Tracker> posts = ((TrackerAdapter) all.getAdapter()).getList();
        assertEquals("Пишем парсер на Java", posts.get(0).title);
        assertEquals("+2", posts.get(0).comment_count_new);
        assertEquals("Как мы переезжали в облако", posts.get(1).title);

        // Adapter positions 1 and 2 map to list indices 0 and 1, because position 0 is the header.
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(PostActivity.class.getName(), next().getComponent().getClassName());
        all.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_author_layout).performClick();
        Intent author = next();
        assertEquals(UserShowActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("https://habrahabr.ru/users/dave/", author.getStringExtra("_url"));
        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_comment_layout).performClick();
        Intent comments = next();
        assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("https://habrahabr.ru/post/101/", comments.getStringExtra("_url"));

        // Мои: only the tracked posts alice wrote
        ((TabLayout) tracker.findViewById(R.id.games_tabs)).getTabAt(1).select();
        // The second tab keeps one tracked post, the one at index 0 of the full list.
        RecyclerView mine = listOf(TrackerAdapter.class, 1);
        assertEquals("Пишем парсер на Java", ((TrackerAdapter) mine.getAdapter()).getList().get(0).title);
    }

    @Test
    public void checkedItemsAreMarkedReadAndSelectAllRemovesThemAll() throws Exception {
        RecyclerView all = listOf(TrackerAdapter.class, 2);
        final TrackerAdapter adapter = (TrackerAdapter) all.getAdapter();

        // Checking a row's box opens the action mode whose check, check_all and delete views are
        // clicked through tracker.
        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_check_box).performClick();
        tracker.findViewById(R.id.check).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Marking read keeps the item in the list but clears comment_count_new. The wait
                // therefore checks both the size and the null.
                return adapter.getList().size() == 2 && adapter.getList().get(0).comment_count_new == null;
            }
        });
        assertEquals("+2", adapter.getList().get(1).comment_count_new);

        // Checks the first row again, which brings back the action mode so check_all and delete
        // can be reached.
        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_check_box).performClick();
        tracker.findViewById(R.id.check_all).performClick();
        tracker.findViewById(R.id.delete).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getList().isEmpty();
            }
        });
        // After the delete, the action mode is closed, so its check view no longer exists.
        assertNull(tracker.findViewById(R.id.check));
    }

    @Test
    public void anItemUncheckedAfterSelectAllIsNotMarkedRead() throws Exception {
        RecyclerView all = listOf(TrackerAdapter.class, 2);
        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_check_box).performClick();
        tracker.findViewById(R.id.check_all).performClick();
        // Unchecking row 1 after check_all leaves only row 2 selected. The shared helper then
        // asserts that only the second item is marked read.
        row(all, 1).findViewById(R.id.item_check_box).performClick();
        markedReadTheSecondOnly(all);
    }

    @Test
    public void aSelectionWhoseRequestFailedIsNotSentAgain() throws Exception {
        RecyclerView all = listOf(TrackerAdapter.class, 2);
        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_check_box).performClick();
        // The check click runs with no network until the snackbar text view exists, so the request
        // fails and shows the error.
        offline(() -> tracker.findViewById(R.id.check).performClick(), () -> tracker.findViewById(com.nispok.snackbar.R.id.sb__text) != null);
        assertEquals("Произошла ошибка", text(tracker, com.nispok.snackbar.R.id.sb__text));
        // Only row 2 is checked now. The helper asserts that marking read leaves the first item's
        // "+2", so the failed selection is not sent again.
        all.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_check_box).performClick();
        markedReadTheSecondOnly(all);
    }

    /**
     * Clicks check, waits until the second item's new-comment count is cleared while the list
     * still holds 2 items, then asserts the first item still shows "+2".
     */
    private void markedReadTheSecondOnly(RecyclerView all) throws Exception {
        final TrackerAdapter adapter = (TrackerAdapter) all.getAdapter();
        tracker.findViewById(R.id.check).performClick();
        waitUntil(() -> adapter.getList().size() == 2 && adapter.getList().get(1).comment_count_new == null);
        assertEquals("+2", adapter.getList().get(0).comment_count_new);
    }

    @Test
    public void subscribersListTheEventsWhoseItemsOpenTheSubscriber() throws Exception {
        // Waits for the first list to load before switching the spinner, so the switch does not
        // race the initial load.
        listOf(TrackerAdapter.class, 2);
        ((Spinner) tracker.findViewById(R.id.toolbar_spinner)).setSelection(1);
        // Spinner entry 1 replaces the list with a TrackerSubscribeAdapter holding 2 events plus
        // the header.
        RecyclerView events = listOf(TrackerSubscribeAdapter.class, 2);
        Tracker event = ((TrackerSubscribeAdapter) events.getAdapter()).getList().get(0);
        assertEquals("dave", event.author);

        events.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent author = next();
        assertEquals(UserShowActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("https://habrahabr.ru/users/dave/", author.getStringExtra("_url"));
    }

    /**
     * Some taps start activities plainly and others for a result. This helper checks the plain
     * queue first and falls back to the for-result queue, consuming the intent either way.
     */
    private Intent next() {
        Intent intent = shadowOf(tracker).getNextStartedActivity();
        return intent != null ? intent : shadowOf(tracker).getNextStartedActivityForResult().intent;
    }

    // the shown list of that adapter once it holds that many items
    private RecyclerView listOf(final Class<? extends BaseAdapter> type, final int size) throws Exception {
        final RecyclerView[] found = new RecyclerView[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView list : views(tracker.getWindow().getDecorView(), RecyclerView.class)) {
                    // type.isInstance is false for a null adapter, so lists that have no adapter
                    // yet are skipped without a null check.
                    if (type.isInstance(list.getAdapter()) && list.getAdapter().getItemCount() == size + 1) {
                        found[0] = list;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
