/*
 * Drives a post's comment screen through Robolectric against the site StandInSite serves. Each
 * test opens CommentActivity in one of two ways: through its own factory (open), or from an intent
 * another screen started (start). It then waits in thread until the PostCommentAdapter list holds
 * exactly the expected number of comments. Rows are read with row, which shifts the index by one
 * so that -1 addresses the header row, whose form replies to the post itself. Sign-in lives in the
 * app database that login writes, so login has to run before a screen opens. Votes, favourites and
 * subscriptions post on the AsyncTask serial executor, so answered must follow them before the
 * screen is read again.
 */
package com.norvetro.geekhabr.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.Screens;
import com.norvetro.geekhabr.adapters.PostCommentAdapter;
import com.norvetro.geekhabr.fragments.NativeCommentFragment;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserImageView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserVideoView;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInSite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments of a post (CommentActivity, NativeCommentFragment, PostCommentAdapter) against the stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Site root that every post address here is built on; login stores the session under this same
     * key, so the screen finds it for these posts.
     */
    private static final String HABR = "https://habrahabr.ru";

    /**
     * Runs once before any test of the class, so the site answers by the time the first screen
     * starts loading.
     */
    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Before
    public void reset() {
        // Returns the site to its starting data before each test, since several tests add
        // comments, votes or subscription changes to it.
        StandInSite.reset();
    }

    // a ready session of the stand-in's data file, inserted as the login does
    private static void login(String session, String hsec) {
        // Writes the session straight into the app database, keyed by the site root, so any screen
        // built afterwards treats the user as signed in; calling it after open would leave that
        // screen signed out.
        new SessionHelper(new DbHelper(RuntimeEnvironment.getApplication()).getDataBase()).insertSession(HABR, session, hsec);
    }

    private static CommentActivity open(String url, boolean refresh) {
        // Goes through the same factory callers use instead of building the intent by hand, so the
        // extras it sets, such as the refresh flag, are tested too.
        CommentActivity.newInstance(RuntimeEnvironment.getApplication(), "Пост", url, refresh);
        // The factory starts the activity on the application, so the intent is taken back from the
        // application's shadow and handed to start.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static CommentActivity start(Intent intent) {
        // Checks the target class before setup, so a click that opened some other screen fails
        // here with a clear mismatch rather than later inside Robolectric.
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible, which is what lets
        // its fragment begin loading the thread.
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    /** The thread once it holds count comments. */
    private static RecyclerView thread(final CommentActivity activity, final int count) throws Exception {
        // A one-element array lets the anonymous Callable hand the matched list back to this
        // method.
        final RecyclerView[] list = new RecyclerView[1];
        // Polls until some RecyclerView under the decor view has a PostCommentAdapter with more
        // items than count and exactly count comments. The extra item is the header, so a thread
        // of 5 comments needs at least 6 items.
        Screens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView view : Screens.views(activity.getWindow().getDecorView(), RecyclerView.class))
                    if (view.getAdapter() instanceof PostCommentAdapter && view.getAdapter().getItemCount() > count) {
                        list[0] = view;
                        // A list with the wrong number of comments keeps the wait going. For
                        // example, after a refresh a list still holding 23 comments has 24 items,
                        // which is more than 20, but 23 is not 20, so the poll returns false.
                        return ((PostCommentAdapter) view.getAdapter()).getBasicItemCount() == count;
                    }
                return false;
            }
        });
        // Non-null here, because the wait only ends after the match above has set it.
        return list[0];
    }

    /** Row i of the thread; -1 is the header row. */
    private static View row(RecyclerView list, int i) throws Exception {
        // Adds one to skip the header at adapter position 0, so 0 is the first comment and -1 the
        // header.
        return Screens.row(list, i + 1);
    }

    // neither the header nor the first comment offers a reply form
    private static void noReplyForm(CommentActivity activity, RecyclerView list) throws Exception {
        // The first comment's reply layout must be hidden. The list is then scrolled to the top
        // and the looper idled 50 ms so the header is bound, and no edit text may exist anywhere
        // in the activity, which covers the header's form as well.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_reply_layout).getVisibility());
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        assertNull(activity.findViewById(R.id.item_edit_text));
    }

    private static String text(View root) {
        // Joins the text of every TextView under root, each followed by '|', so one contains check
        // can match a run of fields in their order, such as author, date, vote buttons, score and
        // body.
        StringBuilder b = new StringBuilder();
        for (TextView t : Screens.views(root, TextView.class))
            b.append(t.getText()).append('|');
        return b.toString();
    }

    // the site's answers to the form posts sent so far (BasePostTask runs on the serial executor)
    private static void answered() throws Exception {
        // Queues a no-op behind the tasks already on the serial executor. Since that executor runs
        // tasks one at a time in order, the latch only falls once every earlier post has finished.
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails the test if the queue has not drained within 30 seconds; the main looper is then
        // idled so the tasks' results reach the views.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
    }

    private static void send(View form, String text) {
        ((EditText) form.findViewById(R.id.item_edit_text)).setText(text);
        form.findViewById(R.id.send_button).performClick();
    }

    private static int cardColor(View row) {
        // Default color of the row's card background; tests compare it between rows to tell new
        // comments from ones already seen.
        return ((CardView) row.findViewById(R.id.cardView)).getCardBackgroundColor().getDefaultColor();
    }

    private static int icon(View row) {
        // Resource id the favourite icon's drawable was created from, compared against
        // R.drawable.favorite and favorite_empty.
        return shadowOf(((ImageView) row.findViewById(R.id.commentFavoriteImageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void postScreenOpensTheIndentedThreadWithoutReplyFormWhenLoggedOut() throws Exception {
        // Enters as a reader does, from the post screen, and waits for the comments bar to have a
        // click listener, not just to exist, because a click before a listener is attached would
        // start nothing.
        PostActivity.newInstance(RuntimeEnvironment.getApplication(), HABR + "/post/101/", "", "Пост", "Хабрахабр");
        final PostActivity post = Robolectric.buildActivity(PostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Screens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View comments = post.findViewById(R.id.itemCommentLayout);
                return comments != null && comments.hasOnClickListeners();
            }
        });
        post.findViewById(R.id.itemCommentLayout).performClick();
        CommentActivity activity = start(shadowOf(post).getNextStartedActivity());
        RecyclerView list = thread(activity, 5);

        // The indent step is read from the second comment, a reply to the first. The third is
        // nested twice as deep and the fifth is top-level again, so padding follows depth: step,
        // then 2 * step, then 0.
        int step = row(list, 1).getPaddingLeft();
        assertTrue(step > 0);
        assertEquals(0, row(list, 0).getPaddingLeft());
        assertEquals(2 * step, row(list, 2).getPaddingLeft());
        assertEquals(0, row(list, 4).getPaddingLeft());
        // Author, date, minus button, score, plus button and body, in the order the row lays them
        // out.
        assertTrue(text(row(list, 0)).contains("bob|15 июня 2017 в 10:00|−|+5|+|Отличная статья! А почему не ANTLR?|"));
        // No session was stored in this test, so neither the header nor the first comment offers a
        // reply form.
        noReplyForm(activity, list);
    }

    @Test
    public void aThreadThatDoesNotLoadStopsTheSpinnerAndSaysSo() throws Exception {
        // Post 999 does not exist on the site, so the load fails even though refresh was asked for
        // at open.
        final CommentActivity activity = open(HABR + "/post/999/", true);
        Screens.waitUntil(() -> Screens.text(activity, R.id.hint_listTextEmpty).equals("Произошла ошибка"));
        // Idles the looper after the error hint appears, so a pending stop of the spinner has run
        // before it is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh)).isRefreshing());
    }

    @Test
    public void listsCommentCountOpensTheThreadWithNewCommentsMarked() throws Exception {
        // Signed in, the main list shows a post's comment count followed by the number of new ones
        // after a plus, here 5 and 2.
        login("sess-alice-0001", "hsec-alice-0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("5+2", Screens.shownPosts(main).get(0).comment_count);
        // Position 1 is the first post, because adapter position 0 of the post list is its header.
        Screens.row(Screens.postList(main), 1).findViewById(R.id.itemCommentLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Clicking the count has to ask the comment screen to refresh.
        assertTrue(intent.getBooleanExtra("_refresh", false));
        RecyclerView list = thread(start(intent), 5);

        // The first and third comments share the card color used for seen comments; the fifth must
        // differ, which marks it as new.
        int seen = cardColor(row(list, 0));
        assertEquals(seen, cardColor(row(list, 2)));
        assertNotEquals(seen, cardColor(row(list, 4)));
    }

    @Test
    public void nextTwentyLoadOnScrollAndPullingRefreshes() throws Exception {
        // Post 107 has more than twenty comments. The first load shows twenty, and scrolling to
        // the last of them loads the next page, which here holds two.
        CommentActivity activity = open(HABR + "/post/107/", false);
        RecyclerView list = thread(activity, 20);
        list.scrollToPosition(20);
        list = thread(activity, 22);
        // Row 21 is the 22nd comment, whose body carries its number.
        assertTrue(text(row(list, 21)).contains("Оценка 22"));

        // another reader comments meanwhile
        Jsoup.connect(HABR + "/json/comment/").cookie("PHPSESSID", "sess-alice-0001").cookie("hsec_id", "hsec-alice-0001")
                .data("tt", "2").data("ti", "107").data("parent_id", "0").data("text", "Оценка 23").data("action", "add")
                .ignoreContentType(true).post();
        ((NativeCommentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_toolbar)).onRefresh();
        // onRefresh reloads from the first page, so the wait first falls back to twenty comments.
        // The next scroll then brings three, the last being the one just posted under the
        // signed-in session.
        list = thread(activity, 20);
        list.scrollToPosition(20);
        list = thread(activity, 23);
        assertTrue(text(row(list, 22)).contains("alice"));
    }

    @Test
    public void replyingToThePostAndQuotingACommentIntoAReply() throws Exception {
        login("sess-alice-0001", "hsec-alice-0001");
        CommentActivity activity = open(HABR + "/post/101/", true);
        RecyclerView list = thread(activity, 5);
        // The header's form replies to the post itself, and the new comment is appended as the
        // sixth.
        send(row(list, -1), "Спасибо всем за отзывы");
        list = thread(activity, 6);
        assertTrue(text(row(list, 5)).contains("alice|"));
        assertTrue(text(row(list, 5)).contains("Спасибо всем за отзывы"));

        // select a sentence of bob's comment and quote it
        View bob = row(list, 0);
        // The first TextView in the message layout holds the comment body, the text the custom
        // selection callback acts on.
        TextView body = Screens.views(bob.findViewById(R.id.commentMessageInflateLayout), TextView.class).get(0);
        String said = "А почему не ANTLR?";
        int start = body.getText().toString().indexOf(said);
        body.requestFocus();
        // The selection is set on the body's Spannable text, so the quote action copies exactly
        // this sentence.
        Selection.setSelection((Spannable) body.getText(), start, start + said.length());
        ActionMode.Callback quote = body.getCustomSelectionActionModeCallback();
        ActionMode mode = body.startActionMode(quote);
        // Menu item id 1 is the quote action of the body's custom callback. It fills the comment's
        // own reply field with the selection wrapped in blockquote.
        mode.getMenu().performIdentifierAction(1, 0);
        EditText edit = (EditText) bob.findViewById(R.id.item_edit_text);
        assertEquals("<blockquote>" + said + "</blockquote>", edit.getText().toString());
        send(bob, edit.getText() + "\nПотому что так нагляднее");

        // The reply lands after the quoted comment's existing replies, at row 3, and gets the same
        // indent as row 1, the other direct reply to that comment.
        list = thread(activity, 7);
        String reply = text(row(list, 3));
        assertTrue(reply.startsWith("alice|"));
        // The quote ends its own TextView, so the sentence is followed by '|' before the line
        // added after it.
        assertTrue(reply.contains(said + "|\nПотому что так нагляднее|"));
        assertEquals(row(list, 1).getPaddingLeft(), row(list, 3).getPaddingLeft());
    }

    @Test
    public void emptyReplyIsRefusedAndTheThreadStaysAsItWas() throws Exception {
        login("sess-alice-0001", "hsec-alice-0001");
        final CommentActivity activity = open(HABR + "/post/101/", true);
        RecyclerView list = thread(activity, 5);
        // The header form is sent with empty text.
        send(row(list, -1), "");
        Screens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(com.nispok.snackbar.R.id.sb__text) != null;
            }
        });
        // The snackbar states that comment text cannot be empty, while the adapter keeps its five
        // comments with the last original one still fifth.
        assertEquals("Текст комментария не может быть пустым", Screens.text(activity, com.nispok.snackbar.R.id.sb__text));
        assertEquals(5, ((PostCommentAdapter) list.getAdapter()).getBasicItemCount());
        assertTrue(text(row(list, 4)).contains("dave|"));
    }

    @Test
    public void readOnlyUserGetsNoReplyForm() throws Exception {
        login("sess-carol-0003", "hsec-carol-0003");
        // Login stores the session; the user status is then set to read-only for this site, and
        // the screen must hide every reply form just as it does when signed out.
        App.getInstance().getPrefs().setUserStatus(HABR, "read-only");
        CommentActivity activity = open(HABR + "/post/101/", true);
        noReplyForm(activity, thread(activity, 5));
    }

    @Test
    public void aBannedCommentInARecycledRowOffersNoReply() throws Exception {
        login("sess-alice-0001", "hsec-alice-0001");
        RecyclerView list = thread(open(HABR + "/post/101/", true), 5);
        // the row that showed bob's comment, with its reply row, is bound again to carol's banned one
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder is built outside the RecyclerView and bound first to position 1, the first
        // comment, which shows its reply layout. It is then bound to position 4, a banned comment,
        // so binding must hide the layout again rather than only ever show it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.item_reply_layout).getVisibility());
        adapter.bindViewHolder(holder, 4);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.item_reply_layout).getVisibility());
    }

    @Test
    public void votingAndFavouritingACommentLeaveTheDraftReply() throws Exception {
        login("sess-alice-0001", "hsec-alice-0001");
        RecyclerView list = thread(open(HABR + "/post/101/", true), 5);
        ((EditText) row(list, -1).findViewById(R.id.item_edit_text)).setText("Черновик");
        View bob = row(list, 0);
        bob.findViewById(R.id.item_voting_plus).performClick();
        // The icon is checked empty before the click, so the later check proves the click changed
        // it.
        assertEquals(R.drawable.favorite_empty, icon(bob));
        bob.findViewById(R.id.commentFavoriteImageView).performClick();
        // Both clicks post through the serial executor, so both answers are in before the row is
        // read again.
        answered();
        // The row is looked up again because the view for position 0 may have been rebound.
        bob = row(list, 0);
        assertEquals("+6", ((TextView) bob.findViewById(R.id.item_voting_view)).getText().toString());
        assertEquals(R.drawable.favorite, icon(bob));
        assertEquals("Черновик", ((EditText) row(list, -1).findViewById(R.id.item_edit_text)).getText().toString());

        // A fresh screen reloads from the site, showing that the vote (score 6) and the favourite
        // were stored there and not only drawn.
        list = thread(open(HABR + "/post/101/", true), 5);
        assertEquals(R.drawable.favorite, icon(row(list, 0)));
        assertTrue(text(row(list, 0)).contains("|+6|"));
    }

    @Test
    public void authorLinksImagesAndVideosOpenWhatTheyName() throws Exception {
        // Opened without refresh and without a session.
        CommentActivity activity = open(HABR + "/post/102/", false);
        RecyclerView list = thread(activity, 3);
        row(list, 0).findViewById(R.id.user_itemLinearLayout).performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserShowActivity.class.getName(), user.getComponent().getClassName());
        // The author block opens the user's profile, with the profile address in the _url extra.
        assertEquals(HABR + "/users/alice/", user.getStringExtra("_url"));

        View dave = row(list, 2);
        TextView body = Screens.views(dave.findViewById(R.id.commentMessageInflateLayout), TextView.class).get(0);
        // The body's clickable spans in text order: the first links an image, the second another
        // post.
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.getText().length(), ClickableSpan.class);
        links[0].onClick(body);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://habrastorage.org/files/nginx-scheme.png", image.getStringExtra(ImageShowActivity.URL_ARGUMENT));
        assertEquals(ImageShowActivity.class.getName(), image.getComponent().getClassName());
        // The image link starts exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        links[1].onClick(body);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(HABR + "/post/101/", post.getStringExtra("_url"));

        // Body images are ImageViews whose parent is a ParserImageView; a tap opens the viewer on
        // the full image address.
        for (ImageView view : Screens.views(dave, ImageView.class))
            if (view.getParent() instanceof ParserImageView)
                view.performClick();
        assertEquals("https://habrastorage.org/files/nginx.png", shadowOf(activity).getNextStartedActivity().getStringExtra(ImageShowActivity.URL_ARGUMENT));
        // Video previews sit two levels inside a ParserVideoView; a tap starts ACTION_VIEW on the
        // embed address.
        for (ImageView view : Screens.views(dave, ImageView.class))
            if (view.getParent().getParent() instanceof ParserVideoView)
                view.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/embed/abcdefghijk", video.getDataString());
    }

    @Test
    public void headerCheckboxesSubscribeByMailAndTrackThePost() throws Exception {
        login("sess-alice-0001", "hsec-alice-0001");
        View header = row(thread(open(HABR + "/post/101/", true), 5), -1);
        CheckBox mail = (CheckBox) header.findViewById(R.id.item_check_mail);
        CheckBox tracker = (CheckBox) header.findViewById(R.id.item_check_tracker);
        // Both boxes start checked. Unchecking them and reopening must show them unchecked, and
        // checking them again must stick, so each click has to reach the site.
        assertTrue(mail.isChecked() && tracker.isChecked());
        mail.performClick();
        tracker.performClick();
        // Waits for both subscription posts before a fresh screen reads them back.
        answered();

        header = row(thread(open(HABR + "/post/101/", true), 5), -1);
        assertFalse(((CheckBox) header.findViewById(R.id.item_check_mail)).isChecked());
        assertFalse(((CheckBox) header.findViewById(R.id.item_check_tracker)).isChecked());
        header.findViewById(R.id.item_check_mail).performClick();
        header.findViewById(R.id.item_check_tracker).performClick();
        answered();

        header = row(thread(open(HABR + "/post/101/", true), 5), -1);
        assertTrue(((CheckBox) header.findViewById(R.id.item_check_mail)).isChecked());
        assertTrue(((CheckBox) header.findViewById(R.id.item_check_tracker)).isChecked());
    }
}
