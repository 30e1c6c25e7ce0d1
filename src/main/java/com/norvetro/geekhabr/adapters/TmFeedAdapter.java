/*
 * Shows a list of TmFeed posts as cards, with the footer turned off. Each bind wraps the row view
 * in a ViewHolder, writes the title, date and four counters, and picks the site image from the
 * item's type string. It also wires the comment area to open CommentActivity. Row click and
 * long-click callbacks come from the setters, and a row only gets them if they were set before it
 * was bound.
 */
package com.norvetro.geekhabr.adapters;

import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.TmFeed;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.CommentActivity;
import com.norvetro.geekhabr.classes.BaseHolder;

import java.util.ArrayList;
import java.util.List;

public class TmFeedAdapter extends BaseAdapter {

    /**
     * Replaced, not copied, by changeData, which then redraws every row.
     */
    private List<TmFeed> feedList = new ArrayList<>();

    public void changeData(List<TmFeed> list) {
        this.feedList = list;
        notifyDataSetChanged();
    }

    public interface OnClickEvent {
        void onClick(TmFeed item, int position);
    }

    public interface OnLongClickEvent {
        void onLongClick(TmFeed item);
    }

    public OnLongClickEvent mOnLongClickEvent;

    private OnClickEvent mOnClickEvent;

    public TmFeedAdapter(ActionBarActivity context, String url) {
        super(context, url);
        // Turns off the base adapter's footer for this list.
        setUseFooter(false);
    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent and wrapped in a plain BaseHolder. The view lookups happen at
        // bind time instead.
        View v = LayoutInflater.from(context).inflate(R.layout.tmfeed_item, null);
        return new BaseHolder(v);
    }

    @Override
    public void onBindBasicItemView(BaseHolder bholder, final int position) {
        final TmFeed item = feedList.get(position);
        // A new ViewHolder is built on every bind, repeating the findViewById lookups against the
        // recycled row view.
        ViewHolder holder = new ViewHolder(bholder.itemView);

        // cardColor, faceMedium and faceRegular are inherited from the base adapter.
        holder.cardView.setCardBackgroundColor(cardColor);

        // A null title or date leaves that view's text and typeface as they were.
        if (item.getTitle() != null) {
            holder.itemTitle.setText(item.getTitle());
            holder.itemTitle.setTypeface(faceMedium);
        }

        if (item.getTime_published() != null) {
            holder.itemDate.setText(item.getTime_published());
            holder.itemDate.setTypeface(faceRegular);
        }

        // Concatenating with an empty string passes text to setText, so the counter is shown as a
        // number rather than taken as a resource id.
        holder.itemViews.setText("" + item.getReading_count());
        holder.itemViews.setTypeface(faceMedium);

        holder.itemRating.setText("" + item.getRating_count());
        holder.itemRating.setTypeface(faceMedium);

        holder.itemFavorite.setText("" + item.getFavorites_count());
        holder.itemFavorite.setTypeface(faceMedium);

        holder.itemComments.setText("" + item.getComments_count());
        holder.itemComments.setTypeface(faceMedium);

        // The comment area opens CommentActivity with the post's title and URL and false as its
        // last argument.
        holder.itemCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentActivity.newInstance(context, item.getTitle(), item.getUrl(), false);
            }
        });

        // Only the exact strings "habrahabr" and "geektimes" set the site image. Any other value
        // leaves the image as it was, and a null type throws from the string switch.
        switch (item.getType()) {
            case "habrahabr":
                holder.itemImage.setImageResource(R.drawable.habrahabr);
                break;
            case "geektimes":
                holder.itemImage.setImageResource(R.drawable.geektimes);
                break;
        }

        // Listeners are attached only when a callback exists at bind time. A setter called later
        // affects only rows bound after that call.
        if (mOnLongClickEvent != null) {
            bholder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnLongClickEvent.onLongClick(item);
                    return true;
                }
            });
        }

        if (mOnClickEvent != null) {
            bholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the list index captured at bind time along with the item.
                    mOnClickEvent.onClick(item, position);
                }
            });
        }

    }

    @Override
    public int getBasicItemCount() {
        return feedList.size();
    }

    @Override
    public int baseCount() {
        return 0;
    }

    public class ViewHolder extends BaseHolder {

        private final TextView itemTitle;
        private final TextView itemDate;
        private final TextView itemViews;
        private final TextView itemRating;
        private final TextView itemFavorite;
        private final TextView itemComments;
        private final ImageView itemImage;
        private final LinearLayout itemRatingLayout;
        private final LinearLayout itemCommentLayout;

        public ViewHolder(View view) {
            super(view);
            itemTitle = (TextView) view.findViewById(R.id.feedTitleView);
            itemDate = (TextView) view.findViewById(R.id.feedDateView);
            itemViews = (TextView) view.findViewById(R.id.feedViewsView);
            itemRating = (TextView) view.findViewById(R.id.feedRatingView);
            itemFavorite = (TextView) view.findViewById(R.id.feedFavoriteView);
            itemComments = (TextView) view.findViewById(R.id.feedCommentsView);
            itemImage = (ImageView) view.findViewById(R.id.feedSiteView);
            itemRatingLayout = (LinearLayout) view.findViewById(R.id.feedRatingLayout);
            itemCommentLayout = (LinearLayout) view.findViewById(R.id.item_comment_layout);
        }
    }

    /**
     * Setters for the row callbacks. Call them before the rows are bound.
     */
    public void setOnClickEvent(OnClickEvent onClickEvent) {
        mOnClickEvent = onClickEvent;
    }

    public void setOnLongClickEvent(OnLongClickEvent onClickEvent) {
        mOnLongClickEvent = onClickEvent;
    }

}
