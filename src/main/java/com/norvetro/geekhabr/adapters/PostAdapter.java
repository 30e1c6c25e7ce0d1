/*
 * Shows a feed of posts, picking a row layout for each post from a stored feed-style preference
 * and filling each row's text, image, counters and action buttons. The adapter holds the Post
 * list, which the host replaces or extends through changeData and addData. Every row notification
 * uses the list index plus one, and getActualListPosition maps an adapter position back to a list
 * index. Row buttons open the comment, edit, flow and user screens, send votes through VoteHelper,
 * and toggle favorites through FavoriteHelper, which reports back to onSuccess, onFailure or
 * onUpdate. Favorite and comment-count changes are saved to the local database before only the
 * changed row is redrawn.
 */
package com.norvetro.geekhabr.adapters;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CommentActivity;
import com.norvetro.geekhabr.activity.EditPostActivity;
import com.norvetro.geekhabr.activity.FlowsActivity;
import com.norvetro.geekhabr.activity.UserShowActivity;
import com.norvetro.geekhabr.classes.BaseHolder;
import com.norvetro.geekhabr.classes.FavoriteHelper;
import com.norvetro.geekhabr.classes.PostItemViewHolder;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.classes.VoteHelper;
import com.norvetro.geekhabr.fragments.list.BasePostListFragment;
import com.norvetro.geekhabr.fragments.list.PostListFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds posts to rows and also acts as the FavoriteHelper listener, so favorite results for any
 * row come back here with that row's list index.
 */
public class PostAdapter extends BaseAdapter implements FavoriteHelper.FavoriteListener {

    private BasePostListFragment fragment;
    /**
     * The list this adapter reads from. After changeData it is the caller's own list object, not a
     * copy.
     */
    private ArrayList<Post> postList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Holds the preference value plus 3, so it can be compared directly with the STYLE_ codes
     * below.
     */
    private int style;
    /**
     * These codes are also returned as view types by getItemViewType. No branch checks whether
     * style equals STYLE_IMAGE; that code is only produced for image rows when the feed style is
     * STYLE_IMAGE_TEXT.
     */
    private static final int STYLE_IMAGE_PLUS_TEXT = 4;
    private static final int STYLE_IMAGE_TEXT = 3;
    private static final int STYLE_TEXT = 5;
    private static final int STYLE_TITLES = 6;
    private static final int STYLE_IMAGE = 7;
    /**
     * One helper serves every row's favorite button, and its results come back to this adapter as
     * the listener.
     */
    private FavoriteHelper favoriteHelper;

    @Override
    public int baseCount() {
        return 10;
    }

    /**
     * The feed style is read only once here, so later preference changes take effect only after
     * updateStyle is called.
     */
    public PostAdapter(ActionBarActivity context, BasePostListFragment fragment, String url) {
        super(context, url);
        this.fragment = fragment;
        postList = new ArrayList<>();
        style = prefs.getFeedStyle();
        Log.e("tr", "style: " + style);

        // Moves the stored value onto the STYLE_ codes: a stored 0 becomes 3 (STYLE_IMAGE_TEXT), 1
        // becomes 4 (STYLE_IMAGE_PLUS_TEXT), 3 becomes 6 (STYLE_TITLES).
        style += 3;
        favoriteHelper = new FavoriteHelper();
    }

    /**
     * Re-reads the feed style with the same plus-3 shift as the constructor.
     */
    public void updateStyle() {
        style = prefs.getFeedStyle();
        Log.e("tr", "style: " + style);

        style += 3;
        // A full refresh makes every row ask getItemViewType again, so each row is rebuilt with
        // the new layout.
        notifyDataSetChanged();
    }

    /**
     * Any type other than TYPE_ITEM from the base class passes through unchanged. Post rows get a
     * code from the feed style and from what the post holds.
     */
    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        if (type == TYPE_ITEM) {
            // The adapter position includes rows that are not posts, so it is mapped back to a
            // list index before the list is read.
            Post item = postList.get(getActualListPosition(position));
            // With style 4, a post that has both an image and content gets 4. A post missing
            // either one fails here and drops to the final else, so it gets STYLE_TEXT (5).
            if (item.image != null && item.content != null && style == STYLE_IMAGE_PLUS_TEXT)
                type = STYLE_IMAGE_PLUS_TEXT;
            else if (style == STYLE_IMAGE_TEXT) {
                // With style 3, an image gives 7 and content alone gives 5. A post with neither
                // keeps the base TYPE_ITEM code.
                if (item.image != null)
                    type = STYLE_IMAGE;
                else if (item.content != null)
                    type = STYLE_TEXT;
            } else if (style == STYLE_TITLES) {
                type = STYLE_TITLES;
            } else {
                type = STYLE_TEXT;
            }
        }
        Log.e("tr", "type: " + type);

        return type;
    }

    /**
     * Any failure while inflating is logged and null is returned instead of a holder.
     */
    @Override
    public BaseHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        try {
            View view;
            PostItemViewHolder holder;
            if (viewType == STYLE_IMAGE_PLUS_TEXT) {
                view = LayoutInflater.from(context).inflate(R.layout.post_image_text_item, null);
                holder = new PostItemViewHolder(view);
            } else if (viewType == STYLE_IMAGE) {
                view = LayoutInflater.from(context).inflate(R.layout.post_image_item, null);
                holder = new PostItemViewHolder(view);
            } else if (viewType == STYLE_TITLES) {
                view = LayoutInflater.from(context).inflate(R.layout.post_titles_item, null);
                holder = new PostItemViewHolder(view);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.post_text_item, null);
                holder = new PostItemViewHolder(view);
            }
            return holder;
        } catch (Throwable e) {
            Log.e("tr", "e: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Here position is used directly as a list index. All four layouts share one holder class, so
     * views a layout lacks show up as null fields.
     */
    @Override
    public void onBindBasicItemView(BaseHolder bholder, final int position) {
        try {
            final PostItemViewHolder holder = (PostItemViewHolder) bholder;
            // A position equal to the list size has no post behind it, so nothing is bound for it.
            if (position != postList.size()) {
                final Post item = postList.get(position);
                // Not every layout has a card view, so the background colour is set only when one
                // exists.
                if (holder.cardView != null)
                    holder.cardView.setCardBackgroundColor(cardColor);

                // A post flagged as an error only hides the counters bar. None of the other fields
                // are bound for it.
                if (item.error) {
                    holder.itemSystemRelativeLayout.setVisibility(View.GONE);
                } else {
                    // Holders are reused, so each optional view is either filled and shown or
                    // hidden explicitly. Otherwise it would keep the state from the post that used
                    // this holder before.
                    if (item.edit_url != null && holder.itemEdit != null) {
                        holder.itemEdit.setColorFilter(context.getResources().getColor(R.color.accent));
                        holder.itemEdit.setVisibility(View.VISIBLE);
                        holder.itemEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // edit_url is joined to the base URL of this feed's site before
                                // the edit screen opens.
                                EditPostActivity.newInstance(context, item.title, prefs.getBaseUrlFromSite(url) + item.edit_url);
                            }
                        });
                    } else if (holder.itemEdit != null)
                        holder.itemEdit.setVisibility(View.GONE);

                    if (item.flow != null && holder.itemFlow != null) {
                        holder.itemFlow.setVisibility(View.VISIBLE);
                        holder.itemFlow.setText(item.flow);
                        holder.itemFlow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                FlowsActivity.newInstance(context, item.flow_url, "Потоки", item.flow);
                            }
                        });
                    } else if (holder.itemFlow != null)
                        holder.itemFlow.setVisibility(View.GONE);

                    // The empty placeholder is hidden only after a bitmap actually arrives. If
                    // loading fails, the placeholder stays in place.
                    if (item.image != null && holder.itemImage != null)
                        imageLoader.displayImage(
                                item.image, holder.itemImage.getImage(),
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        if (loadedImage != null) {
                                            holder.itemImage.getEmpty().setVisibility(View.GONE);
                                        }
                                    }
                                }
                        );

                    if (item.title != null && holder.itemTitle != null) {
                        holder.itemTitle.setText(item.title);
                        holder.itemTitle.setTypeface(faceMedium);
                        holder.itemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    }

                    if (item.company != null && holder.itemCompany != null) {
                        holder.itemCompany.setText(item.company);
                        holder.itemCompany.setTypeface(faceMedium);
                        holder.itemCompany.setVisibility(View.VISIBLE);
                    } else if (holder.itemCompany != null)
                        holder.itemCompany.setVisibility(View.GONE);

                    if (item.date != null && holder.itemDate != null) {
                        holder.itemDate.setTypeface(faceMedium);
                        holder.itemDate.setText(item.date);
                    }

                    if (item.content != null && holder.itemContent != null) {
                        // The content text size is read from preferences on every bind, so a size
                        // change shows on the next rebind.
                        holder.itemContent.setTextSize(prefs.getTextSizeFeed());
                        holder.itemContent.setText(item.content);
                        holder.itemContent.setTypeface(faceRegular);
                    }

                    // Unlike the optional views, the author views are used without a null check,
                    // so every layout is expected to contain them.
                    if (item.author != null) {
                        holder.itemAuthor.setVisibility(View.VISIBLE);
                        holder.itemAuthor.setTypeface(faceMedium);
                        holder.itemAuthor.setText(item.author);
                        if (item.author_rating != null) {
                            holder.itemAuthorRating.setVisibility(View.VISIBLE);
                            holder.itemAuthorRating.setTypeface(faceMedium);
                            holder.itemAuthorRating.setText(item.author_rating);
                        } else {
                            holder.itemAuthorRating.setVisibility(View.GONE);
                        }
                    } else {
                        holder.itemAuthor.setVisibility(View.GONE);
                        holder.itemAuthorRating.setVisibility(View.GONE);
                    }


                    // A missing comment count is shown as "0". The view and favorite counters
                    // below follow the same rule.
                    if (item.comment_count != null) {
                        holder.itemComments.setText(item.comment_count);
                    } else {
                        holder.itemComments.setText("0");
                    }

                    holder.itemCommentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // the row's place now: items may have been removed or restored above it since the bind
                            int position = getActualListPosition(holder.getAdapterPosition());
                            boolean update = false;
                            try {
                                // A "+" in the count marks new comments. For example, "12+3" is
                                // cut to "12" below, and update=true is passed to the comment
                                // screen.
                                if (item.comment_count != null && item.comment_count.contains("+")) {
                                    update = true;
                                }
                                if (update) {
                                    item.comment_count = item.comment_count.
                                            substring(0, item.comment_count.indexOf("+"));
                                    // The trimmed count goes both into the list and into the
                                    // database, so a rebind or reload no longer shows the marker.
                                    // The notification adds 1 to the list index.
                                    postList.set(position, item);
                                    PostHelper ph = new PostHelper(new DbHelper(context).getDataBase());
                                    ph.updateItem(item);
                                    notifyItemChanged(position + 1);
                                }
                                CommentActivity.newInstance(context, item.title, item.url, update);
                            } catch (Throwable e) {
                                Log.e("tr", "error: " + e.getMessage());
                                Toast.makeText(context, "error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    holder.itemComments.setTypeface(faceMedium);

                    if (item.view_count != null) {
                        holder.itemViews.setText(item.view_count);
                    } else {
                        holder.itemViews.setText("0");
                    }
                    holder.itemViews.setTypeface(faceMedium);

                    if (item.favorite_count != null) {
                        holder.itemFavoriteCountsView.setText(item.favorite_count);
                    } else {
                        holder.itemFavoriteCountsView.setText("0");
                    }
                    holder.itemFavoriteCountsView.setTypeface(faceMedium);

                    // Resets the icon first because the holder may still show the previous post's
                    // state. It stays empty when action is null.
                    holder.itemFavoriteView.setImageResource(R.drawable.favorite_empty);


                    if (item.voting_mark != null) {
                        holder.itemVotingLayout.setVisibility(View.VISIBLE);
                        holder.itemVotingView.setText(item.voting_mark);
                        holder.itemVotingPlus.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                VoteHelper.vote(context, VoteHelper.PLUS, null, item.post_id, VoteHelper.POST, new VoteHelper.OnVoteResultListener() {
                                    @Override public void onResult(String result) {
                                        holder.itemVotingView.setText(result);
                                    }
                                });
                            }
                        });
                        holder.itemVotingMinus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VoteHelper.vote(context, VoteHelper.MINUS, null, item.post_id, VoteHelper.POST, new VoteHelper.OnVoteResultListener() {
                                    @Override public void onResult(String result) {
                                        holder.itemVotingView.setText(result);
                                    }
                                });
                            }
                        });
                    } else {
                        holder.itemVotingLayout.setVisibility(View.GONE);
                    }

                    Log.e("tr", "view_count" + item.view_count);
                    Log.e("tr", "favorite_count" + item.favorite_count);
                    // The counters bar is shown only if at least one of the two counts is present.
                    if (item.view_count == null && item.favorite_count == null) {
                        holder.itemSystemRelativeLayout.setVisibility(View.GONE);
                    } else {
                        holder.itemSystemRelativeLayout.setVisibility(View.VISIBLE);
                    }

                    if (item.action != null) {
                        // An action of "add" means the post is not yet a favorite, so the empty
                        // icon is shown. Any other non-null action shows the filled icon. Both
                        // choices pick the light or dark variant to match the theme.
                        if (item.action.equals("add")) {
                            holder.itemFavoriteView.setImageResource(
                                    prefs.isWhiteTheme() ? R.drawable.favorite_empty : R.drawable
                                            .favorite_empty_dark);
                        } else {
                            holder.itemFavoriteView.setImageResource(
                                    prefs.isWhiteTheme() ?
                                            R.drawable.favorite :
                                            R.drawable.favorite_dark);
                        }
                    }

                    holder.itemFavoriteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The list index is worked out at tap time from the holder's current
                            // position, not taken from the bind.
                            favoriteHelper.addToFavorite(context, item, getActualListPosition(holder.getAdapterPosition()), PostAdapter.this);
                        }
                    });
                    holder.itemAuthorLayout.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            UserShowActivity.newInstance(context, item.author_url, item.author, "Пользователи");
                        }
                    });

                    // Both card listeners are set only when a click handler exists. A reused
                    // holder keeps any listeners it already had.
                    if (!item.error && mOnClickEvent != null) {
                        holder.cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnClickEvent.onClick(item);
                            }
                        });

                        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                mOnLongClickEvent.onLongClick(item);
                                return true;
                            }
                        });

                    }

                }
            }
        } catch (Throwable e) {
            // A failure anywhere in the bind is only logged, so the row can be left partly filled.
            Log.e("tr", "e" + e.getMessage());
            e.printStackTrace();
        }


    }


    @Override
    public int getBasicItemCount() {
        return postList.size();
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it show up here
     * as well.
     */
    public void changeData(ArrayList<Post> list) {
        postList = list;
        notifyDataSetChanged();
        Log.e("tr", "post adapter changeData");
    }

    /**
     * Appends to the current list and redraws every row instead of only the new ones.
     */
    public void addData(ArrayList<Post> list) {
        postList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes through it reach the adapter without a
     * notification.
     */
    public ArrayList<Post> getList() {
        return postList;
    }

    /**
     * position is a list index, so the removed row is reported at position + 1. restoreItem
     * inserts the same way.
     */
    public void removeItem(int position) {
        postList.remove(position);
        notifyItemRemoved(position + 1);
    }

    public void restoreItem(Post item, int position) {
        postList.add(position, item);
        notifyItemInserted(position + 1);
    }

    public interface OnClickEvent {
        public void onClick(Post item);
    }

    /**
     * Called with the tapped post when the card is clicked. It is set through setOnClickEvent.
     */
    public OnClickEvent mOnClickEvent;

    public void setOnClickEvent(OnClickEvent onClickEvent) {
        mOnClickEvent = onClickEvent;
    }


    public interface OnLongClickEvent {
        public void onLongClick(Post item);
    }

    public OnLongClickEvent mOnLongClickEvent;

    /**
     * Expects a "messages" value of "ok". For example, action "add" with favorite_count "5"
     * becomes action "remove" with count "6", and the reverse goes from "5" to "4".
     */
    @Override public void onSuccess(JSONObject jsonObject, Post item, int position) {
        try {
            String result = jsonObject.getString("messages");
            if (result != null && result.equals("ok")) {
                // A missing count is treated as 0, so a first add gives "1".
                int count = item.favorite_count != null ? Integer.parseInt(item.favorite_count) : 0;
                if (item.action.equals("add")) {
                    item.action = "remove";
                    item.favorite_count = String.valueOf(count + 1);
                } else {
                    item.action = "add";
                    item.favorite_count = String.valueOf(count - 1);
                }

                // The toggled post is saved to the database, written back into the list, and only
                // its row is redrawn at position + 1.
                PostHelper ph = new PostHelper(new DbHelper(context).getDataBase());
                ph.updateItem(item);
                postList.set(position, item);
                notifyItemChanged(position + 1);
            } else
                Utils.showToastBar(context, "Ошибка добавления в избранное");
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply without a "messages" key is reported the same way as a failed request.
            onFailure();
        }
    }

    @Override public void onFailure() {
        Utils.showToastBar(context, "Ошибка добавления в избранное");
    }

    /**
     * When the fragment is a PostListFragment, the whole page is reloaded. Otherwise only the post
     * at url is fetched again, put back into the list, and the favorite request is sent once more
     * with that fresh copy.
     */
    @Override public void onUpdate(final int position, String url) {
        if (fragment instanceof PostListFragment) {
            fragment.getPage(true);
        } else
            com.norvetro.geekhabr.classes.PostHelper.getPost(context, url, true, false,
                    new com.norvetro.geekhabr.classes.PostHelper.OnPostResultListener() {
                @Override public void onPreExecute() {
                    // Enables the swipe-refresh layout and shows progress while the single post
                    // loads. Both are turned off again on success and on failure.
                    fragment.srl.setEnabled(true);
                    fragment.setProgress(true);
                }

                @Override
                public void onPostExecute(ArrayList<Post> list) {
                    fragment.srl.setEnabled(false);
                    fragment.setProgress(false);
                    // An empty result leaves the list as it is and does not retry the favorite
                    // request.
                    if (list.size() != 0) {
                        Post post = list.get(0);
                        postList.set(position, post);
                        favoriteHelper.addToFavorite(context, post, position, PostAdapter.this);
                    }
                }

                @Override
                public void onPostFailure() {
                    fragment.srl.setEnabled(false);
                    fragment.setProgress(false);
                }
            });
    }


    /**
     * Sets the handler that receives the post when its card is long-pressed.
     */
    public void setOnLongClickEvent(OnLongClickEvent onClickEvent) {
        mOnLongClickEvent = onClickEvent;
    }
}
