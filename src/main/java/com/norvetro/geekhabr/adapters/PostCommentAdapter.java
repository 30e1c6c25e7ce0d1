/*
 * Turns a post's comment thread into list rows, and sends taps on links, images, videos, votes and
 * favorites to other screens or to server requests. addData appends a PostComment's items to
 * commentList and keeps that PostComment, because the header's subscription checkboxes read their
 * first states from it. onBindBasicItemView fills each row. When the user is logged in and not
 * read-only, the header also gets a reply form for top-level comments. Each row's reply area swaps
 * between a reply button and a reply form inside one LinearLayout. Sending a form hands the parent
 * id and the text to the OnReplyClickListener set by the caller. postId should be set before
 * votes, subscriptions or tracker changes, since each of those requests sends it.
 */
package com.norvetro.geekhabr.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.core.geekhabr.norvetro.geekhabrcore.objects.PostComment;
import com.core.geekhabr.norvetro.geekhabrcore.objects.PostCommentItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CompanyShowActivity;
import com.norvetro.geekhabr.activity.HubShowActivity;
import com.norvetro.geekhabr.activity.ImageShowActivity;
import com.norvetro.geekhabr.activity.PostActivity;
import com.norvetro.geekhabr.activity.TagsActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.classes.BaseHolder;
import com.norvetro.geekhabr.classes.BaseVoteHolder;
import com.norvetro.geekhabr.classes.HeaderViewHolder;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.classes.VoteHelper;
import com.norvetro.geekhabr.classes.tasks.BasePostTask;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.LinkUtils;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.OnReplyListener;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.ParserInterfaces;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.UniversalPageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the image and video click callbacks so that each row's page view can report those
 * taps back to this adapter.
 */
public class PostCommentAdapter extends BaseAdapter implements ParserInterfaces.OnImageClickListener, ParserInterfaces.OnVideoClickListener {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Holds the URIs of avatars that have already faded in once. onLoadingComplete checks this
     * list and adds to it, so an avatar fades in the first time it loads and appears without
     * animation on later rebinds.
     */
    private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Holds the PostComment most recently passed to addData. The header form reads its check_mail
     * and check_tracker flags to set the checkbox states.
     */
    private PostComment comments;
    /**
     * Sent as target_id in subscription and tracker requests and passed to VoteHelper for comment
     * votes.
     */
    String postId;
    private OnReplyClickListener listener;
    /**
     * Routes a tapped link by testing substrings in a fixed order, and the first match wins. A URL
     * containing ".jpg" or ".png" anywhere opens the image viewer before any path test runs. A URL
     * with both "/company/" and "/blog/" opens as a post, while "/company/" alone opens the
     * company screen.
     */
    private LinkUtils.OnClickListener onClickListener = new LinkUtils.OnClickListener() {
        @Override
        public void onLinkClicked(String url) {
            if (url.contains(".jpg") || url.contains(".png")) {
                ImageShowActivity.newInstance(context, url);
                return;
            }
            String siteName = prefs.getSiteNameFromUrl(url);
            // Stores the site index taken from the URL in preferences before any screen is
            // started; the image branch above returns before this step.
            prefs.setInt("_habra_site", prefs.getSiteFromUrl(url));
            if (url.contains("/post/")) {
                PostActivity.newInstance(context, url, "", "Пост", siteName);
            } else if (url.contains("/hub/")) {
                HubShowActivity.newInstance(context, url, siteName, "Хаб");
            } else if (url.contains("/company/")) {
                if (url.contains("/blog/"))
                    PostActivity.newInstance(context, url, "", "Пост", siteName);
                else
                    CompanyShowActivity.newInstance(context, url, "Компания", siteName);
            } else if (url.contains("/users/")) {
                UserShowActivity.newInstance(context, url, siteName, "Пользователи");
            } else if (url.contains("/search/")) {
                TagsActivity.newInstance(context, url, siteName, "Тег", true);
            } else {
                // Anything that matches no known path goes to an external app chooser.
                startOtherApp(url);
            }
        }

        // Plain clicks inside the page view that are not on a link do nothing here.
        @Override
        public void onClicked() {

    }
};

    /**
     * Rows in display order. addData appends to this list and removeData replaces it with a new
     * empty list.
     */
    private List<PostCommentItem> commentList = new ArrayList<>();
    private boolean loginned;
    private int padding;
    /**
     * Display settings are read once in the constructor and applied to every page view on bind. A
     * preference changed later takes effect only in a newly created adapter.
     */
    int textColor, lincTextColor, textSize, codeColor, codeBackground;
    boolean imageVisible;
    /**
     * True when the user status for the adapter's URL contains "read-only". Together with loginned
     * it decides whether any reply UI is shown.
     */
    private boolean read_only;

    public PostCommentAdapter(ActionBarActivity context, String url) {
        super(context, url);
        loginned = isLogined(url);
        // Base spacing of 8dp in pixels. Rows use half of it as top and bottom padding.
        padding = dpToPx(8);

        textColor = prefs.getTitleColor();
        lincTextColor = context.getResources().getColor(R.color.primary);
        textSize = prefs.getTextSizeComment();
        codeColor = prefs.getCodeColor();
        codeBackground = prefs.getCodeBackground();
        imageVisible = prefs.getImageCommentLoad();
        read_only = prefs.getUserStatus(url).contains("read-only");
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * Appends instead of replacing, so successive calls add to the rows already in the list. The
     * comments field always points to the latest PostComment.
     */
    public void addData(PostComment list) {
        comments = list;
        this.commentList.addAll(list.comments);
        notifyDataSetChanged();
    }

    public void removeData() {
        commentList = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params declared on the XML root are not applied
        // to the row.
        View v = LayoutInflater.from(context).inflate(R.layout.post_comment_item, null);
        return new BaseHolder(v);
    }

    /**
     * Rounds dp times the screen density. For example, 8dp at density 1.5 gives 12px, and at
     * density 2.0 it gives 16px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    @Override
    public void onBindHeaderView(HeaderViewHolder holder) {
        super.onBindHeaderView(holder);
        if (loginned && !read_only) {
            // Passing a null parent and a null item builds the top-level form: its header is
            // shown, it has no cancel button, and it includes the subscription checkboxes.
            addInflateReplyForm(holder.layoutInflate, null, null);
        }
    }

    /**
     * Clears the given layout, inflates a reply form into it and returns the EditText so that
     * callers can prefill it with quotes. Any Throwable is logged and null is returned instead.
     * When an item is given, the form belongs to that comment: it hides the form header, toggles
     * the row's indentation, and its cancel button restores the indentation and puts the reply
     * button back.
     */
    private EditText addInflateReplyForm(final LinearLayout layout, final View parent, final PostCommentItem item) {
        try {
            layout.removeAllViews();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_coment_reply_form, layout, false);
            TextView itemSend = (TextView) view.findViewById(R.id.send_button);
            final EditText itemEdit = (EditText) view.findViewById(R.id.item_edit_text);
            itemEdit.requestFocus();
            TextView itemCancel = (TextView) view.findViewById(R.id.cancel_button);
            final LinearLayout layoutHeader = (LinearLayout) view.findViewById(R.id.item_comment_form_header);
            itemSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A top-level comment is sent with the parent id "0".
                        listener.onReplyClick(item != null ? item.id : "0", itemEdit.getText().toString());
                    }
                }
            });
            if (item != null) {
                layoutHeader.setVisibility(View.GONE);
                showFullScreanPost(parent, item, false);
                itemCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFullScreanPost(parent, item, true);
                        getRebpyButton(layout, parent, item);
                    }
                });
            } else {
                layoutHeader.setVisibility(View.VISIBLE);
                itemCancel.setVisibility(View.GONE);
                final CheckBox itemCheckMail = (CheckBox) view.findViewById(R.id.item_check_mail);
                final CheckBox itemCheckTracker = (CheckBox) view.findViewById(R.id.item_check_tracker);

                if (prefs.isWhiteTheme()) {
                    itemCheckMail.setButtonDrawable(R.drawable.checkbox_selector);
                    itemCheckTracker.setButtonDrawable(R.drawable.checkbox_selector);
                }
                itemCheckMail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox state is read in onPreExecute, and doInBackground uses that
                        // stored value to pick subscribe or unsubscribe.
                        new BasePostTask(context) {
                            private boolean check;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                check = itemCheckMail.isChecked();
                            }

                            @Override
                            protected JSONObject doInBackground(String[] params) {
                                data.put("target_type", "2");
                                data.put("target_id", postId);
                                data.put("action", check ? "subscribe" : "unsubscribe");
                                return super.doInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(JSONObject jsonObject) {
                                super.onPostExecute(jsonObject);
                            }
                        }.execute("/json/subscription/");
                    }
                });
                itemCheckTracker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = itemCheckTracker.isChecked();
                        // The tracker endpoint is chosen from the checkbox state after the click,
                        // so checking it adds the post and unchecking it removes the post.
                        String url = check ? "/json/tracker/add/" : "/json/tracker/remove/";
                        new BasePostTask(context) {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected JSONObject doInBackground(String[] params) {
                                data.put("target_type", "2");
                                data.put("target_id", postId);
                                return super.doInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(JSONObject jsonObject) {
                                super.onPostExecute(jsonObject);
                            }
                        }.execute(url);
                    }
                });
                // The states are set after the listeners are attached. This causes no request,
                // because setChecked does not fire an OnClickListener.
                itemCheckMail.setChecked(comments.check_mail);
                itemCheckTracker.setChecked(comments.check_tracker);
            }
            layout.addView(view);
            return itemEdit;
        } catch (Throwable e) {
            Log.e("hab", "e: " + e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the reply form with a single reply button whose tap reinstalls the form. This
     * method and addInflateReplyForm switch the same layout back and forth.
     */
    private void getRebpyButton(final LinearLayout layout, final View parent, final PostCommentItem item) {
        layout.removeAllViews();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_reply_button, layout, false);
        TextView itemReply = (TextView) view.findViewById(R.id.item_reply_button);
        itemReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addInflateReplyForm(layout, parent, item);
            }
        });
        layout.addView(view);
    }

    @Override
    public void onBindBasicItemView(final BaseHolder bholder, final int position) {
        final PostCommentItem item = commentList.get(position);
        // A new ViewHolder wraps itemView on every bind, so editTextQuote starts out null each
        // time the row is bound.
        final ViewHolder holder = new ViewHolder(bholder.itemView);
        if (item.new_comment) {
            // New comments get the primary color at alpha 100 out of 255 as their card background,
            // and all other rows get cardColor.
            int color = ColorUtils.setAlphaComponent(prefs.getPrimaryColor(), 100);
            holder.cardView.setCardBackgroundColor(color);
        } else {
            holder.cardView.setCardBackgroundColor(cardColor);
        }
        // Left padding shows the nesting depth. For example, item.padding 16 at density 2 gives
        // 32px, with 4dp above and below.
        holder.itemView.setPadding(dpToPx(item.padding), padding / 2, 0, padding / 2);
        if (!item.baned) {
            if (loginned && !read_only) {
                holder.itemReplyLayout.setVisibility(View.VISIBLE);
                getRebpyButton(holder.itemInflateReplyLayout, holder.itemView, item);
                // Wraps the quoted text in a blockquote. If no form exists yet, one is inflated
                // and the quote becomes its whole text. Otherwise the quote goes after the
                // existing text on a new line: "hi" and the quote "x" become
                // "hi\n<blockquote>x</blockquote>". The cursor is then moved to the end.
                holder.postPageView.setReplyListener(new OnReplyListener() {
                    @Override
                    public void onReply(String text) {
                        String textEditText = null;
                        if (holder.editTextQuote != null) {
                            textEditText = holder.editTextQuote.getText().toString();
                        } else {
                            holder.editTextQuote = addInflateReplyForm(holder.itemInflateReplyLayout, holder.itemView, item);
                        }
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(textEditText)){
                            builder.append(textEditText);
                            builder.append("\n");
                        }
                        builder.append("<blockquote>" + text + "</blockquote>");
                         holder.editTextQuote.setText(builder.toString());
                        holder.editTextQuote.setSelection(holder.editTextQuote.getText().length());
                    }
                });
            } else
                holder.itemReplyLayout.setVisibility(View.GONE);
            holder.itemHeaderLayout.setVisibility(View.VISIBLE);
            if (item.userName != null) {
                holder.itemName.setTypeface(faceMedium);
                holder.itemName.setText(item.userName);
            }
            if (item.date != null) {
                holder.itemDate.setTypeface(faceMedium);
                holder.itemDate.setText(item.date);
            }
            // Each vote result replaces item.score as well as the label, so the new count survives
            // a rebind of this row.
            if (item.score != null) {
                holder.itemVotingLayout.setVisibility(View.VISIBLE);
                holder.itemVotingView.setText(item.score);
                holder.itemVotingPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoteHelper.vote(context, VoteHelper.PLUS, postId, item.id, VoteHelper.POST_COMMENT, new VoteHelper.OnVoteResultListener() {
                            @Override
                            public void onResult(String count) {
                                item.score = count;
                                holder.itemVotingView.setText(count);
                            }
                        });
                    }
                });
                holder.itemVotingMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VoteHelper.vote(context, VoteHelper.MINUS, postId, item.id, VoteHelper.POST_COMMENT, new VoteHelper.OnVoteResultListener() {
                            @Override
                            public void onResult(String count) {
                                item.score = count;
                                holder.itemVotingView.setText(count);
                            }
                        });
                    }
                });
            } else
                holder.itemVotingLayout.setVisibility(View.GONE);
            // The icon starts empty. A value of "add" means the comment is not a favorite yet, so
            // the icon stays empty; any other value shows it filled.
            holder.itemFavoriteView.setImageResource(R.drawable.favorite_empty);
            if (item.value != null)
                if (item.value.equals("add"))
                    holder.itemFavoriteView.setImageResource(R.drawable.favorite_empty);
                else
                    holder.itemFavoriteView.setImageResource(R.drawable.favorite);

            holder.itemUserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserShowActivity.newInstance(context, item.userUrl, item.userName, "Пользователи");
                }
            });
            holder.itemFavoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks three cases in order: a user who is not logged in gets a login
                    // prompt, a missing value or id asks for a page refresh, and only otherwise is
                    // the request sent.
                    if (!isLogined(item.url)) {
                        Utils.showLoginBar(context, "Только зарегистрированные пользователи могут добавлять комментарии в избранное", item.url);
                    } else if ((item.value == null) | (item.id == null)) {
                        Utils.showToastBar(context, "Данные устарели\nПожалуйста, обновите страницу");
                    } else {
                        new BasePostTask(context) {
                            @Override
                            protected JSONObject doInBackground(String[] params) {
                                data.put("tt", "3");
                                data.put("ti", item.id);
                                // The current value is sent as the action, so "add" adds the
                                // favorite and "remove" removes it.
                                data.put("action", item.value);
                                return super.doInBackground(params);
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);
                                try {
                                    // Success requires a non-null result whose "messages" field
                                    // equals "ok". On success, item.value flips between "add" and
                                    // "remove" and the icon changes to match. A missing field
                                    // throws JSONException and shows the same error toast.
                                    if (result != null && result.getString("messages").equals("ok")) {
                                        if (item.value.equals("add")) {
                                            item.value = "remove";
                                            holder.itemFavoriteView.setImageResource(R.drawable.favorite);
                                        } else {
                                            item.value = "add";
                                            holder.itemFavoriteView.setImageResource(R.drawable.favorite_empty);
                                        }
                                        // Notifies position + 1 with the item as payload, so the
                                        // row is redrawn from the updated value.
                                        notifyItemChanged(position + 1, item);
                                    } else
                                        Utils.showToastBar(context, "Ошибка добавления в избранное");
                                } catch (JSONException e) {
                                    Utils.showToastBar(context, "Ошибка добавления в избранное");
                                }
                            }
                        }.execute("/json/favorites/");
                    }
                }
            });
            // Loads the avatar with the avatar drawable used while loading, on failure and for an
            // empty URI, so a row never shows a previous row's picture.
            imageLoader.displayImage(item.avatar, holder.itemAvatar, getImageOptions(R.drawable.avatar), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay) {
                            FadeInBitmapDisplayer.animate(imageView, 500);
                            displayedImages.add(imageUri);
                        }
                    }
                }
            });
        } else {
            // Banned comments hide the header and reply areas, but their message is still rendered
            // below if present.
            holder.itemHeaderLayout.setVisibility(View.GONE);
            holder.itemReplyLayout.setVisibility(View.GONE);
        }

        // All display settings are applied before setPageItemList hands over the content, and the
        // adapter is registered for image, video and link taps.
        if (item.message != null) {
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
            holder.postPageView.setPageItemList(item.message);
        }

        // Tapping a row toggles its left indentation between its depth and zero.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullScreanPost(holder.itemView, item, false);
            }
        });
    }


    /**
     * Always shows a chooser. If no app can handle the URL, a long toast is shown instead.
     */
    private void startOtherApp(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(Intent.createChooser(i, "Выберите приложение"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "У вас нет подходящих приложений", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles or restores a row's left indentation. With item.padding 16 at density 2,
     * post_padding is 32px. When form is true, left padding is reset to 32. When form is false, a
     * row currently at 32 goes to 0 (full width), and a row at any other value goes back to 32.
     * Top and bottom padding always stay at half the base spacing.
     */
    private void showFullScreanPost(View view, PostCommentItem item, boolean form) {
        int paddingLeft = view.getPaddingLeft();
        int post_padding = dpToPx(item.padding);
        if (form) {
            view.setPadding(post_padding, padding / 2, 0, padding / 2);
        } else if (paddingLeft == post_padding) {
            view.setPadding(0, padding / 2, 0, padding / 2);
        } else {
            view.setPadding(post_padding, padding / 2, 0, padding / 2);
        }
    }


    /**
     * Caches in memory and on disk, and uses one drawable for loading, failure and empty URIs.
     * RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888.
     */
    private DisplayImageOptions getImageOptions(int ressId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(ressId)
                .showImageOnFail(ressId)
                .showImageForEmptyUri(ressId)
                .showStubImage(ressId)
                .resetViewBeforeLoading()
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    @Override
    public int getBasicItemCount() {
        // Counts only comment rows; the header is handled by the base class.
        return commentList.size();
    }

    @Override
    public int baseCount() {
        // Returns a fixed 10, however many comments are loaded.
        return 10;
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onImageClick(View v, String image) {
        ImageShowActivity.newInstance(context, image);
    }

    @Override
    public void onVideoClick(View v, String url, String id) {
        // Hands the video URL to whatever app handles ACTION_VIEW, without a chooser.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Looks up the row's views once per bind. editTextQuote keeps the form created by the first
     * quote, so later quotes on the same bound row are added to it.
     */
    public class ViewHolder extends BaseVoteHolder {
        private final UniversalPageView postPageView;
        private final TextView itemName;
        private final TextView itemDate;
        private final ImageView itemAvatar;
        private final ImageView itemFavoriteView;
        private final LinearLayout itemUserLayout;
        private final LinearLayout itemHeaderLayout;
        private final LinearLayout itemReplyLayout;
        private final LinearLayout itemInflateReplyLayout;
        private EditText editTextQuote;

        public ViewHolder(View view) {
            super(view);
            postPageView = (UniversalPageView) view.findViewById(R.id.commentMessageInflateLayout);
            itemName = (TextView) view.findViewById(R.id.commentUserNameView);
            itemDate = (TextView) view.findViewById(R.id.commentDateView);
            itemAvatar = (ImageView) view.findViewById(R.id.commentUserAvatarView);
            itemFavoriteView = (ImageView) view.findViewById(R.id.commentFavoriteImageView);
            itemUserLayout = (LinearLayout) view.findViewById(R.id.user_itemLinearLayout);
            itemHeaderLayout = (LinearLayout) view.findViewById(R.id.commentHeaderLayout);
            itemReplyLayout = (LinearLayout) view.findViewById(R.id.item_reply_layout);
            itemInflateReplyLayout = (LinearLayout) view.findViewById(R.id.item_inflate_layout);
        }
    }

    /**
     * Receives the parent comment id, which is "0" for a top-level comment, together with the
     * entered text.
     */
    public interface OnReplyClickListener {
        void onReplyClick(String parentId, String text);
    }
}
