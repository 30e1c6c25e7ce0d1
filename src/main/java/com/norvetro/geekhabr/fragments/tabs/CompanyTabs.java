/*
 * Supplies the two company tabs to MainTabsFragment: getRubricTag derives one address per tab from
 * the inherited url, and getListFragment turns each address into a CompanyListFragment.
 */
package com.norvetro.geekhabr.fragments.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.CompanyListFragment;

import java.util.ArrayList;

public class CompanyTabs extends MainTabsFragment {

    private String[] titles = {"Все", "Новые"};

    @Override
    public Fragment getListFragment(String title, String sub_title, String url, int pos) {
        return CompanyListFragment.newInstance(url, title, sub_title);
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    /**
     * No "_position" is stored, so MainTabsFragment.onCreate reads 0 and falls back to the tab
     * last saved in prefs for this class.
     */
    public static CompanyTabs newInstance(String url, String title, String sub_title, boolean init) {
        CompanyTabs fragment = new CompanyTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_sub_title", sub_title);
        args.putString("_title", title);
        args.putBoolean("init", init);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        // The order must match titles: index 0 is url itself and index 1 is url plus "new/".
        ArrayList<String> list = new ArrayList<>();
        list.add(url);
        list.add(url + "new/");
        return list;
    }
}
