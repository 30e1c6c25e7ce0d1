/*
 * Shows two tabs of post lists for one url, "interesting/" and "all/". getTitles and getRubricTag
 * return their entries in matching order, and getListFragment builds a PostListFragment from
 * whatever url and subtitle it receives, ignoring the index.
 */
package com.norvetro.geekhabr.fragments.habrahabr;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.PostListFragment;
import com.norvetro.geekhabr.fragments.tabs.MainTabsFragment;

import java.util.ArrayList;

public class HabrFeedTabs extends MainTabsFragment {
    private String[] titles = new String[]{"Интересное", "Все подряд"};

    @Override
    public Fragment getListFragment(String title, String subTitle, String url, int index) {
        return PostListFragment.newInstance(url, base_url, title, subTitle);
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    public static HabrFeedTabs newInstance(String url, String title, String subTitle) {
        HabrFeedTabs f = new HabrFeedTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        ArrayList<String> urls = new ArrayList<>();

        // With url "U/", the tab urls are "U/interesting/" and then "U/all/", pairing with the
        // titles at indices 0 and 1.
        urls.add(url + "interesting/");
        urls.add(url + "all/");
        return urls;
    }
}
