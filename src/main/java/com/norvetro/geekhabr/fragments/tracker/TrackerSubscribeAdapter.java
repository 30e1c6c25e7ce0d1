/*
 * Shows subscriber tracker entries as rows holding a date and a block of HTML text with clickable
 * links. Each bind rebuilds the text view inside the row's container. A tap on the row reports the
 * item to an optional listener. The owner supplies rows through changeData, which keeps the given
 * list by reference.
 */
package com.norvetro.geekhabr.fragments.tracker;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Tracker;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.adapters.BaseAdapter;
import com.norvetro.geekhabr.classes.BaseHolder;

import java.util.ArrayList;

public class TrackerSubscribeAdapter extends BaseAdapter {
    private ArrayList<Tracker> postList = new ArrayList<>();

    private OnItemClickListener itemListener;

    public TrackerSubscribeAdapter(final Context context, final String base_url) {
        super(context, base_url);
    }

    public interface OnItemClickListener {
        /**
         * The author flag says which part was meant; this adapter only ever passes true.
         */
        void onClick(final Tracker item, final boolean author);
    }


    public class ViewHolder extends BaseHolder {
        private final TextView itemDate;
        private final LinearLayout itemLayout;

        public ViewHolder(final View view) {
            super(view);
            itemDate = (TextView) view.findViewById(R.id.item_date);
            itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
        }
    }

    @Override
    public BaseHolder onCreateBasicItemViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.item_tracker_subscribe, null);
        return new BaseHolder(v);
    }

    @Override
    public void onBindBasicItemView(final BaseHolder bholder, final int position) {
        final Tracker item = postList.get(position);
        final ViewHolder holder = new ViewHolder(bholder.itemView);
        holder.itemDate.setText(item.date);
        holder.itemDate.setTypeface(faceRegular);
        // A recycled row still holds its previous text view, so it is removed before a fresh one
        // is added. Without this, each rebind would stack another view.
        holder.itemLayout.removeAllViews();
        holder.itemLayout.addView(getTextView(context, item.type));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (itemListener != null) {
                    itemListener.onClick(item, true);
                }
            }
        });
    }

    /**
     * Builds a text view from an HTML string. Html.fromHtml turns the markup into styled text, and
     * LinkMovementMethod makes its links respond to taps. Text is 16sp with line height 1.4 times
     * normal, colored from the title color setting.
     */
    public TextView getTextView(final Context context, final String txt) {
        final TextView textView = new TextView(context);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(txt));
        textView.setLinkTextColor(context.getResources().getColor(R.color.primary));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setAutoLinkMask(Linkify.ALL);
        textView.setLineSpacing(0, 1.4f);
        textView.setTextColor(prefs.getTitleColor());
        return textView;
    }

    @Override
    public int getBasicItemCount() {
        return postList.size();
    }

    public void changeData(final ArrayList<Tracker> list) {
        this.postList = list;
        notifyDataSetChanged();
    }

    public ArrayList<Tracker> getList() {
        return postList;
    }

    @Override
    public int baseCount() {
        // Fixed value reported to BaseAdapter, whatever the list size.
        return 20;
    }

    public void setOnItemClickListener(final OnItemClickListener onClickEvent) {
        this.itemListener = onClickEvent;
    }
}
