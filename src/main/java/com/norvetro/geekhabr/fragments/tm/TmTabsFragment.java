/*
 * Two-tab screen of the combined section built on MainTabsFragment: tab 0 nests a TmBestPostTabs
 * pager of the best posts by period, and tab 1 is a single TmListFragment of all posts. The type
 * argument is carried down to every list.
 */
package com.norvetro.geekhabr.fragments.tm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetro.geekhabr.fragments.list.TmListFragment;
import com.norvetro.geekhabr.fragments.tabs.MainTabsFragment;

import java.util.ArrayList;

public class TmTabsFragment extends MainTabsFragment {

    private String[] titles = {"Лучшие", "Все подряд"};
    private String type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate; getListFragment only runs when MainTabsFragment builds its
        // adapter in onActivityCreated, so type is already set by then.
        type = getArguments().getString("_type");
    }

    @Override
    public Fragment getListFragment(String title, String sub_title, String url, int pos) {
        // TmBestPostTabs implements OnPageSelectedListener, which MainTabsFragment.selectPosition
        // requires of each tab fragment.
        return pos == 0 ? TmBestPostTabs.newInstance(url, title, sub_title, type)
                :
                TmListFragment.newInstance(url, title, sub_title, "all_alltime", type)
                ;
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    public static TmTabsFragment newInstance(String url, String title, String sub_title, String type, int position, boolean init) {
        TmTabsFragment fragment = new TmTabsFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putInt("_position", position);
        args.putString("_sub_title", sub_title);
        args.putString("_title", title);
        args.putString("_type", type);
        args.putBoolean("init", init);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        ArrayList<String> list = new ArrayList<>();
        // Tab 0's address is a prefix, not a file: TmBestPostTabs appends "_daily.json" and the
        // other period names to it.
        list.add(url + "_top");
        list.add(url + "_all_alltime.json");
        return list;
    }
}
