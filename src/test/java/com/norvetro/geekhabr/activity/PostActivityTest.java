/*
 * Robolectric tests that open a post through the Screens helpers and check what its header, chips,
 * counters and body blocks show, and which screen each click starts. Each started screen is read
 * back as the next intent the activity's shadow recorded. Saved posts are read and written through
 * PostHelper on the app's SQLite database, and a SessionHelper row makes the app act as logged in.
 * Small helpers find views by type or by adapter, click URLSpans, unwrap chooser intents and poll
 * with waitUntil while content loads in the background.
 */
package com.norvetro.geekhabr.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.adapters.CommentAdapter;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.fragments.NativePostFragment;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.UniversalPageView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserCodeView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserImageView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserTableView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.ParserVideoView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views.QuoteLinearLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.fragments;
import static com.norvetro.geekhabr.Screens.openPost;
import static com.norvetro.geekhabr.Screens.postBody;
import static com.norvetro.geekhabr.Screens.shownPosts;
import static com.norvetro.geekhabr.Screens.text;
import static com.norvetro.geekhabr.Screens.views;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The post screen: PostActivity (and the pager) with NativePostFragment against the stand-in site.
 */
@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    private static final String HABR = "https://habrahabr.ru";

    @BeforeClass
    public static void site() {
        // Being in a static @BeforeClass method, this runs once for all tests of the class.
        StandInSite.start();
    }

    @Before
    public void reset() {
        // Runs before every test, so no test relies on what StandInSite was left with by an
        // earlier one.
        StandInSite.reset();
    }

    /**
     * Collects the text of every TextView found under the container with this id, in the order
     * views returns them. The test compares the list's toString, such as "[Java, Алгоритмы]", so
     * any extra TextView in the container would show up in that string.
     */
    private static List<String> chips(Activity activity, int id) {
        List<String> titles = new ArrayList<>();
        for (TextView t : views(activity.findViewById(id), TextView.class))
            titles.add(t.getText().toString());
        return titles;
    }

    private static Intent started(Activity activity) {
        // Each call takes the oldest started intent not yet read, so tests must call this once
        // after each click and in the same order. If nothing was started it returns null, and the
        // next assertion then fails on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A screen counts as opened only when both the component's class name and the "_url" extra
     * match.
     */
    private static void assertOpens(Class<?> screen, String url, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("_url"));
    }

    /**
     * External actions go through a chooser, so this first checks the wrapper's action and then
     * returns the real intent it carries in EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void clickLink(TextView text, String url) {
        // Clicks every span whose URL is exactly equal to the one given; when none matches nothing
        // is clicked and the following started() call returns null. The text must be Spanned, or
        // the cast throws.
        for (URLSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class))
            if (span.getURL().equals(url))
                span.onClick(text);
    }

    private static SQLiteDatabase db() {
        // Each call builds a new DbHelper on the application, so tests always see what the app has
        // written so far.
        return new DbHelper(RuntimeEnvironment.getApplication()).getDataBase();
    }

    // the session that the stand-in's data file gives to alice
    private static void loginAlice() {
        // Tests call this before openPost, so the session row is already there when the post
        // screen loads.
        new SessionHelper(db()).insertSession(HABR, "sess-alice-0001", "hsec-alice-0001");
    }

    private static Snackbar bar(String text) throws Exception {
        // Waits for a bar with exactly this text, so an earlier bar that is still showing does not
        // satisfy the wait.
        waitUntil(() -> SnackbarManager.getCurrentSnackbar() != null && text.equals(SnackbarManager.getCurrentSnackbar().getText().toString()));
        return SnackbarManager.getCurrentSnackbar();
    }

    private static RecyclerView list(Activity activity, Class<?> adapter) {
        // Walks the whole window and returns the first RecyclerView whose adapter is of the given
        // class; isInstance is false for a null adapter, and the method returns null when nothing
        // matches.
        for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class))
            if (adapter.isInstance(list.getAdapter()))
                return list;
        return null;
    }

    private static View firstCard(Activity main) throws Exception {
        RecyclerView list = list(main, PostAdapter.class);
        // The card is taken from adapter position 1, not 0; the last test pairs this card with
        // shownPosts(main).get(0), so the list places one item before the first post.
        waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private static String shownTitle(ViewPager view) throws Exception {
        // Looks up the fragment for the pager's current item and takes its root view, whose title
        // is then polled.
        View page = ((NativePostFragment) view.getAdapter().instantiateItem(view, view.getCurrentItem())).getView();
        TextView title = (TextView) page.findViewById(R.id.post_title_post);
        // The title is filled once the post has loaded, so the method waits for non-empty text
        // rather than reading the view at once.
        waitUntil(() -> title.getText().length() > 0);
        return title.getText().toString();
    }

    @Test
    public void postUrlShowsTheHeaderChipsCountersAndEveryBlockKind() throws Exception {
        // postBody hands back the body view, which is what the block checks below walk through.
        PostActivity activity = openPost(HABR + "/post/101/");
        UniversalPageView page = postBody(activity);

        assertEquals("Пишем парсер на Java", text(activity, R.id.post_title_post));
        // Compares the resource id the drawable was inflated from, since the drawables themselves
        // cannot be compared.
        assertEquals(R.drawable.habrahabr, shadowOf(((ImageView) activity.findViewById(R.id.post_image_post)).getDrawable()).getCreatedFromResId());
        assertEquals("Разработка", text(activity, R.id.toolbar_sub_title));
        assertEquals("15 июня 2017 в 09:30", text(activity, R.id.itemDateView));
        assertEquals("alice", text(activity, R.id.itemAuthorView));
        assertEquals("125,5", text(activity, R.id.itemAuthorRatingView));
        assertEquals("Tutorial", text(activity, R.id.itemFlagView));
        assertEquals("+25", text(activity, R.id.item_voting_view));
        assertEquals("1532", text(activity, R.id.itemViewsView));
        assertEquals("5", text(activity, R.id.itemCommentsView));
        assertEquals("1", text(activity, R.id.itemFavoriteCountsView));
        assertEquals("[Java, Алгоритмы]", chips(activity, R.id.layout_hubs).toString());
        assertEquals("[java, парсер]", chips(activity, R.id.itemTagsView).toString());

        TextView first = (TextView) page.getChildAt(0);
        // The first paragraph carries two links, the post 103 link and the github link that the
        // next test clicks.
        assertEquals(2, ((Spanned) first.getText()).getSpans(0, first.length(), URLSpan.class).length);
        // Each block kind must occur at least once in the body; the class's simple name is the
        // assertion message, so a failure names the missing kind.
        for (Class<? extends View> kind : new Class[]{QuoteLinearLayout.class, ParserImageView.class, ParserVideoView.class,
                ParserTableView.class, ParserCodeView.class})
            assertFalse(kind.getSimpleName(), views(page, kind).isEmpty());
        // A cell with width greater than zero has been laid out; only the first table is checked.
        for (TextView cell : views(views(page, ParserTableView.class).get(0), TextView.class))
            assertTrue(cell.getText() + " is drawn", cell.getWidth() > 0);
    }

    @Test
    public void chipsAuthorLinksAndTheMenuOpenTheirScreens() throws Exception {
        PostActivity activity = openPost(HABR + "/post/101/");
        TextView first = (TextView) postBody(activity).getChildAt(0);

        ((ViewGroup) activity.findViewById(R.id.layout_hubs)).getChildAt(0).performClick();
        assertOpens(HubShowActivity.class, HABR + "/hub/java/", started(activity));
        ((ViewGroup) activity.findViewById(R.id.itemTagsView)).getChildAt(0).performClick();
        Intent tag = started(activity);
        // The tag chip builds a search for the bracketed tag, percent-encoded as %5Bjava%5D and
        // ordered by date, and asks the tags screen not to parse a title.
        assertOpens(TagsActivity.class, HABR + "/search/?q=%5Bjava%5D&target_type=posts&order_by=date", tag);
        assertFalse(tag.getBooleanExtra("_parse_title", true));
        activity.findViewById(R.id.itemAuthorLayout).performClick();
        assertOpens(UserShowActivity.class, HABR + "/users/alice/", started(activity));
        // A link to another post on the same site stays inside the app and opens PostActivity,
        // while a link to another host goes out through a chooser.
        clickLink(first, HABR + "/post/103/");
        assertOpens(PostActivity.class, HABR + "/post/103/", started(activity));
        clickLink(first, "https://github.com/example/parser");
        assertEquals("https://github.com/example/parser", chosen(started(activity)).getDataString());

        shadowOf(activity).clickMenuItem(R.id.share);
        // Share text is the title, a newline, then the post address.
        assertEquals("Пишем парсер на Java\n" + HABR + "/post/101/", chosen(started(activity)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.open);
        Intent open = chosen(started(activity));
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(HABR + "/post/101/", open.getDataString());
        shadowOf(activity).clickMenuItem(R.id.link);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link item copies the bare address, so the first clip item is compared with it.
        assertEquals(HABR + "/post/101/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Settings is started for a result, so it is read from getNextStartedActivityForResult
        // rather than through started().
        assertEquals(PreferencesActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The click goes to the first child of the first image block, not to the block itself.
        views(postBody(activity), ParserImageView.class).get(0).getChildAt(0).performClick();
        Intent image = started(activity);
        assertEquals(ImageShowActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://habrastorage.org/files/parser-scheme.png", image.getStringExtra(ImageShowActivity.URL_ARGUMENT));
    }

    @Test
    public void savedCompanyPostRoutesItsAuthorAndItsHubUserAndSearchLinks() throws Exception {
        Post post = new Post();
        post.url = HABR + "/company/acme/blog/104/";
        post.page_url = HABR;
        post.title = "Как мы переезжали в облако";
        post.author = "ACME";
        post.author_url = HABR + "/company/acme/";
        post.full_page = "Подробнее в <a href=\"" + HABR + "/hub/sysadm/\">хабе</a>, у <a href=\"" + HABR + "/users/dave/\">автора</a>"
                + " и в <a href=\"" + HABR + "/search/?q=облако\">поиске</a>.";
        // The links exist only in this saved full_page, so the routing asserted below can only
        // pass when the body comes from the database row.
        new PostHelper(db()).insertPost(post);
        PostActivity activity = openPost(post.url);
        TextView text = (TextView) postBody(activity).getChildAt(0);

        activity.findViewById(R.id.itemAuthorLayout).performClick();
        // The author address is a company page here, so the author row opens the company screen,
        // not a user's.
        assertOpens(CompanyShowActivity.class, HABR + "/company/acme/", started(activity));
        // Links are routed by path: /hub/ opens the hub list, /users/ a user, and /search/ the
        // tags screen with the query kept as written.
        clickLink(text, HABR + "/hub/sysadm/");
        assertOpens(HubShowActivity.class, HABR + "/hub/sysadm/", started(activity));
        clickLink(text, HABR + "/users/dave/");
        assertOpens(UserShowActivity.class, HABR + "/users/dave/", started(activity));
        clickLink(text, HABR + "/search/?q=облако");
        assertOpens(TagsActivity.class, HABR + "/search/?q=облако", started(activity));
    }

    @Test
    public void loggedOutVotesGetTheSitesRefusalAndTheFavouriteTheLoginBar() throws Exception {
        PostActivity activity = openPost(HABR + "/post/102/");
        postBody(activity);

        // Without a session the vote is refused: the site's message comes up in a bar and the
        // score stays at +12.
        activity.findViewById(R.id.item_voting_plus).performClick();
        bar("Необходимо авторизоваться");
        assertEquals("+12", text(activity, R.id.item_voting_view));
        activity.findViewById(R.id.itemFavoriteLayout).performClick();
        // The favourite is refused in the app with a bar offering "Войти"; its action is clicked
        // through the TextView that shows that label.
        Snackbar login = bar("Только зарегистрированные пользователи могут добавлять посты в избранное");
        assertEquals("Войти", login.getActionLabel().toString());
        for (TextView action : views(login, TextView.class))
            if (action.getText().toString().equals("Войти"))
                action.performClick();
        // The login screen opens on the site's base address.
        assertOpens(NativeLoginActivity.class, HABR, started(activity));
    }

    @Test
    public void loggedInVotesShowTheNewScoreAndTheFavouriteToggles() throws Exception {
        loginAlice();
        PostActivity activity = openPost(HABR + "/post/102/");
        postBody(activity);
        ImageView star = (ImageView) activity.findViewById(R.id.itemFavoriteImageView);

        activity.findViewById(R.id.item_voting_plus).performClick();
        // With a session, voting up moves the score from +12 to +13, and the test waits because
        // the vote goes to the site first.
        waitUntil(() -> text(activity, R.id.item_voting_view).equals("+13"));
        activity.findViewById(R.id.itemFavoriteLayout).performClick();
        waitUntil(() -> text(activity, R.id.itemFavoriteCountsView).equals("1"));
        assertEquals(R.drawable.favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The post fragment sits in content_frame_toolbar; it is fetched so a reload can be
        // triggered directly.
        NativePostFragment post = (NativePostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame_toolbar);
        post.onRefresh();
        // After the reload has finished, the score and favourite count must still show the new
        // values.
        waitUntil(() -> !post.isRefresh());
        assertEquals("+13", text(activity, R.id.item_voting_view));
        assertEquals("1", text(activity, R.id.itemFavoriteCountsView));
        // A second tap undoes the favourite: the count drops back to 0 and the star turns empty.
        activity.findViewById(R.id.itemFavoriteLayout).performClick();
        waitUntil(() -> text(activity, R.id.itemFavoriteCountsView).equals("0"));
        assertEquals(R.drawable.favorite_empty, shadowOf(star.getDrawable()).getCreatedFromResId());

        PostActivity other = openPost(HABR + "/post/104/");
        postBody(other);
        // Voting down is checked on another post so it cannot clash with the vote just cast on
        // post 102.
        other.findViewById(R.id.item_voting_minus).performClick();
        waitUntil(() -> text(other, R.id.item_voting_view).equals("+6"));
    }

    @Test
    public void postTheSiteDoesNotHaveEndsInTheEmptyTextWithoutACrash() throws Exception {
        PostActivity activity = openPost(HABR + "/post/999/");
        TextView empty = (TextView) activity.findViewById(R.id.postTextEmpty);

        // A post the site does not have shows the error text, hides the floating layout and saves
        // no row.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Произошла ошибка", empty.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.floatLayout).getVisibility());
        assertEquals(0, new PostHelper(db()).getPost(HABR + "/post/999/").size());
    }

    @Test
    public void pagerSwipesThroughTheListsPostsAndAFavouriteKeepsTheListsCache() throws Exception {
        loginAlice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Post> posts = shownPosts(main);
        // Tapping a card opens the pager, which gets the list's name in the "_list_name" extra.
        firstCard(main).findViewById(R.id.cardView).performClick();
        Intent i = started(main);
        assertEquals(PostPagerActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<PostPagerActivity> controller = Robolectric.buildActivity(PostPagerActivity.class, i).setup();
        PostPagerActivity pager = controller.get();
        // The list's cached posts are read before the favourite click so the two reads can be
        // compared.
        List<Post> cached = new PostHelper(db()).readPosts(i.getStringExtra("_list_name"));
        ViewPager view = (ViewPager) pager.findViewById(R.id.pager);

        assertEquals(0, view.getCurrentItem());
        // Pages follow the order of the list, so page 0 shows the first post and page 1 the
        // second.
        assertEquals(posts.get(0).title, shownTitle(view));
        view.setCurrentItem(1);
        assertEquals(posts.get(1).title, shownTitle(view));

        View page = ((NativePostFragment) view.getAdapter().instantiateItem(view, 1)).getView();
        page.findViewById(R.id.itemFavoriteLayout).performClick();
        String count = posts.get(1).favorite_count;
        // The count is compared with the card's old value instead of a fixed number, so either
        // toggle direction passes.
        waitUntil(() -> !((TextView) page.findViewById(R.id.itemFavoriteCountsView)).getText().toString().equals(count));
        List<Post> after = new PostHelper(db()).readPosts(i.getStringExtra("_list_name"));
        // The favourite must not rewrite the list's cache: the cache keeps its size, and the
        // second post keeps its content.
        assertEquals(cached.size(), after.size());
        assertEquals(posts.get(1).content, after.get(1).content);

        // turned, the screen keeps its page and holds no post page but those of the pager it shows
        controller.recreate();
        ViewPager turned = (ViewPager) controller.get().findViewById(R.id.pager);
        shownTitle(turned);
        assertEquals(1, turned.getCurrentItem());
        for (Fragment f : fragments(controller.get().getSupportFragmentManager())) {
            // Every NativePostFragment still held must hang in the new pager's view, so no page of
            // the old pager is left behind.
            assertTrue(f.toString(), !(f instanceof NativePostFragment) || f.getView().getParent() == turned);
        }
    }

    @Test
    public void savedPostOpensAgainFromTheCacheAfterItsListCardChanges() throws Exception {
        loginAlice();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Post card = shownPosts(main).get(0);
        // Opening a post saves it with the site as page_url and with the full page body.
        postBody(openPost(card.url));
        Post saved = new PostHelper(db()).readPost(card.url);
        assertEquals(HABR, saved.page_url);
        assertTrue(saved.full_page.length() > 0);

        String count = card.favorite_count;
        // The favourite is toggled from the list card, and the test waits until the card's own
        // Post object shows the new count.
        firstCard(main).findViewById(R.id.itemFavoriteLayout).performClick();
        waitUntil(() -> !card.favorite_count.equals(count));
        // the site forgets the favourite, the saved copy keeps it
        StandInSite.reset();
        PostActivity again = openPost(card.url);
        postBody(again);
        // After the reset, the reopened post still shows the card's new count, so the screen has
        // read the saved row.
        assertEquals(card.favorite_count, text(again, R.id.itemFavoriteCountsView));
        assertEquals(HABR, new PostHelper(db()).readPost(card.url).page_url);
    }

    @Test
    public void postAndCommentsDrawWithTheirOwnTextSizeAndImageSettings() throws Exception {
        // commit writes the settings before the screen opens: a post text size of "20" and no
        // images in posts.
        App.getInstance().getPrefs().getPrefs().edit().putString("post_text_sice", "20").putBoolean("image_show_post_key", false).commit();
        PostActivity activity = openPost(HABR + "/post/101/");
        UniversalPageView page = postBody(activity);

        // A size of 20 is read as sp, so the expected size in pixels is 20 times scaledDensity;
        // with a scaledDensity of 1.5 that is 30.
        assertEquals(20 * activity.getResources().getDisplayMetrics().scaledDensity, ((TextView) page.getChildAt(0)).getTextSize(), 0.01);
        // With images turned off for posts, the body holds no image block.
        assertEquals(0, views(page, ParserImageView.class).size());
        activity.findViewById(R.id.itemAuthorLayout).performClick();
        UserShowActivity user = Robolectric.buildActivity(UserShowActivity.class, started(activity)).setup().get();
        ((Spinner) user.findViewById(R.id.toolbar_spinner)).setSelection(2);
        waitUntil(() -> list(user, CommentAdapter.class) != null && !views(list(user, CommentAdapter.class), UniversalPageView.class).isEmpty());
        // Comments keep their own image setting, so images stay visible in them even though posts
        // have them turned off.
        assertTrue(views(list(user, CommentAdapter.class), UniversalPageView.class).get(0).isImageVisible());
    }
}
