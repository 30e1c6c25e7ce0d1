/*
 * Offers four time ranges as spinner entries, each opening a TmListFragment. getStrings appends
 * the feed URLs and labels to lists inherited from MainSpinnerFragment, and onActivityCreated
 * builds a parallel list of table names. getItemFragment reads the same index from all three
 * lists, so they must stay in the same order.
 */
package com.norvetro.geekhabr.fragments.spinners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.TmListFragment;

import java.util.ArrayList;
import java.util.List;

public class TmSpinnerFragment extends MainSpinnerFragment {

    /**
     * The table names, index-matched with listUrls and listTitle.
     */
    private List<String> tables;

    public static TmSpinnerFragment newInstance(String url, String title, String subTitle) {
        TmSpinnerFragment fragment = new TmSpinnerFragment();
        Bundle args = new Bundle();
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        args.putString("_url", url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt on every call. Indices 0 to 3 must line up with the entries added in getStrings.
        tables = new ArrayList<>();
        tables.add("daily");
        tables.add("weekly");
        tables.add("monthly");
        tables.add("alltime");
    }

    @Override
    public Fragment getItemFragment(int position) {
        // The local subTitle shadows the field. The field is the parent subtitle, and the range
        // label is appended to it after " > ".
        String subTitle = listTitle.get(position);
        String url = listUrls.get(position);
        String table = tables.get(position);
        // For example, position 1 gives url + "_weekly.json", the table "weekly" and a subtitle
        // ending in " > За неделю".
        return TmListFragment.newInstance(url, title, this.subTitle + " > " + subTitle, table);
    }

    @Override
    public void getStrings() {
        // Each URL is the base url plus a range suffix, added in the same order as the tables.
        listUrls.add(url + "_daily.json");
        listUrls.add(url + "_weekly.json");
        listUrls.add(url + "_monthly.json");
        listUrls.add(url + "_alltime.json");
        // The labels follow the same order as the URLs above.
        listTitle.add("За день");
        listTitle.add("За неделю");
        listTitle.add("За месяц");
        listTitle.add("За все время");
    }
}
