/*
 * Robolectric tests for the saved-posts list on the main screen and for its swipe-to-delete with
 * undo. Posts are saved either by opening them through PostActivity, as a post list would, or by
 * inserting them directly with PostHelper. openSaved() opens drawer entry 2 and checks its label
 * first. shownList waits for a PostAdapter holding exactly the given number of posts. Deletes are
 * checked both in the adapter and through page_count read back from the database.
 */
package com.norvetro.geekhabr.fragments.list;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.Screens;
import com.norvetro.geekhabr.activity.MainActivity;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.adapters.PostAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInSite;

import static android.os.Looper.getMainLooper;
import static com.norvetro.geekhabr.Screens.views;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Сохранённые on the main screen: the posts read so far.
 */
@RunWith(RobolectricTestRunner.class)
public class SavePostListFragmentTest {

    private static final String HABR = "https://habrahabr.ru";

    @BeforeClass
    public static void site() throws Exception {
        // Started once; unlike the other list tests, there is no reset between tests here.
        StandInSite.start();
    }

    @Test
    public void readPostsAreListedAndASwipeLeftDeletesOneUntilUndone() throws Exception {
        read("https://habrahabr.ru/post/101/");
        read("https://habrahabr.ru/post/102/");
        MainActivity activity = openSaved();
        RecyclerView list = shownList(activity, 2);
        PostAdapter adapter = (PostAdapter) list.getAdapter();
        assertEquals("Настраиваем nginx за десять минут", adapter.getList().get(0).title);

        // Adapter position 1 holds list item 0, so the swipe deletes the first post shown and
        // moves the other post up to index 0.
        swipeLeft(list, list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("Пишем парсер на Java", adapter.getList().get(0).title);
        // page_count read back from the database drops from 2 to 1, so the delete is stored, not
        // only hidden.
        assertEquals(1, saved().readSavePosts(HABR, 0).page_count);

        View undo = null;
        // The undo action is found by its label. If several views match, the last one wins; if
        // none does, undo stays null and the click below throws.
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if ("Вернуть".contentEquals(view.getText())) {
                undo = view;
            }
        }
        undo.performClick();
        assertEquals("Настраиваем nginx за десять минут", adapter.getList().get(0).title);
        // After undo both the adapter and the database hold 2 posts again.
        assertEquals(2, saved().readSavePosts(HABR, 0).page_count);
    }

    @Test
    public void tenAPageAsTheListScrollsAndAPostOpensFromTheCache() throws Exception {
        // twelve saved posts at addresses the stand-in doesn't serve: only the cache has them
        for (int n = 1; n <= 12; n++) {
            Post post = new Post();
            post.url = HABR + "/post/" + (900 + n) + "/";
            post.page_url = HABR;
            post.title = "Сохранённый " + n;
            post.full_page = "<p>Текст " + n + "</p>";
            saved().insertPost(post);
        }
        MainActivity activity = openSaved();
        // Only the first page of 10 shows at first, and the highest-numbered post comes first.
        RecyclerView list = shownList(activity, 10);
        assertEquals("Сохранённый 12", ((PostAdapter) list.getAdapter()).getList().get(0).title);

        // Scrolling far past the end loads the next page, which brings the total to 12.
        list.scrollBy(0, 100000);
        shownList(activity, 12);

        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // Position 2 is list item 1, which is post 11, so its address ends in 911.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HABR + "/post/911/", intent.getStringExtra("_url"));
        final PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        // The post must show its stored full_page text.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (TextView view : views(post.getWindow().getDecorView(), TextView.class)) {
                    if (view.getText().toString().trim().equals("Текст 11")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aFavouriteAfterADeleteAboveMarksItsOwnPostThoughItHasNoCount() throws Exception {
        for (int n = 1; n <= 3; n++) {
            Post post = new Post();
            post.url = HABR + "/post/10" + n + "/";
            post.page_url = HABR;
            post.title = "Пост " + n;
            // Each post gets a post_id and action "add" but no favorite_count.
            post.post_id = "10" + n;
            post.action = "add";
            post.view_count = "10";
            saved().insertPost(post);
        }
        RecyclerView list = shownList(openSaved(), 3);
        PostAdapter adapter = (PostAdapter) list.getAdapter();
        swipeLeft(list, list.findViewHolderForAdapterPosition(1).itemView);
        // The sign-in comes after the list is shown, so it only affects the favourite request.
        Screens.loginAlice();
        final Post post2 = adapter.getList().get(0);
        // After the delete, position 1 holds item 0, post2, so the click has to reach the post
        // that moved up.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemFavoriteLayout).performClick();
        // action changes to "remove" once the site answers. The count then comes from that answer,
        // because the stored post had none.
        waitUntil(() -> "remove".equals(post2.action));
        assertEquals("1", post2.favorite_count);
        assertEquals("Пост 1", adapter.getList().get(1).title);
    }

    private static PostHelper saved() {
        // A new DbHelper and PostHelper are built on every call.
        return new PostHelper(new DbHelper(RuntimeEnvironment.getApplication()).getDataBase());
    }

    /** Reads a post the way a post list opens it. */
    private static void read(String url) throws Exception {
        PostActivity.newInstance(RuntimeEnvironment.getApplication(), url, HABR, "Пост", "Хабрахабр");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView title = (TextView) post.findViewById(R.id.post_title_post);
                // The title view may not exist yet, and it is empty until the post loads; a
                // non-empty title means it has loaded.
                return title != null && title.getText().length() > 0;
            }
        });
    }

    private static MainActivity openSaved() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        // The label is checked before the click, so a reordered menu fails here instead of quietly
        // opening another list.
        assertEquals("Сохранённые", menu.getAdapter().getItem(2));
        menu.performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView shownList(final MainActivity activity, final int posts) throws Exception {
        final RecyclerView[] found = new RecyclerView[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
                    if (list.getAdapter() instanceof PostAdapter && ((PostAdapter) list.getAdapter()).getList().size() == posts) {
                        found[0] = list;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** A finger drawn across most of the row, right to left. */
    private static void swipeLeft(RecyclerView list, View row) {
        // The gesture runs along the row's vertical centre and starts at 90% of the list width.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() * 0.9f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 8% of the width, 10 ms apart, end at 10% of the width. With a width of 480
        // that is 432 down to 48, in steps of 38.4.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + step * 10, MotionEvent.ACTION_MOVE, x - step * list.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, x - list.getWidth() * 0.8f, y, 0));
        // Runs work posted over the next two seconds, so the swipe's follow-up work has finished
        // before the test checks the adapter.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
