package com.norvetro.geekhabr.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetro.geekhabr.R;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.text;
import static com.norvetro.geekhabr.Screens.views;
import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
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
        StandInSite.start();
    }

    @Before
    public void reset() {
        StandInSite.reset();
    }

    // as UriActivity and the in-app links start it
    static PostActivity open(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class);
        i.putExtra("_post_title", "Пост");
        i.putExtra("_sub_title", "Хабрахабр");
        i.putExtra("_url", url);
        i.putExtra("_base_url", "");
        return Robolectric.buildActivity(PostActivity.class, i).setup().get();
    }

    static UniversalPageView body(Activity activity) throws Exception {
        UniversalPageView page = (UniversalPageView) activity.findViewById(R.id.itemWebView);
        waitUntil(() -> page.getChildCount() > 0);
        return page;
    }

    private static List<String> chips(Activity activity, int id) {
        List<String> titles = new ArrayList<>();
        for (TextView t : views(activity.findViewById(id), TextView.class))
            titles.add(t.getText().toString());
        return titles;
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void postUrlShowsTheHeaderChipsCountersAndEveryBlockKind() throws Exception {
        PostActivity activity = open(HABR + "/post/101/");
        UniversalPageView page = body(activity);

        assertEquals("Пишем парсер на Java", text(activity, R.id.post_title_post));
        assertEquals(R.drawable.habrahabr, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.post_image_post)).getDrawable()).getCreatedFromResId());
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
        assertEquals(2, ((Spanned) first.getText()).getSpans(0, first.length(), URLSpan.class).length);
        for (Class<? extends View> kind : new Class[]{QuoteLinearLayout.class, ParserImageView.class, ParserVideoView.class,
                ParserTableView.class, ParserCodeView.class})
            assertEquals(kind.getSimpleName(), 1, views(page, kind).size() > 0 ? 1 : 0);
        for (TextView cell : views(views(page, ParserTableView.class).get(0), TextView.class))
            assertTrue(cell.getText() + " is drawn", cell.getWidth() > 0);
    }
}
