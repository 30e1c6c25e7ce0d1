package com.norvetro.geekhabr.activity;

import android.app.Application;
import android.webkit.WebView;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.norvetro.geekhabr.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import standin.StandInSite;

import static com.norvetro.geekhabr.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditPostActivityTest {

    @BeforeClass
    public static void site() throws Exception {
        StandInSite.start();
    }

    @Test
    public void editingOnesOwnPostShowsTheSiteEditFormInTheWebView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // alice's session; post 204 is hers, its edit link as the post page gives it
        new SessionHelper(new DbHelper(app).getDataBase()).insertSession("https://geektimes.ru", "sess-alice-0001", "hsec-alice-0001");
        EditPostActivity.newInstance(app, "Редактирование", "/topic/edit/204/");
        EditPostActivity edit = Robolectric.buildActivity(EditPostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        final ShadowWebView web = shadowOf((WebView) edit.findViewById(R.id.item_web_view));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return web.getLastLoadDataWithBaseURL() != null;
            }
        });
        ShadowWebView.LoadDataWithBaseURL page = web.getLastLoadDataWithBaseURL();
        assertEquals("https://geektimes.ru", page.baseUrl);
        assertTrue(page.data.contains("<div class=\"topic_add\"><form class=\"form form_topic-add\" id=\"topic_form\""));
        assertTrue(page.data.contains("name=\"title\" value=\"Обзор трёх смартфонов\""));
    }
}
