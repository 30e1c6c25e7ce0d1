/*
 * Feeds a ListView-style list of title and text pairs, each stored as string resource ids in a
 * GeekHabr. The constructor fills seven fixed pairs and updateList can swap in another list.
 * getView inflates item_politic per row and resolves both ids there.
 */
package com.norvetro.geekhabr.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.geekhabr.norvetro.geekhabrcore.objects.GeekHabr;
import com.norvetro.geekhabr.R;

import java.util.ArrayList;
import java.util.List;

public class GeekHabrAdapter extends android.widget.BaseAdapter {

    private Context context;
    private List<GeekHabr> list;

    public GeekHabrAdapter(Context context) {
        this.context = context;

        list = new ArrayList<>();

        list.add(getItem(R.string.politic_title_1, R.string.politic_text_1));
        list.add(getItem(R.string.politic_title_2, R.string.politic_text_2));
        list.add(getItem(R.string.politic_title_3, R.string.politic_text_3));
        list.add(getItem(R.string.politic_title_4, R.string.politic_text_4));
        list.add(getItem(R.string.politic_title_5, R.string.politic_text_5));
        list.add(getItem(R.string.politic_title_6, R.string.politic_text_6));
        list.add(getItem(R.string.politic_title_7, R.string.politic_text_7));

    }

    /**
     * Both arguments are resource ids, not text. They are resolved only in getView.
     */
    private GeekHabr getItem(int title, int text) {
        GeekHabr item = new GeekHabr();
        item.text = text;
        item.title = title;
        return item;
    }

    public void updateList(List<GeekHabr> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null, and getItemId returns 0. getView reads list directly by position instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row is inflated against parent only for layout params (attach false), since the
        // ListView adds the returned view itself.
        View rowView = LayoutInflater.from(context).inflate(R.layout.item_politic, parent, false);

        ViewHolder holder = new ViewHolder(rowView);

        GeekHabr item = list.get(position);

        // title goes through setText(int), which resolves the resource itself, while text is
        // resolved to a String first.
        holder.textTitle.setText(item.title);
        holder.textText.setText(context.getResources().getString(item.text));
        return rowView;
    }

    /**
     * Reuses RecyclerView.ViewHolder only to hold the two looked-up TextViews for a single getView
     * call.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textText;
        public final TextView textTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            textText = (TextView) itemView.findViewById(R.id.item_text);
            textTitle = (TextView) itemView.findViewById(R.id.item_title);
        }
    }

}
