/*
 * Starts a PostTask on AsyncTask's thread pool executor and forwards its lifecycle to an
 * OnPostResultListener. Because of the pool, it can run alongside other tasks instead of queuing
 * on the serial default.
 */
package com.norvetro.geekhabr.classes;

import android.content.Context;
import android.os.AsyncTask;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.classes.tasks.PostTask;

import java.util.ArrayList;

public class PostHelper {

    public interface OnPostResultListener {
        void onPreExecute();
        void onPostExecute(ArrayList<Post> res);
        void onPostFailure();
    }

    /**
     * listener must not be null. A null task result goes to onPostFailure. Any other result goes
     * to onPostExecute through an unchecked cast to ArrayList<Post>, so a wrong element type shows
     * up only when the items are read.
     */
    public static void getPost(Context context, String url, boolean refresh, boolean update, final OnPostResultListener listener){

        new PostTask(context, url, refresh, update) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread after PostTask's own setup, before the background work
                // starts.
                listener.onPreExecute();
            }

            @Override
            protected void onPostExecute(ArrayList<? extends BaseObject> t) {
                super.onPostExecute(t);

                if (t != null) {
                    listener.onPostExecute((ArrayList<Post>) t);
                }else {
                    listener.onPostFailure();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
