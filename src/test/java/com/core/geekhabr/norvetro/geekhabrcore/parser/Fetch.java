package com.core.geekhabr.norvetro.geekhabrcore.parser;

import android.content.Context;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.norvetro.geekhabr.classes.tasks.BaseTask;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a page job against the stand-in site the way the list fragments do.
 */
class Fetch {

    static final String HABR = "https://habrahabr.ru";

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    // the session that the stand-in's data file gives to alice
    static void loginAlice() {
        new SessionHelper(new DbHelper(context()).getDataBase()).insertSession(HABR, "sess-alice-0001", "hsec-alice-0001");
    }

    @SuppressWarnings("unchecked")
    static <T extends BaseObject> ArrayList<T> run(BaseTask task) throws Exception {
        task.execute();
        ArrayList<T> list = (ArrayList<T>) task.get(30, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        return list;
    }
}
