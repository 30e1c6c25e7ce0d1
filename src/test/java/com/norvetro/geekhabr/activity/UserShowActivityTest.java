/*
 * Robolectric tests of the user and company profile screens against StandInSite. Each test resets
 * the site, optionally stores a Habr session through login(), and opens the screen from the intent
 * that newInstance starts, just as the app does. Because loading is asynchronous, the tests poll
 * with shown() and the Screens helpers before checking views. The toolbar spinner then switches
 * between entries, and each entry's list is found by its page URL and checked through its adapter.
 * Sessions and preferences live in the app's database and App prefs, so login() must run before
 * the screen opens.
 */
package com.norvetro.geekhabr.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.Content;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.User;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.Screens;
import com.norvetro.geekhabr.adapters.CommentAdapter;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.adapters.UserAdapter;
import com.norvetro.geekhabr.classes.PreferenceHelper;
import com.norvetro.geekhabr.fragments.list.PostListFragment;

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
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's and a company's pages: the profile, its entries in the spinner, voting and following.
 */
@RunWith(RobolectricTestRunner.class)
public class UserShowActivityTest {

    /**
     * Site key for stored sessions and the prefix of every page URL used here.
     */
    private static final String HABR = "https://habrahabr.ru";

    private Application app;

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    /**
     * Resetting StandInSite before each test stops votes and follows made in one test from showing
     * up in another.
     */
    @Before
    public void device() throws Exception {
        StandInSite.reset();
        app = RuntimeEnvironment.getApplication();
    }

    // the ready session of the data file and the navbar's user data, stored as the login and PageParser.setUserData store them
    private void login(String login, String phpsessid, String hsecId) {
        new SessionHelper(new DbHelper(app).getDataBase()).insertSession(HABR, phpsessid, hsecId);
        ContentValues user = new ContentValues();
        user.put(Content.Session.user_name, login);
        user.put(Content.Session.user_url, HABR + "/users/" + login + "/");
        new SessionHelper(new DbHelper(app).getDataBase()).insertLoginUserData(HABR, user);
    }

    // as a post card's author opens it (PostAdapter)
    private UserShowActivity openUser(String login) {
        // newInstance starts the activity on the application context, and the started intent is
        // read back from the application shadow so the screen gets exactly the extras the app
        // passes.
        UserShowActivity.newInstance(app, HABR + "/users/" + login + "/", login, "Пользователи");
        return Robolectric.buildActivity(UserShowActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Polls every TextView under the decor view until one matches the whole text exactly, then
     * returns the first match; the list exists because the lambda cannot assign a local variable.
     */
    private static TextView shown(final Activity activity, final String text) throws Exception {
        final List<TextView> found = new ArrayList<>();
        waitUntil(() -> {
            for (TextView view : Screens.views(activity.getWindow().getDecorView(), TextView.class)) {
                if (view.getText().toString().equals(text)) {
                    found.add(view);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    @Test
    public void profileAndEntriesOfAUser() throws Exception {
        UserShowActivity activity = openUser("alice");
        assertEquals("Пользователи", text(activity, R.id.toolbar_title));
        assertEquals("alice", text(activity, R.id.toolbar_sub_title));

        // Full name and login share a single TextView, separated by a newline, so both must match
        // together.
        shown(activity, "Алиса Петрова\n@alice");
        assertEquals("Java-разработчик", text(activity, R.id.headerAuthorRatingView));
        // Rating values appear with a comma as decimal separator, as the asserted strings show.
        assertEquals("42,0", text(activity, R.id.item_voting_view));
        assertEquals("125,5", text(activity, R.id.headerRatingView));
        // No session is stored in this test, and the follow control stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.headerSubscribeView).getVisibility());
        shown(activity, "Старожил");
        ((View) shown(activity, "Разработка под Android").getParent()).performClick();
        Intent hub = shadowOf(activity).getNextStartedActivity();
        assertEquals(HubShowActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(HABR + "/hub/android_dev/", hub.getStringExtra("_url"));
        ((TabLayout) activity.findViewById(R.id.profile_tabs)).getTabAt(1).select();
        shown(activity, "Москва");

        Spinner spinner = (Spinner) activity.findViewById(R.id.toolbar_spinner);
        // Spinner positions map to list pages: 1 publications (/topics/), 2 comments, 3 favorites,
        // 4 followers, as the URLs checked below show.
        spinner.setSelection(1);
        // logged out, nobody's publications are one's own: no drafts tab
        assertTrue(shownList(activity, HABR + "/users/alice/topics/") instanceof PostListFragment);
        // Every post on the publications page must belong to the profile's user.
        for (Post post : ((PostAdapter) shownList(activity, HABR + "/users/alice/topics/").getAdapter()).getList()) {
            assertEquals("alice", post.author);
        }
        spinner.setSelection(2);
        // The counts and URLs checked here come from StandInSite's data for this user.
        assertEquals(2, ((CommentAdapter) shownList(activity, HABR + "/users/alice/comments/").getAdapter()).getList().size());
        spinner.setSelection(3);
        assertEquals(HABR + "/post/103/", ((PostAdapter) shownList(activity, HABR + "/users/alice/favorites/").getAdapter()).getList().get(0).url);
        spinner.setSelection(4);
        assertEquals(2, ((UserAdapter) shownList(activity, HABR + "/users/alice/subscription/followers/").getAdapter()).getList().size());
    }

    @Test
    public void ownProfileHasDraftsAndTheExit() throws Exception {
        // The stored login matches the opened profile, which makes the exit item and the drafts
        // tab appear.
        login("alice", "sess-alice-0001", "hsec-alice-0001");
        UserShowActivity activity = openUser("alice");
        shown(activity, "Алиса Петрова\n@alice");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.exit).isVisible());

        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(1);
        shownList(activity, HABR + "/users/alice/topics/");
        ((TabLayout) activity.findViewById(R.id.games_tabs)).getTabAt(1).select();
        List<Post> drafts = ((PostAdapter) shownList(activity, HABR + "/users/alice/topics/drafts/").getAdapter()).getList();
        assertEquals(HABR + "/post/108/", drafts.get(0).url);

        // Exit must clear the site's login and send the user back to MainActivity.
        shadowOf(activity).clickMenuItem(R.id.exit);
        assertFalse(App.getInstance().getPrefs().isLoginned(HABR));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void votingOnKarmaAndFollowingAnotherUser() throws Exception {
        login("alice", "sess-alice-0001", "hsec-alice-0001");
        UserShowActivity activity = openUser("bob");
        // Waits for the other user's karma before voting, so the click acts on a loaded profile;
        // one plus vote moves 15,5 to 16,5.
        shown(activity, "15,5");
        activity.findViewById(R.id.item_voting_plus).performClick();
        shown(activity, "16,5");

        // The follow label switches to the unfollow text after a successful request, and the
        // logged-in user then heads bob's followers list.
        TextView follow = shown(activity, "Подписаться");
        follow.performClick();
        shown(activity, "Отписаться");
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(4);
        List<User> followers = ((UserAdapter) shownList(activity, HABR + "/users/bob/subscription/followers/").getAdapter()).getList();
        assertEquals(HABR + "/users/alice/", followers.get(0).url);
    }

    @Test
    public void followingWithoutNetworkSaysItFailed() throws Exception {
        login("alice", "sess-alice-0001", "hsec-alice-0001");
        UserShowActivity activity = openUser("bob");
        TextView follow = shown(activity, "Подписаться");
        // Screens.offline runs the click with the network cut off and waits until the snackbar's
        // text view exists.
        Screens.offline(follow::performClick, () -> activity.findViewById(com.nispok.snackbar.R.id.sb__text) != null);
        assertEquals("Ошибка подписки", text(activity, com.nispok.snackbar.R.id.sb__text));
        // A failed follow leaves the label unchanged.
        assertEquals("Подписаться", follow.getText().toString());
    }

    @Test
    public void ownProfileRefreshesTheStoredUserStatus() throws Exception {
        login("carol", "sess-carol-0003", "hsec-carol-0003");
        UserShowActivity activity = openUser("carol");
        // The profile of the stored login shows the status "read-only", and the stored status in
        // prefs must be updated to it.
        shown(activity, "read-only");
        final PreferenceHelper prefs = App.getInstance().getPrefs();
        // The stored status is polled because it is written asynchronously and may land after the
        // view updates.
        waitUntil(() -> prefs.getUserStatus(HABR).equals("read-only"));
    }

    @Test
    public void companyProfileBlogFansAndFollowing() throws Exception {
        login("alice", "sess-alice-0001", "hsec-alice-0001");
        PreferenceHelper prefs = App.getInstance().getPrefs();
        // as the companies list opens it (CompanyListFragment)
        CompanyShowActivity.newInstance(app, prefs.getBaseUrlFromSite(HABR) + "/company/acme/", "Компании", "ACME Software");
        CompanyShowActivity activity = Robolectric.buildActivity(CompanyShowActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        shown(activity, "Делаем программы для всех");
        // The stored user already follows this company, so the first click unfollows and the
        // second follows again.
        shown(activity, "Отписаться").performClick();
        shown(activity, "Подписаться").performClick();
        shown(activity, "Отписаться");

        Spinner spinner = (Spinner) activity.findViewById(R.id.toolbar_spinner);
        // Spinner position 1 is the company blog at the company URL itself, and position 2 is the
        // fans page.
        spinner.setSelection(1);
        List<Post> blog = ((PostAdapter) shownList(activity, HABR + "/company/acme/").getAdapter()).getList();
        assertEquals(2, blog.size());
        for (Post post : blog) {
            assertEquals("ACME Software", post.company);
        }
        spinner.setSelection(2);
        List<User> fans = ((UserAdapter) shownList(activity, HABR + "/company/acme/fans/").getAdapter()).getList();
        assertEquals(HABR + "/users/alice/", fans.get(0).url);
    }
}
