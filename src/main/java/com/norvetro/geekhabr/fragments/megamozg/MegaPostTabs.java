/*
 * Three fixed post-list tabs for one site section, independent of login: getTitles and
 * getRubricTag return lists of the same length, and every index opens a PostListFragment with
 * base_url.
 */
package com.norvetro.geekhabr.fragments.megamozg;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.PostListFragment;
import com.norvetro.geekhabr.fragments.tabs.MainTabsFragment;

import java.util.ArrayList;

public class MegaPostTabs extends MainTabsFragment {

    private String[] titles = {"Интересные", "Все подряд", "Лучшие"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; after recreation savedInstanceState is non-null and the
        // toolbar title is left untouched. The activity field must already be set once
        // super.onCreate returns.
        if (savedInstanceState == null) {
            activity.setToolbarTitle(title);
        }
    }

    @Override
    public Fragment getListFragment(String title, String subTitle, String url, int i) {
        return PostListFragment.newInstance(url, base_url, title, subTitle);
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    public static MegaPostTabs newInstance(String url, String title, String subTitle) {
        MegaPostTabs fragment = new MegaPostTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        ArrayList<String> list = new ArrayList<>();
        // Order matches titles: interesting/, all/, then top/ for the Лучшие tab.
        list.add(url + "interesting/");
        list.add(url + "all/");
        list.add(url + "top/");
        return list;
    }
}
