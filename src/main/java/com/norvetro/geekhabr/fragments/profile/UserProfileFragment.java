/*
 * Shows one user's or company's profile as a header card followed by content sections. The card
 * holds the name, specialization, status, karma voting, rating, avatar and a follow toggle, and
 * the sections are built from the profile's content list after it loads off the main thread. The
 * Profile arrives through the arguments set by newInstance. onActivityCreated loads fonts, then
 * initView fills the header and calls inflateContent. Billing state is checked through
 * BillingHelper and PurchasesTask each time the header is built and on each DISABLE_ACTION
 * broadcast, and the outcome sets up HeaderViewHolder; onDestroy and onActivityResult reach the
 * same helper and receiver fields.
 */
package com.norvetro.geekhabr.fragments.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.ProfileHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseProfileItem;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Brick;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Profile;
import com.core.geekhabr.norvetro.geekhabrcore.objects.ProfileItem;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserBricks;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserHub;
import com.core.geekhabr.norvetro.geekhabrcore.objects.UserHubs;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.HubShowActivity;
import com.norvetro.geekhabr.billing.BillingHelper;
import com.norvetro.geekhabr.billing.BillingListener;
import com.norvetro.geekhabr.billing.PurchasesTask;
import com.norvetro.geekhabr.classes.BaseVoteHolder;
import com.norvetro.geekhabr.classes.HeaderViewHolder;
import com.norvetro.geekhabr.classes.LoadImage;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.classes.VoteHelper;
import com.norvetro.geekhabr.classes.tasks.BasePostTask;
import com.norvetro.geekhabr.fragments.BaseFragment;
import com.norvetro.geekhabr.view.ItemImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileFragment extends BaseFragment {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Typeface faceMedium;
    private Typeface faceRegular;
    /**
     * Holds the header card; initView clears it first, so rebuilding never stacks two headers.
     */
    private LinearLayout inflateLayout;
    /**
     * Set only when the profile has no name and a login longer than two characters, to that login
     * minus its first character.
     */
    private String login;
    /**
     * Holds the content sections; the ContentTask result clears and refills it.
     */
    private LinearLayout contentLayout;
    private HeaderViewHolder headerViewHolder;
    /**
     * Replaced by every checkBilling() call, so onDestroy and onActivityResult only reach the most
     * recently created helper.
     */
    private BillingHelper billingHelper;
    /**
     * Listens for HeaderViewHolder.DISABLE_ACTION; null until onActivityCreated registers it and
     * again after onDestroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Puts the serializable profile under "profile" and the url under "_url"; onActivityCreated
     * reads back the "profile" entry.
     */
    public static UserProfileFragment newInstance(Profile profile, String url) {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("profile", profile);
        bundle.putString("_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only captures the two layouts and the header holder here; they must exist before
        // onActivityCreated calls initView.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        inflateLayout = (LinearLayout) view.findViewById(R.id.profileInflateLinearLayout);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentInflateLinearLayout);
        headerViewHolder = new HeaderViewHolder(view);
        return view;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any failure during setup, including a missing font asset or argument, is caught and
        // logged, leaving the screen partly built rather than crashing.
        try {
            // Fonts are loaded before initView because it applies faceMedium and faceRegular to
            // the header and content views.
            faceRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
            faceMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
            Profile profile = (Profile) getArguments().getSerializable("profile");
            Log.e("tr", "profile: " + profile);
            initView(profile);
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(HeaderViewHolder.DISABLE_ACTION);
            // Unregisters a receiver left from an earlier onActivityCreated call, so only one
            // stays registered for this fragment.
            if (receiver != null) getActivity().unregisterReceiver(receiver);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("tr", "receiver: " + UserProfileFragment.this);
                    // Each broadcast repeats the whole billing check, creating a fresh
                    // BillingHelper.
                    checkBilling();
                }
            };
            getActivity().registerReceiver(receiver, intentFilter);
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("tr", "e: " + e.getMessage());
        }
    }

    /**
     * Starts the billing connection; the purchase query runs only once the service is connected
     * and the device has network, otherwise the header is left unchanged.
     */
    private void checkBilling() {
        billingHelper = new BillingHelper(getActivity(), new BillingListener() {
            @Override
            public void onBillingConnected(IInAppBillingService inAppBillingService) {
                if (Utils.checkNetworkConnection(getActivity())) {
                    checkBilling(inAppBillingService);
                }
            }
        });
    }

    /**
     * Runs PurchasesTask on the connected service; a false result passes the service to the
     * header, a true result passes null.
     */
    private void checkBilling(final IInAppBillingService inAppBillingService) {
        new PurchasesTask(getActivity(), billingHelper) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                Log.e("tr", "result: " + aBoolean);
                // The task may finish after the fragment is detached, so the header is only
                // touched while an activity is attached.
                if(getActivity() != null){
                    if (!aBoolean) {
                        headerViewHolder.initview(getActivity(), inAppBillingService);
                    } else {
                        headerViewHolder.initview(getActivity(), null);
                    }
                }
            }
        }.execute(inAppBillingService);
    }

    public void onDestroy() {
        // Unregisters the broadcast listener and releases the billing helper before the parent's
        // teardown.
        getActivity().unregisterReceiver(receiver);
        receiver = null;
        if (billingHelper != null) {
            billingHelper.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so BillingHelper can handle responses to flows it started.
        super.onActivityResult(requestCode, resultCode, data);
        if (billingHelper != null) {
            billingHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the header, attaches it, then starts the content load; it also starts a billing check
     * before any view is filled.
     */
    private void initView(final Profile profile) {
        inflateLayout.removeAllViews();
        checkBilling();
        View headerView = activity.getLayoutInflater().inflate(R.layout.user_header, inflateLayout, false);
        final BaseVoteHolder holder = new BaseVoteHolder(headerView);
        TextView rating = (TextView) headerView.findViewById(R.id.headerRatingView);
        TextView authorName = (TextView) headerView.findViewById(R.id.headerAuthorNameView);
        TextView authorRating = (TextView) headerView.findViewById(R.id.headerAuthorRatingView);
        TextView authorStatus = (TextView) headerView.findViewById(R.id.headerAuthorStatus);
        final TextView subscribe = (TextView) headerView.findViewById(R.id.headerSubscribeView);
        TextView tabMenuView = (TextView) headerView.findViewById(R.id.headerTabMenuView);
        CardView cardView = (CardView) headerView.findViewById(R.id.cardView);
        cardView.setCardBackgroundColor(getResources().getColor(prefs.getCardColorRes()));
        ItemImageView imageView = (ItemImageView) headerView.findViewById(R.id.headerAvatarView);
        tabMenuView.setText(profile.tab_menu);
        // This first naming pass is superseded by the next block, whose outcome is what shows;
        // only its login assignment has lasting effect.
        if (profile.name != null) {
            authorName.setText(profile.name);
        } else {
            if (profile.login != null) {
                authorName.setText(profile.login);
                if (profile.login.length() > 2) {
                    login = profile.login.substring(1);
                }
            }
        }
        // Name and login both present shows them on two lines; otherwise whichever one exists is
        // shown alone.
        if (profile.name != null && profile.login != null) {
            authorName.setText(profile.name + "\n" + profile.login);
        } else {
            if (profile.name != null) {
                authorName.setText(profile.name);
            } else {
                if (profile.login != null) {
                    authorName.setText(profile.login);
                }
            }
        }
        authorName.setTypeface(faceMedium);
        if (profile.specialization != null) {
            authorRating.setText(profile.specialization);
            authorRating.setTypeface(faceRegular);
        }
        // Status is hidden entirely when absent so it takes no space.
        if (profile.user_status == null) {
            authorStatus.setVisibility(View.GONE);
        } else {
            authorStatus.setVisibility(View.VISIBLE);
            authorStatus.setText(profile.user_status);
        }
        // Voting is wired only when karma exists; each button sends a PLUS or MINUS karma vote for
        // profile.id and shows the score returned by the server.
        if (profile.karma != null) {
            holder.itemVotingView.setText(profile.karma);
            holder.itemVotingPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoteHelper.vote(activity, VoteHelper.PLUS, null, profile.id, VoteHelper.POST_KARMA, new VoteHelper.OnVoteResultListener() {
                        @Override
                        public void onResult(String score) {
                            holder.itemVotingView.setText(score);
                        }
                    });
                }
            });
            holder.itemVotingMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VoteHelper.vote(activity, VoteHelper.MINUS, null, profile.id, VoteHelper.POST_KARMA, new VoteHelper.OnVoteResultListener() {
                        @Override
                        public void onResult(String score) {
                            holder.itemVotingView.setText(score);
                        }
                    });
                }
            });
        } else {
            // Without karma the whole voting block is hidden, so no vote can be sent.
            holder.itemVotingLayout.setVisibility(View.GONE);
        }
        if (profile.rating != null) {
            rating.setText(profile.rating);
        } else {
            // A missing rating is shown as "0" rather than left blank.
            rating.setText("0");
        }
        imageLoader.displayImage(profile.avatar, imageView.getImage());
        // The follow button is shown only when logged in to base_url; the click handler checks
        // again and offers a login prompt if the session is gone.
        if (prefs.isLoginned(base_url)) {
            subscribe.setVisibility(View.VISIBLE);
        } else {
            subscribe.setVisibility(View.GONE);
        }
        // Without profile.value the button gets no label or click handler.
        if (profile.value != null) {
            subscribe.setText(getButtonText(profile.value));
            subscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!prefs.isLoginned(base_url)) {
                        Utils.showLoginBar(activity, "Только зарегистрированные пользователи могут подписываться", base_url);
                    } else {
                        String url;
                        // Company profiles post to the corporation endpoint and users to the users
                        // endpoint, both with profile.value as the last path segment; value
                        // "follow" for a user gives "/json/users/follow/".
                        if (profile.company_id != null) {
                            url = "/json/corporation/" + profile.value + "/";
                        } else {
                            url = "/json/users/" + profile.value + "/";
                        }
                        new BasePostTask(activity) {
                            @Override
                            protected JSONObject doInBackground(String... params) {
                                // Sends company_id for companies and the user_login value under
                                // "login" for users, added before the base task runs the request.
                                data.put(profile.company_id != null ? "company_id" : "login", profile.company_id != null ? profile.company_id : profile.user_login);
                                return super.doInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(JSONObject jsonObject) {
                                super.onPostExecute(jsonObject);
                                try {
                                    // Success means a non-null response whose "messages" field
                                    // equals "ok"; a response without that field throws
                                    // JSONException and gets the same error message.
                                    if (jsonObject != null && jsonObject.getString("messages").equals("ok")) {
                                        // Flips the stored state: "unfollow" becomes "follow" and
                                        // anything else becomes "unfollow", then relabels the
                                        // button to match.
                                        if (profile.value.contains("unfollow")) {
                                            profile.value = "follow";
                                        } else {
                                            profile.value = "unfollow";
                                        }
                                        subscribe.setText(getButtonText(profile.value));
                                        // Saves the flipped value to the local database so a
                                        // stored copy of the profile matches the new subscription
                                        // state.
                                        ProfileHelper helper = new ProfileHelper(new DbHelper(activity).getDataBase());
                                        helper.updateItem(profile);

                                    } else {
                                        Utils.showToastBar(context, "Ошибка подписки");
                                    }
                                } catch (JSONException e) {
                                    Utils.showToastBar(context, "Ошибка подписки");
                                }
                            }
                        }.execute(url);
                    }
                }
            });
        }
        inflateLayout.addView(headerView);
        inflateContent(profile);
    }


    /**
     * Fetches the profile's content list in the background and renders one section per item in
     * list order.
     */
    private void inflateContent(Profile profile) {
        new ContentTask() {
            @Override
            protected void onPostExecute(List<BaseProfileItem> items) {
                super.onPostExecute(items);
                // Clears earlier sections so a repeated load replaces the content instead of
                // appending to it.
                contentLayout.removeAllViews();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i) instanceof UserBricks) {
                        final UserBricks item = (UserBricks) items.get(i);
                        // A badge section is added only when at least one badge exists; tapping a
                        // badge shows its description in a long toast.
                        if (item.bricks != null && item.bricks.size() > 0) {
                            View view = activity.getLayoutInflater().inflate(R.layout.profile_item_brick, contentLayout, false);
                            TextView title = (TextView) view.findViewById(R.id.profileTitleTextView);
                            LinearLayout content = (LinearLayout) view.findViewById(R.id.profileLayout);
                            title.setText("Значки");
                            contentLayout.addView(view);

                            for (final Brick brick : item.bricks) {
                                View brickView = activity.getLayoutInflater().inflate(R.layout.item_brick, content, false);
                                TextView textView = (TextView) brickView.findViewById(R.id.item_title);
                                textView.setText(brick.title);
                                brickView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Toast.makeText(getActivity(), brick.deckription, Toast.LENGTH_LONG).show();
                                    }
                                });
                                content.addView(brickView);
                            }
                        }
                    } else if (items.get(i) instanceof UserHubs) {
                        // The hubs section is always added for a UserHubs item; tapping a hub
                        // opens it at base_url plus the hub's relative url.
                        UserHubs item = (UserHubs) items.get(i);
                        View view = activity.getLayoutInflater().inflate(R.layout.profile_item_hub, contentLayout, false);
                        TextView title = (TextView) view.findViewById(R.id.profileTitleTextView);
                        LinearLayout content = (LinearLayout) view.findViewById(R.id.profileLayout);
                        title.setText("Состоит в хабах");
                        contentLayout.addView(view);
                        for (final UserHub hub : item.hubList) {
                            View hubView = activity.getLayoutInflater().inflate(R.layout.item_user_hub, content, false);
                            TextView textView = (TextView) hubView.findViewById(R.id.item_title);
                            textView.setText(hub.title);
                            hubView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HubShowActivity.newInstance(activity, base_url + hub.url, prefs.getSiteName(base_url), hub.title);
                                }
                            });
                            content.addView(hubView);
                        }
                    } else {
                        // Items of other types match none of the branches and add no view, though
                        // a divider may still follow them.
                        if (items.get(i) instanceof ProfileItem) {
                            ProfileItem item = (ProfileItem) items.get(i);
                            View view = activity.getLayoutInflater().inflate(R.layout.profile_item, contentLayout, false);
                            TextView title = (TextView) view.findViewById(R.id.profileTitleTextView);
                            final TextView content = (TextView) view.findViewById(R.id.profileContentTextView);
                            // A plain item with no title is added as an empty row, and its content
                            // is parsed only when a title is present.
                            if (item.title != null) {
                                title.setText(item.title);
                                title.setTypeface(faceRegular);
                                if (item.content != null) {
                                    content.setTypeface(faceRegular);
                                    Spanned s = Html.fromHtml(item.content, new Html.ImageGetter() {
                                        @SuppressWarnings("deprecation")
                                        @Override
                                        public Drawable getDrawable(String source) {
                                            // Each image in the HTML gets a placeholder matching
                                            // the theme, sized to its intrinsic bounds so the text
                                            // lays out before the image loads.
                                            final LevelListDrawable d = new LevelListDrawable();
                                            Drawable empty = getResources().getDrawable(prefs.isWhiteTheme() ? R.drawable.no_image_light : R.drawable.no_image_dark);
                                            d.addLevel(0, 0, empty);
                                            d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
                                            // LoadImage receives the text view, the source and the
                                            // same placeholder object that is returned to Html.
                                            new LoadImage(content).execute(source, d);
                                            return d;
                                        }
                                    }, null);
                                    content.setText(s);
                                }
                            }
                            contentLayout.addView(view);
                        }
                    }
                    // Adds a divider after every item except the last, so three items get two
                    // dividers between them.
                    if (i != items.size() - 1) {
                        View divid = activity.getLayoutInflater().inflate(R.layout.user_divider, inflateLayout, false);
                        contentLayout.addView(divid);
                    }
                }
            }
        }.execute(profile);
    }

    /**
     * The "unfollow" check must come first because "unfollow" also contains "follow"; a value
     * containing neither gives null.
     */
    private String getButtonText(String value) {
        if (value.contains("unfollow")) {
            return "Отписаться";
        } else if (value.contains("follow")) {
            return "Подписаться";
        }
        return null;
    }

    /**
     * Runs getContentList() off the main thread and uses only the first Profile passed to execute.
     */
    public class ContentTask extends AsyncTask<Profile, View, List<BaseProfileItem>> {
        @Override
        protected List<BaseProfileItem> doInBackground(Profile... params) {
            return params[0].getContentList();
        }
    }
}
