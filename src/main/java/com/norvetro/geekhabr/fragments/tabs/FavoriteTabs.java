/*
 * Supplies a two-tab favourites screen to MainTabsFragment, where tab 0 lists posts and tab 1
 * lists comments, each loaded from an address derived from the inherited url.
 */
package com.norvetro.geekhabr.fragments.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.CommentPagerListFragment;
import com.norvetro.geekhabr.fragments.list.PostPagerListFragment;

import java.util.ArrayList;

public class FavoriteTabs extends MainTabsFragment {

    private String[] titles = {"Публикации", "Комментарии"};

    @Override
    public Fragment getListFragment(String title, String sub_title, String url, int pos) {
        // The fragment type is chosen by index alone: pos 0 gets a PostPagerListFragment, which
        // also receives base_url, and any other index gets a CommentPagerListFragment.
        return pos == 0 ? PostPagerListFragment.newInstance(url, base_url, title, sub_title) :
                CommentPagerListFragment.newInstance(url, title, sub_title);
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    public static FavoriteTabs newInstance(String url, String title) {
        FavoriteTabs fragment = new FavoriteTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        // init is always true here, so MainTabsFragment selects the starting tab as soon as its
        // pager is built.
        args.putBoolean("init", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        ArrayList<String> list = new ArrayList<>();
        list.add(url);
        list.add(url+"comments/");
        return list;
    }

}
