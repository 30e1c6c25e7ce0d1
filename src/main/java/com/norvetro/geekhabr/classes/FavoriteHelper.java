/*
 * Adds a post to the user's favorites on the site the post comes from. A user not logged in for
 * the post's base URL gets a login prompt. A post without its action or post_id gets a snackbar
 * whose refresh action calls listener.onUpdate. Otherwise a background task posts to
 * /json/favorites/ and reports onSuccess with the JSON reply, or onFailure. Exceptions outside the
 * snackbar display also end in onFailure.
 */
package com.norvetro.geekhabr.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.classes.tasks.BasePostTask;

import org.json.JSONObject;

public class FavoriteHelper {

    public interface FavoriteListener {

        public void onSuccess(JSONObject result, Post item, int position);

        public void onFailure();

        public void onUpdate(int position, String url);
    }

    /**
     * Login is checked per site, using the base URL derived from item.url. position is passed
     * through unchanged to every callback.
     */
    public void addToFavorite(final Context context, final Post item, final int position,
                              final FavoriteListener listener) {
        try {
            PreferenceHelper p = App.getInstance().getPrefs();
            String url = item.url;
            boolean isAuth = p.isLoginned(p.getBaseUrlFromSite(url));

            if (!isAuth) {
                Utils.showLoginBar(context, "Только зарегистрированные пользователи " +
                        "могут добавлять посты в избранное", item.url);
            } else {
                // The request needs both action and post_id. If either is null, no request is sent
                // and the user is asked to refresh instead.
                boolean actionNull = item.action == null;
                boolean isNull = actionNull || item.post_id == null;

                if (isNull) {
                    try {
                        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
                        Snackbar snackbar = Snackbar.with(context)
                                .type(SnackbarType.MULTI_LINE)
                                .text("Данные устарели. Пожалуйста, обновите страницу")
                                .actionLabel("Обновить")
                                .actionLabelTypeface(typeface)
                                .actionColor(Color.parseColor("#4db6ac"))
                                .actionListener(new ActionClickListener() {
                                    @Override
                                    public void onActionClicked(Snackbar snackbar) {
                                        listener.onUpdate(position, item.url);
                                    }
                                });
                        // A failure while building or showing the snackbar is only printed; the
                        // listener gets no callback in that case.
                        SnackbarManager.show(snackbar);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // The anonymous BasePostTask fills its inherited data map in doInBackground
                    // and then calls the superclass with the endpoint path, so the fields are set
                    // on the background thread.
                    new BasePostTask(context) {

                        @Override
                        protected void onPostExecute(JSONObject result) {
                            super.onPostExecute(result);

                            // A null result is reported as onFailure. An exception thrown by
                            // onSuccess itself also leads to onFailure, so the listener can
                            // receive both calls.
                            if (result != null) {
                                try {
                                    listener.onSuccess(result, item, position);
                                } catch (Throwable e) {
                                    e.printStackTrace();

                                    listener.onFailure();
                                }
                            } else {
                                listener.onFailure();
                            }
                        }

                        @Override
                        protected JSONObject doInBackground(String... params) {
                            // Request fields: tt is the fixed value "2", ti is the post id, and
                            // action comes from the post.
                            data.put("tt", "2");
                            data.put("ti", item.post_id);
                            data.put("action", item.action);

                            return super.doInBackground(params);
                        }
                    }.execute("/json/favorites/");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();

            listener.onFailure();
        }
    }
}
