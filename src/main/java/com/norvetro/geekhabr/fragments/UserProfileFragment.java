/*
 * Shows a user or company profile: MyJsonTack loads a Profile, from the local cache unless
 * refreshing and otherwise through UserProfileParser, and its result goes to initView. initView
 * builds the header card with karma voting, the avatar and the follow button. It then starts
 * DefinationTask and ContentTask, which build their lists off the main thread and fill infoLayot
 * and contentLayout. onActivityCreated starts the first load and onRefresh reloads past the cache.
 * initView also sets the login field, which the note-saving request later sends.
 */
package com.norvetro.geekhabr.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.BaseVoteHolder;
import com.norvetro.geekhabr.classes.LoadImage;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.classes.VoteHelper;
import com.norvetro.geekhabr.classes.parser.UserProfileParser;
import com.norvetro.geekhabr.classes.tasks.BasePostTask;
import com.norvetro.geekhabr.classes.tasks.BaseTask;
import com.norvetro.geekhabr.database.DbHelper;
import com.norvetro.geekhabr.database.ProfileHelper;
import com.norvetro.geekhabr.objects.BaseObject;
import com.norvetro.geekhabr.objects.Defination;
import com.norvetro.geekhabr.objects.DefinationLink;
import com.norvetro.geekhabr.objects.Profile;
import com.norvetro.geekhabr.objects.ProfileItem;
import com.norvetro.geekhabr.view.ItemImageView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three containers are filled on each load: inflateLayout holds the header, infoLayot the
 * label/value rows and contentLayout the content items; each is cleared before it is refilled.
 */
public class UserProfileFragment extends BaseFragment {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LinearLayout inflateLayout, contentLayout, infoLayot;
    private String title, login;
    private Typeface faceRegular, faceMedium;
    /**
     * Holds avatar URIs that have already faded in, so the fade runs only the first time a URI is
     * shown, even across reloads; the list is wrapped in a synchronized list.
     */
    private List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());
    /**
     * Only the most recent load task is kept, and it is what onDestroy cancels.
     */
    private MyJsonTack task;


    /**
     * The "_title" and "_url" keys are the same ones onSaveInstanceState writes and
     * onActivityCreated reads.
     */
    public static UserProfileFragment newInstance(String url, String title) {

        UserProfileFragment fragment = new UserProfileFragment();

        Bundle args = new Bundle();

        args.putString("_title", title);
        args.putString("_url", url);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.profile_fragment, container, false);

        inflateLayout = (LinearLayout) v.findViewById(R.id.profileInflateLinearLayout);
        contentLayout = (LinearLayout) v.findViewById(R.id.contentInflateLinearLayout);
        infoLayot = (LinearLayout) v.findViewById(R.id.infoInflateLinearLayout);

        initSrl(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation only the title is taken from the arguments and url is not assigned
        // here; after recreation both values come from the state written by onSaveInstanceState.
        if (savedInstanceState == null) {
            title = getArguments().getString("_title");
        } else {
            url = savedInstanceState.getString("_url");
            title = savedInstanceState.getString("_title");
        }

        // The typefaces are set before getJson starts, so they exist by the time the task's
        // results are drawn by initView and inflateContent.
        faceRegular = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Regular.ttf");
        faceMedium = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Medium.ttf");

        // false lets MyJsonTack return cached data when caching is enabled.
        getJson(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("_title", title);
        outState.putString("_url", url);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // true makes MyJsonTack skip the cache read and fetch again, and the fresh result is then
        // written back to the cache.
        getJson(true);
    }

    private void initView(final Profile profile) {
        // The old header is cleared so a refresh replaces it rather than stacking a second card.
        inflateLayout.removeAllViews();

        View head = activity.getLayoutInflater().inflate(R.layout.user_header, inflateLayout, false);
        final BaseVoteHolder holder = new BaseVoteHolder(head);

        final TextView rating = (TextView) head.findViewById(R.id.headerRatingView);
        final TextView authorName = (TextView) head.findViewById(R.id.headerAuthorNameView);
        final TextView authorRating = (TextView) head.findViewById(R.id.headerAuthorRatingView);
        TextView authorStatus = (TextView) head.findViewById(R.id.headerAuthorStatus);
        final TextView subscribe = (TextView) head.findViewById(R.id.headerSubscribeView);
        TextView tabMenu = (TextView) head.findViewById(R.id.headerTabMenuView);
        CardView cardView = (CardView) head.findViewById(R.id.cardView);
        cardView.setCardBackgroundColor(getResources().getColor(prefs.getCardColorRes()));

        final ItemImageView avatar = (ItemImageView) head.findViewById(R.id.headerAvatarView);

        tabMenu.setText(profile.tab_menu);

        // The displayed name prefers profile.name and falls back to login; when both exist the
        // later check shows both, e.g. name "Ivan" and login "@ivan" give "Ivan @ivan".
        if (profile.name != null) {
            authorName.setText(profile.name);

        } else if (profile.login != null) {
            authorName.setText(profile.login);

            // The login field is only set on the login-only branch and drops the first character,
            // e.g. "@ivan" gives "ivan"; a two-character login such as "@a" leaves the field
            // unchanged.
            if (profile.login.length() > 2)
                this.login = profile.login.substring(1);
        }

        if (profile.name != null && profile.login != null)
            authorName.setText(profile.name + " " + profile.login);

        authorName.setTypeface(faceMedium);

        if (profile.specialization != null) {
            authorRating.setText(profile.specialization);
            authorRating.setTypeface(faceRegular);
        }

        if (profile.user_status == null)
            authorStatus.setVisibility(View.GONE);

        else {
            authorStatus.setVisibility(View.VISIBLE);
            authorStatus.setText(profile.user_status);
        }

        // Each vote button sends the opposite direction for this profile's id and shows the
        // returned text in place of the karma; with no karma the whole voting block is hidden.
        if (profile.karma != null) {
            holder.itemVotingView.setText(profile.karma);
            holder.itemVotingPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoteHelper.vote(activity,VoteHelper.PLUS,null, profile.id, VoteHelper.POST_KARMA, new VoteHelper.OnVoteResultListener() {
                        @Override
                        public void onResult(String text) {
                            holder.itemVotingView.setText(text);
                        }
                    });
                }
            });
            holder.itemVotingMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoteHelper.vote(activity,VoteHelper.MINUS,null, profile.id, VoteHelper.POST_KARMA, new VoteHelper.OnVoteResultListener() {
                        @Override
                        public void onResult(String text) {
                            holder.itemVotingView.setText(text);
                        }
                    });
                }
            });
        } else
            holder.itemVotingLayout.setVisibility(View.GONE);

        // установка рейтинга
        if (profile.rating != null)
            rating.setText(profile.rating);
        else
            rating.setText("0");

        // установка картинки
        imageLoader.displayImage(profile.avatar, avatar.getImage(), new SimpleImageLoadingListener() {

            // When the avatar loads, the empty placeholder is hidden and the 500 ms fade plays
            // only if this URI is not yet in displayedImages.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    avatar.getEmpty().setVisibility(View.GONE);
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                }
            }
        });

        // кнопка подписки видна только для чужих профилей
        if (profile.company_id != null) {
            // Subscribe is shown only to a logged-in user viewing someone else's profile: the site
            // user name is lowercased and must not appear in the profile name (companies) or login
            // (users). For example, the name "Ivan" becomes "ivan", and the login "@ivan" contains
            // it, so the button is hidden.
            if (prefs.isLoginned(base_url)
                    && profile.name != null
                    && !profile.name.contains(prefs
                    .getBaseUserNameFromSite(base_url).toLowerCase()
                    )
                    )
                subscribe.setVisibility(View.VISIBLE);
            else
                subscribe.setVisibility(View.GONE);
        } else if (prefs.isLoginned(base_url)
                && profile.login != null
                && !profile.login.contains(prefs
                .getBaseUserNameFromSite(base_url).toLowerCase()
                )
                ) {
            subscribe.setVisibility(View.VISIBLE);
        } else {
            subscribe.setVisibility(View.GONE);
        }

        // The follow button is only wired up when the profile carries a follow state in value,
        // which also decides its label.
        if (profile.value != null) {
            subscribe.setText(getButtonText(profile.value));
            subscribe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Users who are not logged in get a login prompt instead of a request.
                    if (!prefs.isLoginned(base_url))
                        Utils.showLoginBar(
                                activity,
                                "Только зарегистрированные пользователи могут подписываться",
                                base_url);
                    else {
                        // The endpoint depends on the profile kind: companies post to the
                        // corporation path and users to the users path. For users, login is
                        // replaced by user_login so the request body carries that login. If
                        // neither id is present, followUrl stays null when the task runs.
                        String followUrl = null;

                        if (profile.company_id != null)
                            followUrl = "/json/corporation/" + profile.value + "/";
                        else if (profile.user_login != null) {
                            followUrl = "/json/users/" + profile.value + "/";
                            profile.login = profile.user_login;
                        }

                        new BasePostTask(activity) {

                            @Override
                            protected JSONObject doInBackground(String... params) {
                                // The body key matches the endpoint chosen above: company_id for
                                // companies and login for users.
                                data.put(profile.company_id != null ? "company_id" : "login",
                                        (profile.company_id != null ? profile.company_id : profile.login));
                                return super.doInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);

                                try {
                                    // Success means "messages" equals "ok". A value containing
                                    // "unfollow" then flips to "follow" and any other value flips
                                    // to "unfollow", the label is redrawn, and the stored profile
                                    // is updated so a later cached load shows the new state. A
                                    // missing key throws JSONException and gives the same error
                                    // toast as a failure.
                                    if (result != null && result.getString("messages").equals(
                                            "ok")) {
                                        if (profile.value.contains("unfollow"))
                                            profile.value = "follow";
                                        else
                                            profile.value = "unfollow";

                                        subscribe
                                                .setText(getButtonText(profile.value));
                                        new ProfileHelper(new DbHelper(
                                                activity).getDataBase()).updateItem(profile);
                                    } else
                                        Utils.showToastBar(context,
                                                "Ошибка подписки");
                                } catch (JSONException e) {
                                    Utils.showToastBar(context,
                                            "Ошибка подписки");
                                }
                            }

                        }.execute(followUrl);
                    }
                }
            });
        }

        // The header is added only after all its listeners are attached.
        inflateLayout.addView(head);

        // The info rows are built off the main thread; the old rows are cleared only when the new
        // list arrives, so they stay visible until then.
        new DefinationTask() {
            @Override
            protected void onPostExecute(List<Defination> definations) {
                super.onPostExecute(definations);

                infoLayot.removeAllViews();

                inflateDefination(definations);
            }
        }.execute(profile);

        // The content load runs alongside the info load, and its completion is what turns off the
        // progress indicator after a successful load.
        inflateContent(profile);
    }


    // информация о пользователе
    private void inflateDefination(List<Defination> definations) {

        // Each entry becomes a labelled row: a single value view when it has no links, otherwise
        // one value view per link, in list order.
        for (Defination item: definations) {
            View v = activity.getLayoutInflater().inflate(R.layout.layout_defination,infoLayot,false);

            TextView title = (TextView) v.findViewById(R.id.item_title);

            LinearLayout value = (LinearLayout) v.findViewById(R.id.layout_inflate_value);

            title.setText(item.label);

            if (item.definationLinks == null) {
                value.addView(getDefinationValue(item.value, null, value));
            } else {
                for (DefinationLink link: item.definationLinks)
                    value.addView(getDefinationValue(link.title, link.url, value));
            }

            infoLayot.addView(v);
        }
    }

    // вариация title для списка links
    private View getDefinationValue(String title, String url, LinearLayout layout) {
        // Inflates one value line into the given layout's parameters and sets its title; the
        // caller adds the returned view.
        View v = activity.getLayoutInflater().inflate(R.layout.layout_defination_value,layout,false);

        TextView textTitle = (TextView) v.findViewById(R.id.item_title);

        textTitle.setText(title);

        return v;
    }

    // наполнения основным содержимым
    private void inflateContent(Profile profile) {

        // When the items arrive, progress is turned off and each item gets its own view, with a
        // divider placed only between items. For example, 3 items give item, divider, item,
        // divider, item.
        new ContentTask(){
            @Override
            protected void onPostExecute(List<ProfileItem> items) {
                super.onPostExecute(items);
                setProgress(false);
                contentLayout.removeAllViews();
                for (int i=0; i<items.size();++i) {
                    final ProfileItem item = items.get(i);

                    View v = activity.getLayoutInflater().inflate(R.layout.profile_item, contentLayout, false);

                    TextView title = (TextView) v.findViewById(R.id.profileTitleTextView);
                    final TextView content = (TextView) v.findViewById(R.id.profileContentTextView);

                    if (item.title != null) {
                        title.setText(item.title);
                        title.setTypeface(faceRegular);
                    }

                    if (item.content != null) {
                        content.setTypeface(faceRegular);
                        // Every image in the HTML gets a LevelListDrawable that holds the theme's
                        // placeholder at level 0, sized to the placeholder's own size. The
                        // drawable is returned at once and is also passed to LoadImage together
                        // with the TextView, so text shows before any image loads.
                        Spanned spanned = Html.fromHtml(item.content, new Html.ImageGetter() {

                            public Drawable getDrawable(String source) {

                                LevelListDrawable d = new LevelListDrawable();
                                Drawable empty = getResources().getDrawable(
                                        prefs.isWhiteTheme() ? R.drawable.no_image_light
                                                : R.drawable.no_image_dark);

                                d.addLevel(0, 0, empty);

                                d.setBounds(0, 0, empty.getIntrinsicWidth(),
                                        empty.getIntrinsicHeight());

                                new LoadImage(content).execute(source, d);

                                return d;
                            }
                        }, null);

                        content.setText(spanned);
                    }

                    contentLayout.addView(v);

                    if (i != (items.size()-1)) {

                        View divid = activity.getLayoutInflater().inflate(R.layout.user_divider, inflateLayout, false);
                        contentLayout.addView(divid);
                    }
                }
            }
        }.execute(profile);
    }


    private String getButtonText(String value) {
        // Any value containing "unfollow" gives the unsubscribe label ("Отписаться"); every other
        // value gives the subscribe label ("Подписаться").
        return value.contains("unfollow") ? "Отписаться" : "Подписаться";
    }

    // кнопка заметки
    private View getNoteButton(final LinearLayout layout, final TextView content, final ProfileItem item) {
        // Swaps the layout's contents for a note button and shows the note text only when it is
        // non-empty. Tapping the button puts the editor in its place through getNoteEdit; the
        // caller adds the returned button itself.
        layout.removeAllViews();

        if(TextUtils.isEmpty(item.content))
            content.setVisibility(View.GONE);
        else
            content.setVisibility(View.VISIBLE);

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_note_button, layout, false);

        TextView button = (TextView) view.findViewById(R.id.profileNoteButton);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layout.addView(getNoteEdit(layout, content, item));
            }
        });

        return view;

    }
    // вью заметки вместо кнопки
    private View getNoteEdit(final LinearLayout layout,final  TextView content,final  ProfileItem item) {
        // The editor replaces the button, hides the note text and starts with the current note.
        // Cancel restores the button and leaves the note unchanged.
        layout.removeAllViews();

        content.setVisibility(View.GONE);

        View view = LayoutInflater.from(activity).inflate(R.layout.layout_edit_note, layout, false);

        final EditText button = (EditText) view.findViewById(R.id.note_edit_text);
        TextView button_ok = (TextView) view.findViewById(R.id.note_sawe_button);
        TextView button_cancel = (TextView) view.findViewById(R.id.note_cancel_button);

        button.setText(item.content);

        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                layout.addView(getNoteButton(layout, content, item));

            }
        });

        button_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // item.content is overwritten before the request is sent, so it holds the edited
                // text even if saving fails.
                item.content = button.getText().toString();

                new BasePostTask(activity) {

                    @Override
                    protected JSONObject doInBackground(String... params) {
                        // The login sent here is the field initView set from the profile; it stays
                        // unset unless the profile had no name.
                        this.data.put("login", login);
                        this.data.put("note", item.content);
                        return super.doInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(JSONObject jsonObject) {
                        super.onPostExecute(jsonObject);

                        setLog("result: " + jsonObject);

                        // A "messages" value containing "ok" shows the new note, restores the
                        // button and reloads past the cache. Otherwise the server's "error" text
                        // is shown.
                        if (jsonObject.optString("messages").contains("ok")) {
                            content.setText(item.content);
                            layout.addView(getNoteButton(layout, content, item));
                            getJson(true);
                        }
                        else {
                            Utils.showToastBar(activity, jsonObject.optString("error"));
                        }
                    }
                }.execute("/json/users/save_note/");

            }
        });

        return view;
    }

    private void getJson(boolean refresh) {
        // Each call creates a new task and replaces the stored reference, so only the latest load
        // can be cancelled.
        task = new MyJsonTack(activity, url, refresh);
        task.execute();
    }

    /**
     * Loads the profile list for one page URL. The parser and URL are passed to BaseTask, and
     * refresh decides whether the cache may answer first.
     */
    public class MyJsonTack extends BaseTask {

        private ArrayList<Profile> list = new ArrayList<Profile>();
        private boolean refresh = false;
        private String page_url;

        public MyJsonTack(Context context, String url, boolean refresh) {
            super(context, new UserProfileParser(context,url), url);

            this.context = context;
            this.refresh = refresh;
            page_url = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setProgress(true);
        }

        @Override
        protected ArrayList<? extends BaseObject> doInBackground(Void... params) {

            // With caching on and no refresh, a non-empty cached list is returned as is and is not
            // written back. An empty cache falls through to the network fetch, and any non-null
            // fetched list then has its first profile stored under page_url.
            if (!refresh && prefs.isCacheData()) {
                list = new ProfileHelper(new DbHelper(context).getDataBase()).getList(page_url);

                if (list.size() != 0)
                    return list;
                else
                    list = (ArrayList<Profile>) super.doInBackground(params);

            } else {

                list = (ArrayList<Profile>) super.doInBackground(params);
            }

            if (list != null && prefs.isCacheData())
                new ProfileHelper(new DbHelper(context).getDataBase()).insertList(list.get(0), page_url);

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            // Only the first profile is drawn. Any Throwable from building the views is logged
            // with its full stack trace under the tag "hab". A null result just turns the progress
            // indicator off.
            if (result != null) {
                try {

                    initView((Profile) result.get(0));
                } catch (Throwable e) {
                    Writer resultE = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(resultE);
                    e.printStackTrace(printWriter);
                    String stacktrace = resultE.toString();
                    Log.e("hab", "stack: " + stacktrace);
                }

            } else
                setProgress(false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(false) does not interrupt a running doInBackground, but under AsyncTask rules
        // onPostExecute is then skipped, so no views are built for a destroyed fragment.
        if (task != null)
            task.cancel(false);
    }

    /**
     * Only the first Profile argument is read; the content list is built from it off the main
     * thread.
     */
    public class ContentTask extends AsyncTask <Profile, View, List<ProfileItem>> {

        @Override
        protected List<ProfileItem> doInBackground(Profile... params) {
            return params[0].getContentList();
        }
    }


    /**
     * Works like ContentTask but builds the label/value definitions from the first Profile
     * argument.
     */
    public class DefinationTask extends AsyncTask <Profile, View, List<Defination>> {
        @Override
        protected List<Defination> doInBackground(Profile... params) {
            return params[0].getDefinationList();
        }
    }
}
