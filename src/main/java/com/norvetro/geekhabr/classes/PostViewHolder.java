/*
 * Caches a post row's views: title, metadata, author, hubs, comments and favorites. Binding code
 * then reuses the same references each time the row is recycled, instead of searching the view
 * tree again.
 */
package com.norvetro.geekhabr.classes;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvetro.geekhabr.R;

public class PostViewHolder extends BaseVoteHolder{

    /**
     * All fields are final, so a holder stays tied to the item view it was built with.
     */
    public final View divider;
    public final FrameLayout linear;
    public final TextView itemTitle;
    public final TextView itemDate;
    public final TextView itemViews;
    public final TextView itemAuthor;
    public final TextView itemComments;
    public final TextView itemAuthorRating;
    public final LinearLayout itemHubs;
    public final TextView itemFlow;
    public final LinearLayout itemCommentLayout;
    public final LinearLayout itemAuthorLayout;
    public final LinearLayout itemFavoriteLayout;
    public final ImageView itemFavoriteView;
    public final TextView itemFavoriteCountsView;
    public final RelativeLayout itemSystemRelativeLayout;

    /**
     * Each lookup runs once here. A field is null if the layout has no view with that id, and the
     * casts throw ClassCastException if a view's type differs from the declared type.
     */
    public PostViewHolder(View v){
        super(v);

        divider = v.findViewById(R.id.item_divider);
        // The field type and the cast are FrameLayout, so the view with this id must be a
        // FrameLayout.
        linear = (FrameLayout) v.findViewById(R.id.hint_itemLinearLayout);
        itemTitle = (TextView) v.findViewById(R.id.itemTitleView);
        itemDate = (TextView) v.findViewById(R.id.itemDateView);
        itemViews = (TextView) v.findViewById(R.id.itemViewsView);
        itemAuthor = (TextView) v.findViewById(R.id.itemAuthorView);
        itemComments = (TextView) v.findViewById(R.id.itemCommentsView);
        itemAuthorRating = (TextView) v.findViewById(R.id.itemAuthorRatingView);
        itemHubs = (LinearLayout) v.findViewById(R.id.itemHubsView);
        itemFlow = (TextView) v.findViewById(R.id.itemFlowView);
        itemCommentLayout = (LinearLayout) v.findViewById(R.id.itemCommentLayout);
        itemAuthorLayout = (LinearLayout) v.findViewById(R.id.itemAuthorLayout);
        itemFavoriteLayout = (LinearLayout) v.findViewById(R.id.itemFavoriteLayout);
        itemFavoriteView = (ImageView) v.findViewById(R.id.itemFavoriteImageView);
        itemFavoriteCountsView = (TextView) v.findViewById(R.id.itemFavoriteCountsView);
        itemSystemRelativeLayout = (RelativeLayout) v.findViewById(R.id.itemSystemRelativeLayout);
    }
}
