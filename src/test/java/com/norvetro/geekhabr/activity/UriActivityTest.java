/*
 * Robolectric test that feeds site links to UriActivity as VIEW intents and checks where each one
 * goes. For every link in the table it checks that the manifest resolves the link to UriActivity,
 * builds UriActivity with it, and compares the activity it starts, that intent's "_url" extra and
 * the stored "_habra_site" preference against the table's expected values. It then opens the
 * forwarded short link in PostActivity and waits for the post title from StandInSite. Finally it
 * shows that a page outside the filter still gets a chooser when handed to UriActivity directly.
 * StandInSite is started once for the class and is not reset between steps.
 */
package com.norvetro.geekhabr.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links from other apps: the manifest's VIEW filter hands them to UriActivity, which opens the matching screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UriActivityTest {

    /**
     * Starts StandInSite once for the class, because PostActivity below fetches its post from it.
     */
    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Test
    public void linksOfEitherSiteOpenTheMatchingScreenAndOtherLinksGoToTheChooser() throws Exception {
        String[][] links = {
                {"https://habrahabr.ru/post/101/", "PostActivity", "https://habrahabr.ru/post/101/", "0"},
                {"https://habr.ru/p/101/", "PostActivity", "https://habrahabr.ru/post/101/", "0"},
                {"http://m.geektimes.ru/post/204/", "PostActivity", "https://geektimes.ru/post/204/", "1"},
                {"https://geektimes.ru/hub/space/", "HubShowActivity", "https://geektimes.ru/hub/space/", "1"},
                {"https://habrahabr.ru/company/acme/blog/104/", "PostActivity", "https://habrahabr.ru/company/acme/blog/104/", "0"},
                {"https://habrahabr.ru/company/acme/", "CompanyShowActivity", "https://habrahabr.ru/company/acme/", "0"},
                {"https://geektimes.ru/users/alice/", "UserShowActivity", "https://geektimes.ru/users/alice/", "1"},
                {"https://habrahabr.ru/search/?q=java&target_type=posts", "TagsActivity", "https://habrahabr.ru/search/?q=java&target_type=posts", "0"}};
        // Results are gathered as strings and compared once after the loop, so a single failure
        // reports every row's expected and actual value together.
        List<String> expected = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        for (String[] link : links) {
            Intent view = view(link[0]);
            // The link itself is the failure message, so a broken filter names the row that no
            // longer resolves to UriActivity.
            assertTrue(link[0], handlers(view).contains(UriActivity.class.getName()));
            // setup() runs the lifecycle up to resume, and UriActivity has already started its
            // target by the time get() returns.
            UriActivity uri = Robolectric.buildActivity(UriActivity.class, view).setup().get();
            Intent next = shadowOf(uri).getNextStartedActivity();
            expected.add(link[1] + " " + link[2] + " " + link[3]);
            // Strips the activity package so the class name matches the simple names in the table;
            // the site preference is read after each link, so it reflects that link's site.
            opened.add(next.getComponent().getClassName().replace("com.norvetro.geekhabr.activity.", "") + " " + next.getStringExtra("_url")
                    + " " + App.getInstance().getPrefs().getInt("_habra_site"));
            // UriActivity only forwards the link and closes itself.
            assertTrue(uri.isFinishing());
        }
        assertEquals(expected, opened);

        // the short link's post, from the stand-in
        final PostActivity post = Robolectric.buildActivity(PostActivity.class, intentFor(view("https://habr.ru/p/101/"))).setup().get();
        // Builds PostActivity from the intent UriActivity forwards for the short link, so this
        // proves the normalized URL actually loads; it polls until the title view shows the
        // StandInSite post title.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Пишем парсер на Java".contentEquals(((TextView) post.findViewById(R.id.post_title_post)).getText());
            }
        });

        // another page of those hosts: the filter leaves it to other apps, and UriActivity offers the chooser
        Intent other = view("https://habrahabr.ru/info/help/");
        // No activity of the app resolves this path, so other apps receive such links.
        assertTrue(handlers(other).isEmpty());
        // When UriActivity is given the link directly, it starts a chooser instead of a screen.
        Intent chooser = intentFor(other);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the original link unchanged in EXTRA_INTENT.
        assertEquals(Uri.parse("https://habrahabr.ru/info/help/"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }

    /**
     * Builds a link the way a browser sends it, as ACTION_VIEW with CATEGORY_BROWSABLE; both
     * handlers() and intentFor() use it.
     */
    private static Intent view(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        return view;
    }

    /**
     * Returns the class names of every activity whose manifest filter matches the intent; the list
     * is empty when none match.
     */
    private static List<String> handlers(Intent view) {
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /**
     * Runs UriActivity on the intent and returns the intent it started, or null if it started
     * nothing.
     */
    private static Intent intentFor(Intent view) {
        return shadowOf(Robolectric.buildActivity(UriActivity.class, view).setup().get()).getNextStartedActivity();
    }
}
