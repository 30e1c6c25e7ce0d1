/*
 * Shows one post natively: it fetches the post for a URL, fills a header of metadata, hubs, tags,
 * vote, favorite and comment controls, and renders the body in a UniversalPageView. newInstance
 * puts the title, subtitle and URLs into arguments; onCreate restores the title and subtitle, and
 * onActivityCreated makes the URL absolute, calls getPage and registers a broadcast receiver.
 * getPage hands the first loaded Post to showContent, which binds every view and starts a billing
 * check whose result sets up the header. Link, image and video taps inside the body route to other
 * activities or external apps. onDestroy unregisters the receiver and releases the billing helper.
 */
package com.norvetro.geekhabr.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserHub;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CommentActivity;
import com.norvetro.geekhabr.activity.CompanyShowActivity;
import com.norvetro.geekhabr.activity.EditPostActivity;
import com.norvetro.geekhabr.activity.HubShowActivity;
import com.norvetro.geekhabr.activity.ImageShowActivity;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.PreferencesActivity;
import com.norvetro.geekhabr.activity.TagsActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.billing.BillingHelper;
import com.norvetro.geekhabr.billing.BillingListener;
import com.norvetro.geekhabr.billing.PurchasesTask;
import com.norvetro.geekhabr.classes.HeaderViewHolder;
import com.norvetro.geekhabr.classes.PostViewHolder;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.classes.VoteHelper;
import com.norvetro.geekhabr.classes.tasks.BasePostTask;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.LinkUtils;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.ParserInterfaces;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.UniversalPageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fragment that loads and renders a single post and handles the taps made inside its body.
 */
public class NativePostFragment extends BaseFragment implements ParserInterfaces.OnImageClickListener, ParserInterfaces.OnVideoClickListener {

    /**
     * Created in onCreateView and used by every binding step, so showContent and the billing
     * callback rely on the view existing.
     */
    private ViewHolder holder;
    private Typeface faceMedium;
    private Typeface faceRegular;
    /**
     * Set once a post with body content has been shown; onPostFailure reads it so a failed refresh
     * keeps the old content instead of showing the empty text.
     */
    private boolean content = false;
    /**
     * Shared image loader singleton handed to the page view so it can fetch images in the body.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Starts as the argument or saved title and is replaced by the loaded post's title in getPage;
     * showContent shows it and the share action uses it.
     */
    private String title_post;
    /**
     * Rendering settings read from prefs at the start of each showContent call and then passed to
     * the page view.
     */
    boolean imageVisible;
    int codeBackground;
    int lincTextColor;
    int textColor;
    int codeColor;
    int textSize;
    /**
     * Listens for HeaderViewHolder.DISABLE_ACTION and runs a new billing check when that broadcast
     * arrives.
     */
    private BroadcastReceiver receiver;
    /**
     * Replaced by each checkBilling call; onActivityResult forwards results to it and onDestroy
     * releases only the last one.
     */
    private BillingHelper billingHelper;
    private String subTitle;

    public NativePostFragment() {
    }

    /**
     * Packs the title, subtitle, post URL and base site URL into the arguments under the same keys
     * that onSaveInstanceState writes.
     */
    public static NativePostFragment newInstance(String url, String base_url, String title, String subTitle) {
        NativePostFragment f = new NativePostFragment();
        Bundle args = new Bundle();
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        args.putString("_url", url);
        args.putString("_base_url", base_url);
        f.setArguments(args);
        return f;
    }

    /**
     * Inflates the post layout and hides floatLayout until showContent has a post to show; a
     * failure is printed and a null view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = null;
        try {
            v = inflater.inflate(R.layout.post_item, container, false);
            textEmpty = (TextView) v.findViewById(R.id.postTextEmpty);
            holder = new ViewHolder(v);
            holder.floatLayout.setVisibility(View.GONE);
            initSrl(v);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * On a fresh start the title and subtitle come from the arguments; after recreation they and
     * the URL come from the saved state. Errors go to the app's error handler, which is then asked
     * to send a report.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (savedInstanceState == null) {
                title_post = getArguments().getString("_title");
                subTitle = getArguments().getString("_sub_title");
            } else {
                title_post = savedInstanceState.getString("_title");
                url = savedInstanceState.getString("_url");
                subTitle = savedInstanceState.getString("_sub_title");
            }
        } catch (Throwable e) {
            App.getInstance().err.uncaughtException(null, e);
            App.getInstance().err.CheckErrorAndSendMail(activity, "", "");
        }
    }

    /**
     * Opens the URL through an app chooser; when no app can handle it, a long toast reports this
     * instead of letting the exception escape.
     */
    private void startOtherApp(String url) {
        try {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Intent.createChooser(i, "Выберите приложение"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "У вас нет подходящих приложений", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            faceMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            faceRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
            if (!url.contains("https://")) {
                url = base_url + url;
            }
            setHasOptionsMenu(true);
            getPage(false, false);

            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(HeaderViewHolder.DISABLE_ACTION);
            // Unregisters an earlier receiver first so repeated calls do not leave two receivers
            // registered on the activity.
            if (receiver != null) getActivity().unregisterReceiver(receiver);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("tr", "receiver: " + NativePostFragment.this);
                    checkBilling();
                }
            };
            getActivity().registerReceiver(receiver, intentFilter);
        } catch (Throwable e) {
            App.getInstance().err.uncaughtException(null, e);
            App.getInstance().err.CheckErrorAndSendMail(activity, "", "");
        }
    }

    /**
     * Saves the title, the current (possibly absolute) URL and the subtitle under the keys
     * onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_title", title_post);
        outState.putString("_url", url);
        outState.putString("_sub_title", subTitle);
    }

    /**
     * Handles the toolbar actions: home closes the activity, and share, open and link act on the
     * current title and URL. Settings opens the preferences screen with request code 200. The
     * method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                break;
            case R.id.share:
                Utils.sharePage(activity, title_post, url, "Поделиться");
                break;
            case R.id.open:
                Utils.shareUrl(activity, url, "Открыть");
                break;
            case R.id.link:
                Utils.copyText(activity, url, "Скопировано в буфер обмена");
                break;
            case R.id.settings:
                startActivityForResult(new Intent(activity, PreferencesActivity.class), 200);
                break;
        }
        return true;
    }

    /**
     * Passes every activity result on to the billing helper, if one has been created, so it can
     * finish a purchase flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null) {
            billingHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the edit button only when the post carries an edit URL; a tap opens the editor with
     * that path joined onto the base URL prefs returns for this site.
     */
    private void initEditButton(final Post item) {
        if (item.edit_url != null) {
            holder.itemEditButton.setColorFilter(getResources().getColor(R.color.accent));
            holder.itemEditButton.setVisibility(View.VISIBLE);
            holder.itemEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditPostActivity.newInstance(activity, item.title, prefs.getBaseUrlFromSite(base_url) + item.edit_url);
                }
            });
        } else {
            holder.itemEditButton.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new BillingHelper; when it connects and the network is up, the connected service
     * is used to query purchases.
     */
    private void checkBilling() {
        billingHelper = new BillingHelper(getActivity(), new BillingListener() {
            @Override
            public void onBillingConnected(IInAppBillingService inAppBillingService) {
                if (Utils.checkNetworkConnection(getActivity()))
                    checkBilling(inAppBillingService);
            }
        });
    }

    /**
     * Runs PurchasesTask with the service. A false result gives the header the billing service and
     * a true result gives it null. The activity check skips the update when the fragment has been
     * detached while the task ran.
     */
    private void checkBilling(IInAppBillingService inAppBillingService) {
        new PurchasesTask(getActivity(), billingHelper) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Log.e("tr", "result: " + result);
                HeaderViewHolder headerViewHolder = holder.headerViewHolder;
                if (getActivity() != null) {
                    if (!result) {
                        headerViewHolder.initview(getActivity(), inAppBillingService);
                    } else {
                        headerViewHolder.initview(getActivity(), null);
                    }
                }
            }
        }.execute(inAppBillingService);
    }

    /**
     * Binds a loaded post to the views: it reads display settings, starts a billing check and then
     * fills each section only when its field is present, hiding optional sections whose data is
     * null. It runs again on every successful load, so each section resets its own views and
     * listeners before filling them.
     */
    private void showContent(final Post item) {
        textColor = prefs.getTitleColor();
        lincTextColor = getResources().getColor(R.color.primary);
        textSize = prefs.getTextSizePost();
        codeColor = prefs.getCodeColor();
        codeBackground = prefs.getCodeBackground();
        imageVisible = prefs.getImagePostLoad();
        checkBilling();
        initEditButton(item);
        if (item != null) {
            holder.floatLayout.setVisibility(View.VISIBLE);
            if (item.title != null) {
                holder.itemTitle.setText(title_post);
                holder.itemTitle.setTextSize(prefs.getTextSizePostTitle());
                // Only two base URLs have a site logo; for any other base URL the image is left as
                // it was.
                switch (base_url) {
                    case "https://habrahabr.ru":
                        holder.postImage.setImageResource(R.drawable.habrahabr);
                        break;
                    case "https://geektimes.ru":
                        holder.postImage.setImageResource(R.drawable.geektimes);
                        break;
                }
            }
            if (item.flow != null) {
                activity.setToolbarSubTitle(item.flow);
            }
            if (item.date != null) {
                holder.itemDate.setTypeface(faceRegular);
                holder.itemDate.setText(item.date);
            }
            if (item.flag != null) {
                holder.itemFlag.setVisibility(View.VISIBLE);
                holder.itemFlag.setTypeface(faceRegular);
                holder.itemFlag.setText(item.flag);
            } else {
                holder.itemFlag.setVisibility(View.GONE);
            }
            if (item.author != null) {
                holder.itemAuthor.setTypeface(faceMedium);
                holder.itemAuthor.setText(item.author);
            }
            if (item.comment_count != null) {
                holder.itemComments.setTypeface(faceMedium);
                holder.itemComments.setText(item.comment_count);
            }
            if (item.view_count != null) {
                holder.itemViews.setTypeface(faceMedium);
                holder.itemViews.setText(item.view_count);
            }
            if (item.author_rating != null) {
                holder.itemAuthorRating.setTypeface(faceMedium);
                holder.itemAuthorRating.setText(item.author_rating);
            }
            // Clears earlier hub views so a refresh does not add duplicates, then inflates one
            // clickable view per hub that opens that hub's screen.
            if (item.hubs != null) {
                holder.layoutHubs.removeAllViews();
                for (UserHub hub : item.getHubList(item.hubs)) {
                    View view = activity.getLayoutInflater().inflate(R.layout.item_user_hub, holder.layoutHubs, false);
                    TextView text = (TextView) view.findViewById(R.id.item_title);
                    text.setText(hub.title);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HubShowActivity.newInstance(activity, hub.url, prefs.getSiteName(base_url), hub.title);
                        }
                    });
                    holder.layoutHubs.addView(view);
                }
            }
            // Built the same way as hubs with the same item layout, but a tap opens the tag search
            // screen.
            if (item.tags != null) {
                holder.itemTags.removeAllViews();
                for (UserHub hub : item.getHubList(item.tags)) {
                    View view = activity.getLayoutInflater().inflate(R.layout.item_user_hub, holder.itemTags, false);
                    TextView text = (TextView) view.findViewById(R.id.item_title);
                    text.setText(hub.title);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TagsActivity.newInstance(activity, hub.url, prefs.getSiteName(base_url), hub.title, false);
                        }
                    });
                    holder.itemTags.addView(view);
                }
            }

            // Both vote buttons send a vote for this post id and show whatever count the server
            // returns in the same text view.
            if (item.voting_mark != null) {
                holder.itemVotingLayout.setVisibility(View.VISIBLE);
                holder.itemVotingView.setText(item.voting_mark);
                holder.itemVotingPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoteHelper.vote(activity, VoteHelper.PLUS, null, item.post_id, VoteHelper.POST, new VoteHelper.OnVoteResultListener() {
                            @Override
                            public void onResult(String count) {
                                holder.itemVotingView.setText(count);
                            }
                        });
                    }
                });
                holder.itemVotingMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoteHelper.vote(activity, VoteHelper.MINUS, null, item.post_id, VoteHelper.POST, new VoteHelper.OnVoteResultListener() {
                            @Override
                            public void onResult(String count) {
                                holder.itemVotingView.setText(count);
                            }
                        });
                    }
                });
            } else {
                holder.itemVotingLayout.setVisibility(View.GONE);
            }

            // The favorite block shows the count and an icon from item.action: "add" means not yet
            // a favorite, so the empty icon appears. A null action hides the whole block even
            // though a count is present.
            if (item.favorite_count != null) {
                holder.itemFavoriteLayout.setVisibility(View.VISIBLE);
                holder.itemFavoriteCountsView.setTypeface(faceMedium);
                holder.itemFavoriteCountsView.setText(item.favorite_count);
                if (item.action != null) {
                    if (item.action.equals("add")) {
                        holder.itemFavoriteView.setImageResource(prefs.isWhiteTheme() ? R.drawable.favorite_empty : R.drawable.favorite_empty_dark);
                    } else {
                        holder.itemFavoriteView.setImageResource(prefs.isWhiteTheme() ? R.drawable.favorite : R.drawable.favorite_dark);
                    }
                } else {
                    holder.itemFavoriteLayout.setVisibility(View.GONE);
                }
                holder.itemFavoriteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users who are not logged in get a login bar. Post data with no action or
                        // post id gets a snackbar whose action reloads the page with refresh set.
                        // Otherwise the favorite change is posted to the server.
                        if (!prefs.isLoginned(prefs.getBaseUrlFromSite(base_url))) {
                            Utils.showLoginBar(activity, "Только зарегистрированные пользователи могут добавлять посты в избранное", item.url);
                        } else if(item.action == null | item.post_id == null) {
                            final Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
                            SnackbarManager.show(Snackbar.with(activity)
                                    .type(SnackbarType.MULTI_LINE)
                                    .text("Данные устарели. Пожалуйста, обновите страницу")
                                    .actionLabel("Обновить")
                                    .actionLabelTypeface(face)
                                    .actionColor(Color.parseColor("#4db6ac"))
                                    .actionListener(new ActionClickListener() {
                                        @Override
                                        public void onActionClicked(Snackbar snackbar) {
                                            getPage(true, false);
                                        }
                                    }));
                        } else {
                            new BasePostTask(activity) {
                                @Override
                                protected JSONObject doInBackground(String[] params) {
                                    // Adds the form fields before the base task sends the request,
                                    // so they must be put before calling super.
                                    data.put("tt", "2");
                                    data.put("ti", item.post_id);
                                    data.put("action", item.action);
                                    return super.doInBackground(params);
                                }

                                @Override
                                protected void onPostExecute(JSONObject result) {
                                    super.onPostExecute(result);
                                    try {
                                        if (result != null) {
                                            // On an "ok" message the state flips locally: for
                                            // example, action "add" with count "5" becomes
                                            // "remove" with count "6" and the filled icon. The
                                            // changed post is then written to the database. A
                                            // count that is not a number makes parseInt throw, and
                                            // the catch below logs it.
                                            if (result.getString("messages").contains("ok")) {
                                                int count = Integer.parseInt(item.favorite_count);
                                                if (item.action.equals("add")) {
                                                    item.action = "remove";
                                                    item.favorite_count = String.valueOf(count + 1);
                                                    holder.itemFavoriteView.setImageResource(prefs.isWhiteTheme() ? R.drawable.favorite : R.drawable.favorite_dark);
                                                } else {
                                                    item.action = "add";
                                                    item.favorite_count = String.valueOf(count - 1);
                                                    holder.itemFavoriteView.setImageResource(prefs.isWhiteTheme() ? R.drawable.favorite_empty : R.drawable.favorite_empty_dark);
                                                }
                                                new PostHelper(new DbHelper(context).getDataBase()).updateItem(item);
                                                holder.itemFavoriteCountsView.setText(item.favorite_count);
                                            } else {
                                                Utils.showToastBar(context, "Ошибка добавления в избранное");
                                            }
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                        Log.e("tr", "e: " + e.getMessage());
                                    }
                                }
                            }.execute("/json/favorites/");
                        }
                    }
                });
            } else {
                holder.itemFavoriteLayout.setVisibility(View.GONE);
            }

            // A tap opens the comments for the current URL; refresh is requested when the comment
            // count contains "+", as in "12 +3".
            if (item.comments != null) {
                holder.itemCommentLayout.setVisibility(View.VISIBLE);
                holder.itemCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.comments != null) {
                            boolean refresh = (item.comment_count != null && item.comment_count.contains("+"));
                            CommentActivity.newInstance(activity,item.title, url, refresh);
                        }
                    }
                });
            } else {
                holder.itemCommentLayout.setVisibility(View.GONE);
            }
            // Author URLs containing "/company/" open the company screen and all others open the
            // user screen; the listener reads item.author_url without a null check.
            holder.itemAuthorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.author_url.indexOf("/company/") >= 0)
                        CompanyShowActivity.newInstance(activity, item.author_url, "Компании", item.author);
                    else
                        UserShowActivity.newInstance(activity, item.author_url, item.author, "Пользователи");
                }
            });
            // Configures the page view's colors, text size, image loading and click listeners
            // before giving it the content list, since the settings are applied when the list is
            // set. Errors here are only printed, so the metadata above stays visible.
            try {
                holder.postPageView.setImageLoader(imageLoader);
                holder.postPageView.setImageVisible(imageVisible);
                holder.postPageView.setTextColor(textColor);
                holder.postPageView.setLinkTextColor(lincTextColor);
                holder.postPageView.setTextSice(textSize);
                holder.postPageView.setCodeColor(codeColor);
                holder.postPageView.setPrimaryColor(prefs.getPrimaryColor());
                holder.postPageView.setCodeBackground(codeBackground);
                holder.postPageView.setImageClickListener(this);
                holder.postPageView.setVideoClickListener(this);
                holder.postPageView.setOnClickListener(onClickListener);
                holder.postPageView.setPageItemList(item.contents);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes links tapped in the post body. Image URLs (".jpg" or ".png") open the image viewer
     * before anything else. For any other URL the site is stored in prefs, then the first matching
     * path segment picks the screen. URLs that match none of them go to an external app chooser.
     */
    private LinkUtils.OnClickListener onClickListener = new LinkUtils.OnClickListener() {
        @Override
        public void onLinkClicked(String url) {
            if (url.contains(".jpg") || url.contains(".png")) {
                ImageShowActivity.newInstance(activity, url);
                return;
            }
            String siteName = prefs.getSiteNameFromUrl(url);
            // Stored before routing, so the site chosen from this URL is also saved when the link
            // is opened externally.
            prefs.setInt("_habra_site", prefs.getSiteFromUrl(url));
            if (url.contains("/post/")) {
                PostActivity.newInstance(activity, url, "", "Пост", siteName);
                return;
            } else if (url.contains("/hub/")) {
                HubShowActivity.newInstance(activity, url, siteName, "Хаб");
                return;
            } else if (url.contains("/company/")) {
                if (url.contains("/blog/")) {
                    PostActivity.newInstance(activity, url, "", "Пост", siteName);
                } else {
                    CompanyShowActivity.newInstance(activity, url, "Компания", siteName);
                }
                return;
            } else if (url.contains("/users/")) {
                UserShowActivity.newInstance(activity, url, siteName, "Пользователи");
                return;
            } else if (url.contains("/search/")) {
                TagsActivity.newInstance(activity, url, siteName, "Тег", true);
                return;
            } else {
                startOtherApp(url);
            }
        }

        // Plain taps on the body that are not on a link need no action.
        @Override
        public void onClicked() {

        }
    };

    /**
     * Image taps in the body open the full image viewer for that image URL.
     */
    @Override
    public void onImageClick(View v, String image) {
        ImageShowActivity.newInstance(activity, image);
    }

    /**
     * Opens the video URL straight in a viewing app, without the chooser or the missing-app toast
     * that startOtherApp uses.
     */
    @Override
    public void onVideoClick(View v, String url, String id) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(i);
    }

    /**
     * Pull-to-refresh reloads the post with refresh set to true.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        getPage(true, false);
    }

    /**
     * Loads the post through the app's PostHelper, which reports back through three callbacks. A
     * successful load expects the list to have at least one element and uses only the first post.
     * It shows that post only when it has body content, and before that it stores the post's title
     * for showContent and sharing. A failure shows the empty text only when nothing has been shown
     * yet.
     */
    private void getPage(boolean refresh, boolean update) {
        com.norvetro.geekhabr.classes.PostHelper.getPost(activity, url, refresh, update, new com.norvetro.geekhabr.classes.PostHelper.OnPostResultListener() {
            @Override
            public void onPreExecute() {
                setProgress(true);
                textEmpty.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(ArrayList<Post> list) {
                // Callbacks can arrive after the fragment has left its activity, so the result is
                // dropped in that case.
                if (getActivity() != null) {
                    setProgress(false);
                    Post item = list.get(0);
                    if (item != null) {
                        textEmpty.setVisibility(View.GONE);
                        title_post = item.title;
                        if (item.contents != null) {
                            setContent(true);
                            showContent(item);
                        }
                    }
                }
            }

            @Override
            public void onPostFailure() {
                if (!isContent()) {
                    textEmpty.setVisibility(View.VISIBLE);
                }
                setProgress(false);
            }
        });
    }

    /**
     * Set to true by getPage once a post with content has been shown, and never set back to false
     * in this class.
     */
    public void setContent(boolean content) {
        this.content = content;
    }

    public boolean isContent() {
        return content;
    }

    /**
     * Unregisters the receiver that onActivityCreated registered and releases the current billing
     * helper before the base class tears down.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        receiver = null;
        if (billingHelper !=null) {
            billingHelper.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Adds the views for this screen to those from PostViewHolder. Fields that showContent uses
     * but that are not declared here, such as date, author and favorite views, come from that base
     * class. The header holder is built on the same root view.
     */
    public class ViewHolder extends PostViewHolder {
        private final ImageView itemEditButton;
        private final LinearLayout itemTags;
        private final LinearLayout itemCommentLayout;
        private final ImageView postImage;
        private final TextView itemTitle;
        private final UniversalPageView postPageView;
        private final LinearLayout layoutHubs;
        private final HeaderViewHolder headerViewHolder;
        private final TextView itemFlag;
        private LinearLayout floatLayout;

        public ViewHolder(View view) {
            super(view);
            headerViewHolder = new HeaderViewHolder(view);
            layoutHubs = (LinearLayout) view.findViewById(R.id.layout_hubs);
            postPageView = (UniversalPageView) view.findViewById(R.id.itemWebView);
            itemCommentLayout = (LinearLayout) view.findViewById(R.id.itemCommentLayout);
            itemTitle = (TextView) view.findViewById(R.id.post_title_post);
            itemTags = (LinearLayout) view.findViewById(R.id.itemTagsView);
            floatLayout = (LinearLayout) view.findViewById(R.id.floatLayout);
            itemFlag = (TextView) view.findViewById(R.id.itemFlagView);
            itemEditButton = (ImageView) view.findViewById(R.id.itemEditButton);
            postImage = (ImageView) view.findViewById(R.id.post_image_post);
        }
    }
}
