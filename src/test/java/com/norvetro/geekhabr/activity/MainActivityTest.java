package com.norvetro.geekhabr.activity;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.shownPosts;
import static com.norvetro.geekhabr.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Test
    public void opensTheDefaultEntryWithPostsFromTheSite() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Хабрахабр", text(activity, R.id.toolbar_title));
        assertEquals("Публикации", text(activity, R.id.toolbar_sub_title));
        List<Post> posts = shownPosts(activity);
        assertTrue(posts.get(0).url.startsWith("https://habrahabr.ru/"));
        assertTrue(posts.get(0).title.length() > 0);
    }
}
