/*
 * Supplies a two-tab screen of a user's posts to MainTabsFragment: tab 0 loads from the inherited
 * url and tab 1 from url plus "drafts/", both as PostPagerListFragment lists.
 */
package com.norvetro.geekhabr.fragments.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.PostPagerListFragment;

import java.util.ArrayList;

public class UserPostsTabs extends MainTabsFragment {

    private String[] titles = {"На сайте", "Черновики"};

    @Override
    public Fragment getListFragment(String title, String sub_title, String url, int pos) {
        // Both tabs use the same fragment type, so pos is ignored and only the url from
        // getRubricTag differs.
        return PostPagerListFragment.newInstance(url, base_url, title, sub_title);
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    public static UserPostsTabs newInstance(String url, String title, String sub_title) {
        UserPostsTabs fragment = new UserPostsTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_title", title);
        args.putString("_sub_title", sub_title);
        // init is always true, so the start tab is selected once the pager is built.
        args.putBoolean("init", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        ArrayList<String> list = new ArrayList<>();
        list.add(url);
        list.add(url+"drafts/");
        return list;
    }
}
