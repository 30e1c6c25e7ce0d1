/*
 * Shows two tabs for one stream url: all posts and best posts. getListFragment builds
 * HabrAllPostTabs for index 0 and a HabrBestPostTabs for any other index, while getRubricTag picks
 * the second tab's url from the inherited position. newInstance stores position under "_position",
 * and RubricsFragment passes its spinner position there.
 */
package com.norvetro.geekhabr.fragments.habrahabr;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetro.geekhabr.fragments.habrahabr.flows.HabrAllPostTabs;
import com.norvetro.geekhabr.fragments.tabs.MainTabsFragment;

import java.util.ArrayList;

public class TopPostTabs extends MainTabsFragment {
    private String[] titles = new String[]{"Все подряд", "Лучшие"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public Fragment getListFragment(String title, String subTitle, String url, int index) {
        // Type 0 makes HabrBestPostTabs use its daily, weekly and monthly pages.
        return index == 0 ? HabrAllPostTabs.newInstance(url, title, subTitle) : HabrBestPostTabs.newInstance(url, title, subTitle, 0);
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    public static TopPostTabs newInstance(String url, String title, String subTitle, int position, boolean init) {
        TopPostTabs f = new TopPostTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putInt("_position", position);
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        args.putBoolean("init", init);
        f.setArguments(args);
        return f;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        ArrayList<String> urls = new ArrayList<>();

        urls.add(url + "all/");
        // Example: url "U/" with position 0 gives "U/all/" and "U/top/"; any other position gives
        // "U/all/" and "U/best/".
        if (position == 0) urls.add(url + "top/");
        else urls.add(url + "best/");
        return urls;
    }
}
