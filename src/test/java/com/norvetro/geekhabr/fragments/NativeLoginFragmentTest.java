/*
 * Robolectric tests of signing in and out through NativeLoginActivity and its fragment, run
 * against StandInSite. The login screen is reached from MainActivity, either through menu item 22
 * as a result-returning start or through a snackbar action. loginScreen() waits for the button,
 * enter() types and submits, and waitUntilFinished() waits for the screen to close. After that,
 * the tests read stored sessions, user data and profiles straight from the database through
 * sessions() and db(). Two tests store a session directly to check voting across sites and logging
 * out, and each test starts from a reset StandInSite.
 */
package com.norvetro.geekhabr.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.ProfileHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.LoginedUserData;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.GeekMenu;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CommentActivity;
import com.norvetro.geekhabr.activity.MainActivity;
import com.norvetro.geekhabr.activity.NativeLoginActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.classes.TrackerHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;
import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.postList;
import static com.norvetro.geekhabr.Screens.row;
import static com.norvetro.geekhabr.Screens.shownPosts;
import static com.norvetro.geekhabr.Screens.text;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeLoginFragmentTest {

    private static final String HABR = "https://habrahabr.ru";
    private static final String GEEK = "https://geektimes.ru";

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Before
    public void reset() {
        StandInSite.reset();
    }

    @Test
    public void logsInFromTheMainScreenWhichThenShowsTheFeedAndTheBookmarks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 22 starts an activity for result, which is built as the login screen and later
        // answered with RESULT_OK.
        shadowOf(main).clickMenuItem(22);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        NativeLoginActivity login = loginScreen(started.intent);
        enter(login, "alice@example.com", "alice-secret");
        waitUntilFinished(login);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Logging in stores two session rows for Habr and none for GeekTimes, so each login
        // affects only one site.
        assertEquals(2, sessions().getSesion(HABR).size());
        assertFalse(sessions().isLogined(GEEK));
        LoginedUserData user = sessions().getUserData(HABR);
        assertEquals("alice", user.user_name);
        assertEquals(HABR + "/users/alice/", user.user_url);
        // The profile is stored under the user's URL, and its login matches the session's user
        // name.
        assertEquals("alice", new ProfileHelper(db()).getProfile(user.user_url).user_login);

        // Replaying RESULT_OK into MainActivity rebuilds its menu for a logged-in user, with the
        // feed first and bookmarks second.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        ListView menu = (ListView) main.findViewById(R.id.menu_list);
        assertEquals("Моя лента", menu.getItemAtPosition(0));
        assertEquals("Закладки", menu.getItemAtPosition(1));
        assertEquals("Моя лента", text(main, R.id.toolbar_sub_title));
        // the feed is built from what the session's user follows
        assertFalse(shownPosts(main).isEmpty());
        // Position 1 of the menu selects bookmarks, whose first post comes from StandInSite.
        menu.performItemClick(null, 1, 1);
        assertEquals("Десять алгоритмов на графах", shownPosts(main).get(0).title);
    }

    @Test
    public void logsInFromTheLoginBarOfAFavouriteOnlyOnThatSite() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setSite(GeekMenu.GEEKTIME);
        shownPosts(main);
        // Clicking the favourite of a GeekTimes post while logged out brings up a snackbar; idling
        // the looper shows it, and its action opens the login screen for GeekTimes.
        row(postList(main), 1).findViewById(R.id.itemFavoriteLayout).performClick();
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        NativeLoginActivity login = loginScreen(shadowOf(main).getNextStartedActivity());
        // meanwhile a Habr screen asks for its site, as each screen does when it loads
        App.getInstance().getPrefs().getBaseUrlFromSite(HABR);
        enter(login, "carol@example.com", "carol-secret");
        waitUntilFinished(login);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The session must land on GeekTimes even though a Habr site lookup happened during the
        // login.
        assertTrue(sessions().isLogined(GEEK));
        assertFalse(sessions().isLogined(HABR));
        assertEquals("read-only", App.getInstance().getPrefs().getUserStatus(GEEK));
    }

    @Test
    public void aRedirectWithMoreCookiesAfterTheSessionFetchesTheUserOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(22);
        NativeLoginActivity login = loginScreen(shadowOf(main).getNextStartedActivityForResult().intent);
        // getCookies is private, so it is called by reflection with the headers of a response that
        // sets two extra cookies after the session cookies.
        Method cookies = NativeLoginFragment.class.getDeclaredMethod("getCookies", Header[].class);
        cookies.setAccessible(true);
        // The cast to Object passes the array as the single argument instead of letting invoke
        // spread it as varargs.
        cookies.invoke(login.getSupportFragmentManager().findFragmentById(R.id.content_frame_toolbar), (Object) new Header[]{
                new BasicHeader("Set-Cookie", "PHPSESSID=sess-alice-0001; path=/"), new BasicHeader("Set-Cookie", "hsec_id=hsec-alice-0001; path=/"),
                new BasicHeader("Set-Cookie", "lang=ru; path=/"), new BasicHeader("Set-Cookie", "fl=ru; path=/")});
        waitUntilFinished(login);
        // Only one dialog may appear, so the extra cookies must not start a second user fetch.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusesAShortPasswordAndShowsTheErrorsOfTheProvider() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(22);
        final NativeLoginActivity login = loginScreen(shadowOf(main).getNextStartedActivityForResult().intent);
        final EditText email = (EditText) login.findViewById(R.id.emailInput);
        final EditText password = (EditText) login.findViewById(R.id.passInput);

        // Three failures in turn: an unknown e-mail marks the e-mail field, a 5-character password
        // fails the 8-character minimum on the password field, and a wrong password ends in a
        // toast.
        enter(login, "nobody@example.com", "nobody-secret");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return email.getError() != null;
            }
        });
        assertEquals("Пользователь с таким e-mail не зарегистрирован", email.getError().toString());

        enter(login, "alice@example.com", "alice");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return password.getError() != null;
            }
        });
        assertEquals("Длина пароля не может быть меньше 8 символов", password.getError().toString());

        enter(login, "alice@example.com", "wrong-secret");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Пользователь с такой электронной почтой или паролем не найден", ShadowToast.getTextOfLatestToast());
        // After every failure the screen stays open and no session is stored.
        assertFalse(login.isFinishing());
        assertFalse(sessions().isLogined(HABR));
    }

    @Test
    public void votesGoToTheSiteOfTheScreenAfterAPostOfTheOtherSiteWasOpened() throws Exception {
        // Only Habr has a session, and opening a GeekTimes post's comments must not redirect later
        // votes on the Habr feed.
        sessions().insertSession(HABR, "sess-alice-0001", "hsec-alice-0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Post> posts = shownPosts(main);
        // logged in on Habr only; the comments of a GeekTimes post, opened the way the TM Feed opens them
        CommentActivity.newInstance(main, "Пост GeekTimes", GEEK + "/post/201/", false);
        Robolectric.buildActivity(CommentActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        // row() takes a 1-based position matching posts.get(position - 1); the loop picks the
        // first post not written by the session's own user.
        int position = 1;
        while ("alice".equals(posts.get(position - 1).author)) {
            position++;
        }
        View item = row(postList(main), position);
        final TextView score = (TextView) item.findViewById(R.id.item_voting_view);
        // The expected text is the score plus one with an explicit sign, e.g. "3" becomes "+4" and
        // "-1" becomes "+0".
        final String voted = String.format("%+d", Integer.parseInt(score.getText().toString()) + 1);
        item.findViewById(R.id.item_voting_plus).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return score.getText().toString().equals(voted);
            }
        });
    }

    @Test
    public void logsOutFromTheMainScreenAndFromOnesOwnProfile() throws Exception {
        sessions().insertSession(HABR, "sess-alice-0001", "hsec-alice-0001");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tracker view appearing signals that the logged-in menu is built, so the exit item
        // can be checked.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.item_tracker) != null;
            }
        });
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.exit).isVisible());
        shadowOf(main).clickMenuItem(R.id.exit);
        assertLoggedOutAndRestarted(main);

        // again logged in, alice opens her profile from the author of her first post on the main screen
        sessions().insertSession(HABR, "sess-alice-0001", "hsec-alice-0001");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Post> posts = shownPosts(again);
        int position = 1;
        // Finds the first post by the session's own user; clicking its author opens that user's
        // profile with the exit item.
        while (!"alice".equals(posts.get(position - 1).author)) {
            position++;
        }
        row(postList(again), position).findViewById(R.id.itemAuthorLayout).performClick();
        UserShowActivity profile = Robolectric.buildActivity(UserShowActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(profile).getOptionsMenu().findItem(R.id.exit).isVisible());
        shadowOf(profile).clickMenuItem(R.id.exit);
        assertLoggedOutAndRestarted(profile);
    }

    /**
     * Shared check for both ways out: the Habr session is gone, the tracker holds no value, and
     * MainActivity restarts in its logged-out state with menu item 22 present.
     */
    private static void assertLoggedOutAndRestarted(Activity from) {
        assertFalse(sessions().isLogined(HABR));
        final String[] count = new String[1];
        TrackerHelper.getInstance(from).addTrackerListener(new TrackerHelper.OnTrackerListener() {
            @Override
            public void onTracker(String value) {
                count[0] = value;
            }
        });
        // Holds only if the listener is called with the current value while it is being added,
        // since nothing else runs in between.
        assertEquals("", count[0]);
        Intent restart = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Публикации", text(main, R.id.toolbar_sub_title));
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(22));
    }

    /**
     * Waits until the login button is enabled before returning, so enter() never clicks a disabled
     * button.
     */
    private static NativeLoginActivity loginScreen(Intent intent) throws Exception {
        NativeLoginActivity login = Robolectric.buildActivity(NativeLoginActivity.class, intent).setup().get();
        final Button button = (Button) login.findViewById(R.id.loginButton);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        return login;
    }

    private static void enter(NativeLoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailInput)).setText(email);
        ((EditText) login.findViewById(R.id.passInput)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    private static void waitUntilFinished(final Activity activity) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Each call opens the app's database through a new DbHelper, so reads see whatever the screens
     * have written so far.
     */
    private static android.database.sqlite.SQLiteDatabase db() {
        return new DbHelper(RuntimeEnvironment.getApplication()).getDataBase();
    }

    private static SessionHelper sessions() {
        return new SessionHelper(db());
    }
}
