/*
 * Binds tracker entries to list rows and forwards taps to two listeners set by the owning screen.
 * Each row shows a comment count, the author, the title, an optional new-comment badge and a
 * selection checkbox. The owner supplies rows through changeData and reads them back through
 * getList, and both work on the same list object. A checkbox tap writes the new state into the
 * Tracker object and reports the item's checkbox name. Taps on the row, the author block and the
 * comment block report the item with a type code.
 */
package com.norvetro.geekhabr.fragments.tracker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Tracker;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.classes.BaseHolder;

import java.util.ArrayList;

public class TrackerAdapter extends BaseAdapter {
    /**
     * Holds the rows shown. changeData replaces this list by reference rather than copying it, so
     * getBasicItemCount reports 0 until data arrives.
     */
    private ArrayList<Tracker> postList = new ArrayList<>();

    /**
     * Both listeners are optional. Every callback below checks for null, so taps made before
     * registration do nothing.
     */
    private OnItemClickListener itemListener;
    private OnCheckedListener listener;

    public TrackerAdapter(final Context context, final String base_url) {
        super(context, base_url);
    }

    /**
     * 0 - show user
     * 1 - show post
     * 2 - комментарии
     */
    public interface OnItemClickListener {
        /**
         * The type follows the codes above: the row passes 1, the author block 0 and the comment
         * block 2.
         */
        void onClick(final Tracker item, final int type);
    }

    public interface OnCheckedListener {
        void onChecked(final String checkbox, final boolean checked);
    }

    /**
     * Looks up the row's child views each time it is constructed. A new holder is built on every
     * bind from the recycled BaseHolder's itemView.
     */
    public class ViewHolder extends BaseHolder {
        private final TextView itemCount;
        private final TextView itemAuthor;
        private final TextView itemTitle;
        private final TextView itemCountNew;
        private final CheckBox itemCheckBox;
        private final LinearLayout itemAuthorLayout;
        private final LinearLayout itemCommentLayout;

        public ViewHolder(final View view) {
            super(view);
            itemTitle = (TextView) view.findViewById(R.id.item_title);
            itemAuthor = (TextView) view.findViewById(R.id.item_author);
            itemCount = (TextView) view.findViewById(R.id.item_count);
            itemCountNew = (TextView) view.findViewById(R.id.item_count_new);
            itemCheckBox = (CheckBox) view.findViewById(R.id.item_check_box);
            itemAuthorLayout = (LinearLayout) view.findViewById(R.id.item_author_layout);
            itemCommentLayout = (LinearLayout) view.findViewById(R.id.item_comment_layout);
        }
    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.item_tracker, null);
        return new BaseHolder(v);
    }

    @Override
    public void onBindBasicItemView(final BaseHolder bholder, final int position) {
        final Tracker item = postList.get(position);
        final ViewHolder holder = new ViewHolder(bholder.itemView);
        holder.itemCount.setText(item.comment_count);
        holder.itemCount.setTypeface(faceRegular);
        holder.itemAuthor.setText(item.author);
        holder.itemAuthor.setTypeface(faceRegular);
        holder.itemTitle.setText(item.title);
        holder.itemTitle.setTypeface(faceMedium);
        // A null new-comment count hides the badge with GONE, so it takes no space. The VISIBLE
        // branch has to set visibility too, because a recycled row may have hidden the badge.
        if (item.comment_count_new != null) {
            holder.itemCountNew.setVisibility(View.VISIBLE);
            holder.itemCountNew.setText(item.comment_count_new);
            holder.itemCountNew.setTypeface(faceMedium);
        } else {
            holder.itemCountNew.setVisibility(View.GONE);
        }
        holder.itemCheckBox.setChecked(item.check);
        // The custom checkbox drawable is applied only for the white theme; other themes keep the
        // default button drawable.
        if (prefs.isWhiteTheme()) {
            holder.itemCheckBox.setButtonDrawable(R.drawable.checkbox_selector);
        }
        holder.itemCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A CheckBox toggles itself before its click listener runs, so this reads the
                // state after the tap.
                boolean isChecked = holder.itemCheckBox.isChecked();
                if (listener != null) {
                    listener.onChecked(item.checkbox, isChecked);
                }
                // Storing the state in the Tracker keeps it across rebinding, since each bind
                // restores the checkbox from item.check.
                item.check = isChecked;
                postList.set(position, item);
                // Asks the RecyclerView to rebind just this row instead of the whole list.
                notifyItemChanged(position, item);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (itemListener != null) {
                    itemListener.onClick(item, 1);
                }
            }
        });
        holder.itemAuthorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (itemListener != null) {
                    itemListener.onClick(item, 0);
                }
            }
        });
        holder.itemCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (itemListener != null) {
                    itemListener.onClick(item, 2);
                }
            }
        });
    }

    @Override
    public int getBasicItemCount() {
        return postList.size();
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void changeData(final ArrayList<Tracker> list) {
        this.postList = list;
        notifyDataSetChanged();
    }

    public ArrayList<Tracker> getList() {
        return postList;
    }

    @Override
    public int baseCount() {
        // Fixed value reported to BaseAdapter, independent of how many rows are loaded.
        return 20;
    }

    public void setOnItemClickListener(final OnItemClickListener onClickEvent) {
        this.itemListener = onClickEvent;
    }

    public void setOnCheckedListener(final OnCheckedListener listener) {
        this.listener = listener;
    }
}
