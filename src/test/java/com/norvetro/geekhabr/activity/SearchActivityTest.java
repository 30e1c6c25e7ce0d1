/*
 * Robolectric tests for SearchActivity, reached through menu item 20 of the main screen, and for
 * TagsActivity, which tag chips open. A query is typed into the toolbar field and sent with the
 * keyboard's search key; the toolbar spinner then picks what is listed, with position 1 for hubs,
 * 2 for users and 3 for comments. shownList waits for the list fragment loading the expected
 * address, and its adapter's items are checked. A save-and-restore round trip checks that each
 * result kind asks for the same address again.
 */
package com.norvetro.geekhabr.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Comment;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.adapters.CommentAdapter;
import com.norvetro.geekhabr.adapters.HubAdapter;
import com.norvetro.geekhabr.adapters.PostAdapter;
import com.norvetro.geekhabr.adapters.UserAdapter;
import com.norvetro.geekhabr.fragments.list.BaseListFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.row;
import static com.norvetro.geekhabr.Screens.shownList;
import static com.norvetro.geekhabr.Screens.shownPosts;
import static com.norvetro.geekhabr.Screens.text;
import static com.norvetro.geekhabr.Screens.views;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the main screen's menu, and the tag lists that tag chips and search links open.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Every expected result address is this prefix plus a query string, such as "?q=java" for
     * posts.
     */
    private static final String SEARCH = "https://habrahabr.ru/search/";

    /**
     * Set before each test; the restore and tag tests build intents and start activities from this
     * context.
     */
    private Application app;

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The main screen's posts are waited for before menu item 20 is clicked, and the search screen
     * is then built from the intent that click started.
     */
    private SearchActivity openSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownPosts(main);
        shadowOf(main).clickMenuItem(20);
        return Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    // types the query into the toolbar field and sends it with the keyboard's search key: the posts found come first
    private static BaseListFragment search(SearchActivity activity, String query) throws Exception {
        EditText field = (EditText) activity.findViewById(R.id.search_view);
        field.setText(query);
        // Sending IME_ACTION_SEARCH to the field runs the search as the keyboard's search key
        // would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The posts list for a query carries only the q parameter.
        return shownList(activity, SEARCH + "?q=" + query);
    }

    private static BaseListFragment kind(SearchActivity activity, int position, String url) throws Exception {
        ((Spinner) activity.findViewById(R.id.toolbar_spinner)).setSelection(position);
        return shownList(activity, url);
    }

    @Test
    public void queryFindsPostsHubsUsersAndComments() throws Exception {
        SearchActivity activity = openSearch();
        assertEquals("Поиск", text(activity, R.id.toolbar_title));

        BaseListFragment posts = search(activity, "java");
        assertEquals("java", text(activity, R.id.toolbar_sub_title));
        assertEquals("https://habrahabr.ru/post/101/", ((PostAdapter) posts.getAdapter()).getList().get(0).url);
        BaseListFragment hubs = kind(activity, 1, SEARCH + "?q=java&target_type=hubs&order_by=relevance");
        assertEquals("Java", ((HubAdapter) hubs.getAdapter()).getList().get(0).title);
        // Clicking row 1 of the hub results opens the hub screen.
        row(hubs.recyclerView, 1).performClick();
        assertEquals(HubShowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // a company found among the hubs opens the company screen with its profile
        search(activity, "acme");
        // The search is run again for the company name, and its hubs list is read before the row
        // is clicked.
        row(kind(activity, 1, SEARCH + "?q=acme&target_type=hubs&order_by=relevance").recyclerView, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompanyShowActivity.class.getName(), started.getComponent().getClassName());
        CompanyShowActivity company = Robolectric.buildActivity(CompanyShowActivity.class, started).setup().get();
        // The test waits until some TextView shows the company's description, which proves the
        // profile was loaded.
        waitUntil(() -> views(company.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(view -> view.getText().toString().equals("Делаем программы для всех")));
        search(activity, "alice");
        BaseListFragment users = kind(activity, 2, SEARCH + "?q=alice&target_type=users&order_by=relevance");
        assertEquals("https://habrahabr.ru/users/alice/", ((UserAdapter) users.getAdapter()).getList().get(0).url);
        search(activity, "antlr");
        BaseListFragment comments = kind(activity, 3, SEARCH + "?q=antlr&target_type=comments&order_by=relevance");
        // Each comment found must contain the query in any letter case.
        for (Comment comment : ((CommentAdapter) comments.getAdapter()).getList()) {
            assertTrue(comment.message.toLowerCase().contains("antlr"));
        }
    }

    @Test
    public void queryMatchingNothingAndEmptyQueryShowTheEmptyList() throws Exception {
        SearchActivity activity = openSearch();
        // A query that matches nothing and an empty query must both end in the "Ничего не найдено"
        // text.
        for (String query : new String[]{"zzzz", ""}) {
            BaseListFragment list = search(activity, query);
            assertEquals(View.VISIBLE, list.textEmpty.getVisibility());
            assertEquals("Ничего не найдено", list.textEmpty.getText().toString());
        }
    }

    @Test
    public void restoredHubUserAndCommentResultsAskForTheSameAddress() throws Exception {
        String[] kinds = {"hubs", "users", "comments"};
        // Kinds 1 to 3 index kinds[kind - 1], so 1 gives hubs, 2 users and 3 comments; the
        // "_position" extra selects that kind when the screen opens.
        for (int kind = 1; kind <= 3; kind++) {
            Intent intent = new Intent(app, SearchActivity.class).putExtra("_position", kind);
            ActivityController<SearchActivity> shown = Robolectric.buildActivity(SearchActivity.class, intent).setup();
            // onTextChange sets the query directly, without the field and its search key.
            shown.get().onTextChange("java");
            String url = shownList(shown.get(), SEARCH + "?q=java&target_type=" + kinds[kind - 1] + "&order_by=relevance").url;
            Bundle state = new Bundle();
            shown.saveInstanceState(state);
            // The list fragment is looked up right after create and checked only after start, so
            // the fragment restored from the bundle must end up with the same address.
            ActivityController<SearchActivity> restored = Robolectric.buildActivity(SearchActivity.class, intent).create(state);
            BaseListFragment list = (BaseListFragment) restored.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
            restored.start();
            assertEquals(url, list.url);
        }
    }

    @Test
    public void tagChipListsThePostsThatCarryTheTag() throws Exception {
        // as a post's tag chip opens it (NativePostFragment): the chip's link, site name, tag
        String tag = SEARCH + "?q=%5Bjava%5D&target_type=posts&order_by=date";
        // Starts the tags screen from the application context with the chip's link, the site name,
        // the tag and false, and the started intent is then taken from the application's shadow.
        TagsActivity.newInstance(app, tag, "Хабрахабр", "java", false);
        TagsActivity activity = Robolectric.buildActivity(TagsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Хабрахабр", text(activity, R.id.toolbar_title));
        // The tag is shown in brackets under the site name.
        assertEquals("[java]", text(activity, R.id.toolbar_sub_title));

        List<String> urls = new ArrayList<>();
        for (Post post : ((PostAdapter) shownList(activity, tag).getAdapter()).getList()) {
            // The address prefix is stripped and the rest sorted, so only which posts are listed
            // is checked, not their order.
            urls.add(post.url.replace("https://habrahabr.ru/post/", ""));
        }
        Collections.sort(urls);
        assertEquals(Arrays.asList("101/", "103/", "106/", "110/"), urls);
    }
}
