package com.norvetro.geekhabr.classes;

import android.content.Intent;
import android.os.Looper;

import com.norvetro.geekhabr.activity.GeekHabrActivity;
import com.norvetro.geekhabr.activity.NativeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void loginBarOpensTheLoginOfTheSiteOfTheUrl() {
        GeekHabrActivity activity = Robolectric.setupActivity(GeekHabrActivity.class);

        Utils.showLoginBar(activity, "Только зарегистрированные пользователи могут подписываться",
                "https://geektimes.ru/post/123/");
        // The snackbar is shown through the main looper, so it must be idled before the action
        // view exists.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NativeLoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://geektimes.ru", started.getStringExtra("_url"));
        assertEquals("GeekTimes", started.getStringExtra("_sub_title"));
    }
}
