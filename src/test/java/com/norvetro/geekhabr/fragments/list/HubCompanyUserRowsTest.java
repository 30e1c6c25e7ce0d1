/*
 * Robolectric tests for the rows of the main screen's hub, company and user lists, run against
 * StandInSite. open() clicks a drawer entry by its label. loadedList waits for the named list, and
 * row() builds and binds a fresh holder for one item. Logged out, a row click starts the matching
 * screen with the item's address in "_url", and a subscribe click only shows SIGN_IN in a
 * snackbar. Signed in through loginAlice, a subscribe click changes the item's value from "follow"
 * to "unfollow" once the site answers, and a freshly bound row shows the new follower count.
 */
package com.norvetro.geekhabr.fragments.list;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Company;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Hub;
import com.core.geekhabr.norvetro.geekhabrcore.objects.User;
import com.nispok.snackbar.SnackbarManager;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CompanyShowActivity;
import com.norvetro.geekhabr.activity.HubShowActivity;
import com.norvetro.geekhabr.activity.MainActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.adapters.CompanyAdapter;
import com.norvetro.geekhabr.adapters.HubAdapter;
import com.norvetro.geekhabr.adapters.UserAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandInSite;

import static android.os.Looper.getMainLooper;
import static com.norvetro.geekhabr.Screens.loadedList;
import static com.norvetro.geekhabr.Screens.loginAlice;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rows of the main screen's Хабы, Компании and Пользователи on habrahabr.ru.
 */
@RunWith(RobolectricTestRunner.class)
public class HubCompanyUserRowsTest {

    /**
     * The snackbar text expected whenever a logged-out subscribe click is made.
     */
    private static final String SIGN_IN = "Только зарегистрированные пользователи могут подписываться";

    @BeforeClass
    public static void site() throws Exception {
        // Started once and shared by both tests.
        StandInSite.start();
    }

    @Before
    public void reset() throws Exception {
        // Runs before each test, so the subscriptions made in the signed-in test don't carry over.
        StandInSite.reset();
    }

    @Test
    public void aRowOpensItsScreenAndLoggedOutSubscribingAsksToSignIn() throws Exception {
        // No login call comes before this, so the whole test runs logged out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        open(activity, "Хабы");
        HubsListFragment hubs = loadedList(activity, HubsListFragment.class, "Все хабы");
        View java = row(hubs, 0);
        assertEquals("Java*", text(java, R.id.hubTitleView));
        java.performClick();
        assertStarted(activity, HubShowActivity.class, "https://habrahabr.ru/hub/java/");
        java.findViewById(R.id.hubSubscribeView).performClick();
        assertEquals(SIGN_IN, loginBar());
        // the second time the list comes from the cache, as it was
        open(activity, "Компании");
        open(activity, "Хабы");
        assertEquals("Java*", text(row(loadedList(activity, HubsListFragment.class, "Все хабы"), 0), R.id.hubTitleView));

        open(activity, "Компании");
        View acme = row(loadedList(activity, CompanyListFragment.class, "Все"), 0);
        acme.performClick();
        assertStarted(activity, CompanyShowActivity.class, "https://habrahabr.ru/company/acme/");
        acme.findViewById(R.id.companySubscribeView).performClick();
        assertEquals(SIGN_IN, loginBar());

        open(activity, "Пользователи");
        View dave = row(loadedList(activity, UserListFragment.class, "Пользователи"), 0);
        dave.performClick();
        assertStarted(activity, UserShowActivity.class, "https://habrahabr.ru/users/dave/");
        dave.findViewById(R.id.userSubscribeView).performClick();
        assertEquals(SIGN_IN, loginBar());
    }

    @Test
    public void signedInSubscribingUpdatesTheRowWithTheSitesAnswer() throws Exception {
        // The sign-in happens before the activity is built, so the lists and the subscribe
        // requests run with that session.
        loginAlice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        open(activity, "Хабы");
        final HubsListFragment hubs = loadedList(activity, HubsListFragment.class, "Все хабы");
        // The adapter's list index 3 is the item that row(hubs, 3) binds, because row() adds the
        // one-position offset itself.
        final Hub algorithms = ((HubAdapter) hubs.getAdapter()).getList().get(3);
        assertEquals(Arrays.asList("Алгоритмы", "follow", "0 подписчиков"), Arrays.asList(algorithms.title, algorithms.value, algorithms.users));
        row(hubs, 3).findViewById(R.id.hubSubscribeView).performClick();
        // The subscribe request finishes asynchronously, so the test polls the model item rather
        // than the view.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((HubAdapter) hubs.getAdapter()).getList().get(3).value.equals("unfollow");
            }
        });
        // A new row is bound after the change, so it reads the updated item: zero followers become
        // one.
        assertEquals("1 подписчик", text(row(hubs, 3), R.id.hubPostCountView));

        open(activity, "Компании");
        final CompanyListFragment companies = loadedList(activity, CompanyListFragment.class, "Все");
        Company hostMe = ((CompanyAdapter) companies.getAdapter()).getList().get(1);
        assertEquals(Arrays.asList("HostMe", "follow"), Arrays.asList(hostMe.name, hostMe.value));
        row(companies, 1).findViewById(R.id.companySubscribeView).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((CompanyAdapter) companies.getAdapter()).getList().get(1).value.equals("unfollow");
            }
        });
        assertEquals("1", text(row(companies, 1), R.id.companyFansView));

        open(activity, "Пользователи");
        final UserListFragment users = loadedList(activity, UserListFragment.class, "Пользователи");
        User bob = ((UserAdapter) users.getAdapter()).getList().get(2);
        assertEquals(Arrays.asList("https://habrahabr.ru/users/bob/", "follow"), Arrays.asList(bob.url, bob.value));
        row(users, 2).findViewById(R.id.userSubscribeView).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((UserAdapter) users.getAdapter()).getList().get(2).value.equals("unfollow");
            }
        });
    }

    private static String loginBar() {
        // The click posts the snackbar to the main looper, and idling shows it before its text is
        // read.
        shadowOf(getMainLooper()).idle();
        return SnackbarManager.getCurrentSnackbar().getText().toString();
    }

    private static void open(MainActivity activity, String entry) {
        ListView menu = (ListView) activity.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            // Every entry whose label equals entry is clicked, not just the first one, and the
            // position is passed as the id too.
            if (entry.equals(menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        }
    }

    /**
     * The adapter position is index + 1, so index 0 gives the first list item. The view type is
     * asked for at that same position, so the right kind of holder is built. The holder is never
     * attached to the RecyclerView.
     */
    private static View row(BaseListFragment list, int index) {
        RecyclerView.Adapter adapter = list.recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list.recyclerView, adapter.getItemViewType(index + 1));
        adapter.bindViewHolder(holder, index + 1);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertStarted(MainActivity activity, Class<? extends Activity> screen, String url) {
        // This takes the next intent started by the activity. If none was started, intent is null
        // and the next line throws NullPointerException instead of failing an assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("_url"));
    }
}
