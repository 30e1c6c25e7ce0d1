/*
 * Sets up two tracker tabs, all and mine, and gives each tab a TrackerListFragment for its URL.
 */
package com.norvetro.geekhabr.fragments.tracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.tabs.MainTabsFragment;

import java.util.ArrayList;

public class TrackerTabsFragment extends MainTabsFragment {

    private String[] titles = new String[] {"Все", "Мои"};

    public static TrackerTabsFragment newInstance(String url, String title) {
        TrackerTabsFragment fragment = new TrackerTabsFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putBoolean("init", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        // Returns one URL per title in the same order: the base url for the first tab and url +
        // "my/" for the second.
        ArrayList<String> list = new ArrayList<>();
        list.add(url);
        list.add(url + "my/");
        return list;
    }

    @Override
    public Fragment getListFragment(String title, String sub_title, String url, int position) {
        // Builds a TrackerListFragment, not a TrackerSubscribeListFragment, from the given url and
        // titles. position is not used.
        return TrackerListFragment.newInstance(url, title, sub_title);
    }
}
