/*
 * Defines a four-tab post screen. getTitles gives the tab labels, getRubricTag builds one tag per
 * tab from the base url, and getListFragment turns each tab's url into a PostPagerListFragment
 * that also receives base_url. newInstance stores the url and title and sets the init flag to true
 * in the arguments.
 */
package com.norvetro.geekhabr.fragments.habrahabr.flows;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.PostPagerListFragment;
import com.norvetro.geekhabr.fragments.tabs.MainTabsFragment;

import java.util.ArrayList;

public class FlowsTabs extends MainTabsFragment {
    /**
     * Must keep the same count and order as the list from getRubricTag, since both describe the
     * same tabs by index.
     */
    private String titles[]={  "Интересные",
                               "Все подряд",
                               "Лучшие",
                               "Песочница"};
    @Override
    public Fragment getListFragment(String title, String subTitle, String url, int position) {
        return PostPagerListFragment.newInstance(url,base_url,title,subTitle);
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    public static FlowsTabs newInstance(String url,String title) {
        FlowsTabs fragment = new FlowsTabs();
        Bundle bundle = new Bundle();
        bundle.putString("_url", url);
        bundle.putString("_title", title);
        bundle.putBoolean("init", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        // Suffixes are joined without an added separator; e.g. url "/flows/develop" gives
        // "/flows/develop", "/flows/develop/all", "/flows/develop/best" and
        // "/flows/develop/sandbox".
        ArrayList<String> list=new ArrayList<>();
        list.add(url);
        list.add(url+"/all");
        list.add(url+"/best");
        list.add(url+"/sandbox");
        return list;
    }
}
