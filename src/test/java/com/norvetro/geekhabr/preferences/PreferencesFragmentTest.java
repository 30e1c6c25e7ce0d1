/*
 * Exercises PreferencesActivity hosting PreferencesFragment under Robolectric. Settings are opened
 * from the main menu, from a post's menu, or directly, and the tests check what the chosen values
 * change. choose taps a preference, picks the dialog entry for list values, and idles the main
 * looper. Values are then read back through App's PreferenceHelper or seen on rebuilt screens:
 * feed span count and text size, post and comment text size, and image visibility. Other tests
 * record the intent each about entry starts, the theme after a style change, and the privacy
 * policy sections. shownPosts and shownBody poll with waitUntil over views found under an
 * activity's decor view.
 */
package com.norvetro.geekhabr.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CommentActivity;
import com.norvetro.geekhabr.activity.GeekHabrActivity;
import com.norvetro.geekhabr.activity.MainActivity;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.PreferencesActivity;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.classes.PreferenceHelper;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.UniversalPageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInSite;

import static android.os.Looper.getMainLooper;
import static com.norvetro.geekhabr.Screens.views;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings (PreferencesActivity hosting PreferencesFragment) and what they change.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Test
    public void eachPreferenceShowsAndStoresWhatTheAppReads() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Menu item 21 starts settings for a result. The test pins request code 200 so a changed
        // code is noticed.
        shadowOf(main).clickMenuItem(21);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup().get();
        PreferenceHelper prefs = App.getInstance().getPrefs();
        List<String> keys = new ArrayList<>();
        // collectKeys flattens the categories depth-first. The list follows screen order and holds
        // only leaf keys.
        collectKeys(screen(settings).getPreferenceScreen(), keys);
        assertEquals(Arrays.asList("app_style_key", "cache_data_key", "cache_wifi_data_key", "feed_style_key", "column_configuration_key",
                "feed_text_sice", "image_show_post_key", "post_text_sice", "post_title_text_sice", "image_show_comment_key",
                "comment_text_sice"), keys);

        // untouched, the boxes show what the app does: caching on Wi-Fi, one column
        network(ConnectivityManager.TYPE_WIFI);
        assertTrue(prefs.isCacheData());
        assertTrue(checked(settings, "cache_wifi_data_key"));
        assertFalse(prefs.getBoolean("column_configuration_key"));
        assertFalse(checked(settings, "column_configuration_key"));

        // A null value only taps the preference, which toggles a checkbox. Afterwards isCacheData
        // is false on Wi-Fi and true again on mobile.
        choose(settings, "cache_wifi_data_key", null);
        assertFalse(prefs.isCacheData());
        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(prefs.isCacheData());
        // Toggling cache_data_key turns caching off on mobile too, and the next assertion shows
        // the Wi-Fi box becoming disabled.
        choose(settings, "cache_data_key", null);
        assertFalse(prefs.isCacheData());
        assertFalse(screen(settings).findPreference("cache_wifi_data_key").isEnabled());

        // List values are stored as strings, and the getters below return them as ints, e.g. "22"
        // is read back as 22.
        choose(settings, "feed_style_key", "3");
        choose(settings, "column_configuration_key", null);
        choose(settings, "feed_text_sice", "22");
        choose(settings, "image_show_post_key", null);
        choose(settings, "post_text_sice", "20");
        choose(settings, "post_title_text_sice", "24");
        choose(settings, "image_show_comment_key", null);
        choose(settings, "comment_text_sice", "12");
        assertEquals(3, prefs.getFeedStyle());
        assertTrue(prefs.getBoolean("column_configuration_key"));
        assertEquals(22, prefs.getTextSizeFeed());
        assertFalse(prefs.getImagePostLoad());
        assertEquals(20, prefs.getTextSizePost());
        assertEquals(24, prefs.getTextSizePostTitle());
        assertFalse(prefs.getImageCommentLoad());
        assertEquals(12, prefs.getTextSizeComment());
        // The settings activity has set RESULT_OK by now, so the screen that opened it receives an
        // OK result.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    public void aNewAppStyleRestartsTheAppInThatTheme() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // Choosing style "2" starts MainActivity again. Building it from that intent shows which
        // theme it applies.
        choose(settings, "app_style_key", "2");

        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.Theme_Toolbar_Black, main.getThemeResId());
    }

    @Test
    public void theAboutEntriesOpenWhatTheyName() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        String[] entries = {"Политика конфиденциальности", "Оценить", "Поделиться", "Отправить отзыв", "Обсудить в Telegram", "Дизайн"};
        List<String> opened = new ArrayList<>();
        for (String entry : entries) {
            // Each title is matched within the cat0 category, and every match is clicked.
            click(settings, entry);
            Intent intent = shadowOf(settings).getNextStartedActivity();
            // Each intent becomes one string: its short class name if it names a component,
            // otherwise its action plus its data, or plus its type and EXTRA_TEXT when there is no
            // data.
            opened.add(intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    : intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getType() + " " + intent.getStringExtra(Intent.EXTRA_TEXT)));
        }
        assertEquals(Arrays.asList(".activity.GeekHabrActivity",
                "android.intent.action.VIEW market://details?id=com.norvetro.geekhabr",
                "android.intent.action.SEND text/plain https://play.google.com/store/apps/details?id=com.norvetro.geekhabr",
                "android.intent.action.VIEW mailto:developer@mail.example",
                "android.intent.action.VIEW https://t.me/example_chat",
                "android.intent.action.VIEW mailto:designer@mail.example"), opened);
        // the version row shows the manifest's version
        PreferenceGroup about = (PreferenceGroup) screen(settings).findPreference("cat0");
        // The first entry of cat0 is the version row, whose summary is asserted.
        assertEquals("Версия 1.0", about.getPreference(0).getSummary().toString());
    }

    @Test
    public void thePrivacyPolicyShowsItsSevenTitledSections() {
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        click(settings, "Политика конфиденциальности");
        GeekHabrActivity policy = Robolectric.buildActivity(GeekHabrActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        // The policy sections are the ListView placed as the first child of content_frame_toolbar.
        ListView sections = (ListView) ((FrameLayout) policy.findViewById(R.id.content_frame_toolbar)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates each row directly, so rows that are not
            // laid out on screen are checked as well.
            View section = sections.getAdapter().getView(i, null, sections);
            titles.add(((TextView) section.findViewById(R.id.item_title)).getText().toString());
            assertTrue(((TextView) section.findViewById(R.id.item_text)).getText().length() > 0);
        }
        assertEquals(Arrays.asList("Общие положения", "Какие данные собираются", "Хранение данных", "Передача третьим лицам",
                "Покупки", "Реклама", "Изменения политики"), titles);
    }

    @Test
    @Config(qualifiers = "land")
    public void feedStyleColumnsAndTextSizeChangeTheLists() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null old adapter accepts the first PostAdapter list that holds posts. Its span count
        // starts at 1.
        RecyclerView before = shownPosts(main, null);
        assertEquals(1, ((StaggeredGridLayoutManager) before.getLayoutManager()).getSpanCount());

        shadowOf(main).clickMenuItem(21);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, started.intent).setup().get();
        choose(settings, "feed_style_key", "2");
        choose(settings, "column_configuration_key", null);
        choose(settings, "feed_text_sice", "22");
        // receiveResult delivers the settings' result code to main as a return from the settings
        // screen, which makes main rebuild its list.
        shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), null);

        // Passing the old adapter makes the wait skip the list from before and return only a list
        // with a new adapter.
        RecyclerView after = shownPosts(main, before.getAdapter());
        assertEquals(2, ((StaggeredGridLayoutManager) after.getLayoutManager()).getSpanCount());
        // "Только текст": a post with a picture gets the text row, its text in the chosen size
        assertTrue(((PostAdapter) after.getAdapter()).getList().get(0).image != null);
        View row = after.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(5, after.getAdapter().getItemViewType(1));
        assertEquals(22f, ((TextView) row.findViewById(R.id.itemTextView)).getTextSize(), 0);
    }

    @Test
    public void postAndCommentSettingsChangeThePostAndTheComments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // newInstance starts PostActivity through the application, so its intent is read from the
        // application's shadow. This first post only serves to reach settings through its menu.
        PostActivity.newInstance(app, "https://habrahabr.ru/post/102/", "https://habrahabr.ru", "Пост", "Хабрахабр");
        PostActivity first = Robolectric.buildActivity(PostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(first).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(first).getNextStartedActivityForResult().intent;
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        choose(settings, "post_text_sice", "22");
        choose(settings, "post_title_text_sice", "24");
        choose(settings, "image_show_post_key", null);
        choose(settings, "comment_text_sice", "12");

        // A second post is built after the settings were saved, so it reads the new values when it
        // is created.
        PostActivity.newInstance(app, "https://habrahabr.ru/post/101/", "https://habrahabr.ru", "Пост", "Хабрахабр");
        PostActivity post = Robolectric.buildActivity(PostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        UniversalPageView body = shownBody(post, R.id.itemWebView);
        assertFalse(body.isImageVisible());
        assertEquals(22f, firstText(body).getTextSize(), 0);
        assertEquals(24f, ((TextView) post.findViewById(R.id.post_title_post)).getTextSize(), 0);

        CommentActivity.newInstance(app, "Пишем парсер на Java", "https://habrahabr.ru/post/101/", false);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        UniversalPageView comment = shownBody(comments, R.id.commentMessageInflateLayout);
        // Comment images stay visible because this test never toggles image_show_comment_key.
        assertTrue(comment.isImageVisible());
        assertEquals(12f, firstText(comment).getTextSize(), 0);
    }

    /**
     * The fragment is looked up in the platform FragmentManager by its container id, not in a
     * support manager.
     */
    private static PreferencesFragment screen(PreferencesActivity settings) {
        return (PreferencesFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame_toolbar);
    }

    /**
     * Recurses into each nested group and adds only leaf preferences that have a key, so category
     * keys such as cat0 never appear.
     */
    private static void collectKeys(PreferenceGroup group, List<String> keys) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                collectKeys((PreferenceGroup) preference, keys);
            } else if (preference.getKey() != null) {
                keys.add(preference.getKey());
            }
        }
    }

    private static boolean checked(PreferencesActivity settings, String key) {
        return ((CheckBoxPreference) screen(settings).findPreference(key)).isChecked();
    }

    /** Taps the preference; for a list, picks the entry of the given value in its dialog. */
    private static void choose(PreferencesActivity settings, String key, String value) {
        Preference preference = screen(settings).findPreference(key);
        // performClick with the screen routes the tap as a user tap would. A checkbox toggles, and
        // a list preference opens its dialog.
        preference.performClick(screen(settings).getPreferenceScreen());
        if (value != null) {
            // The value is mapped to its entry position in the dialog list, which is the index the
            // item click needs.
            int index = ((ListPreference) preference).findIndexOfValue(value);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, index, index);
            // the preference dismisses its dialog through a post on the dialog's window, which doesn't run here
            dialog.dismiss();
        }
        // Idling runs the work posted by the click, such as change listeners, before the test
        // reads prefs or started intents.
        shadowOf(getMainLooper()).idle();
    }

    private static void click(PreferencesActivity settings, String title) {
        PreferenceGroup about = (PreferenceGroup) screen(settings).findPreference("cat0");
        for (int i = 0; i < about.getPreferenceCount(); i++) {
            if (title.contentEquals(about.getPreference(i).getTitle())) {
                about.getPreference(i).performClick(screen(settings).getPreferenceScreen());
            }
        }
    }

    /**
     * Sets a connected active network of the given type, e.g. TYPE_MOBILE, which isCacheData then
     * sees.
     */
    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** The post list on screen once it holds posts, other than the one with the given adapter. */
    private static RecyclerView shownPosts(final Activity activity, final Object old) throws Exception {
        final RecyclerView[] found = new RecyclerView[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (RecyclerView list : views(activity.getWindow().getDecorView(), RecyclerView.class)) {
                    // Requiring a view holder at position 1 waits until a post row is laid out,
                    // not merely until the list has loaded.
                    if (list.getAdapter() instanceof PostAdapter && list.getAdapter() != old && !((PostAdapter) list.getAdapter()).getList().isEmpty()
                            && list.findViewHolderForAdapterPosition(1) != null) {
                        found[0] = list;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The first page view of the given id once it shows text. */
    private static UniversalPageView shownBody(final Activity activity, final int id) throws Exception {
        final UniversalPageView[] found = new UniversalPageView[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (UniversalPageView view : views(activity.getWindow().getDecorView(), UniversalPageView.class)) {
                    // A non-null first TextView means the page has rendered at least some text.
                    if (view.getId() == id && firstText(view) != null) {
                        found[0] = view;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static TextView firstText(ViewGroup page) {
        // Takes the first TextView in the order Screens.views returns them, or null when the page
        // holds none.
        List<TextView> texts = views(page, TextView.class);
        return texts.isEmpty() ? null : texts.get(0);
    }
}
