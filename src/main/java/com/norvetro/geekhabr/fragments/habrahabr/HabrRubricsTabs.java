/*
 * Shows three tabs for one rubric url: all posts, best posts and authors. getTitles and
 * getRubricTag list the three entries in the same order, and getListFragment picks a fragment type
 * by index. The init flag from newInstance is stored under "init" and is not read in this class.
 */
package com.norvetro.geekhabr.fragments.habrahabr;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.habrahabr.flows.HabrAllPostTabs;
import com.norvetro.geekhabr.fragments.list.UserPagerListFragment;
import com.norvetro.geekhabr.fragments.tabs.MainTabsFragment;

import java.util.ArrayList;

public class HabrRubricsTabs extends MainTabsFragment {
    private String[] titles = new String[]{"Все подряд", "Лучшее", "Авторы"};

    @Override
    public Fragment getListFragment(String title, String subTitle, String url, int index) {
        // Index 0 gives HabrAllPostTabs, index 1 gives HabrBestPostTabs with type 1 (weekly,
        // monthly and all-time pages), and any other index gives a UserPagerListFragment.
        return index == 0 ? HabrAllPostTabs.newInstance(url, title, subTitle) :
                index == 1 ? HabrBestPostTabs.newInstance(url, title, subTitle, 1) :
                        UserPagerListFragment.newInstance(url, title, subTitle);
    }

    @Override
    public String[] getTitles() {
        return titles;
    }

    public static HabrRubricsTabs newInstance(String url, String title, String subTitle, boolean init) {
        HabrRubricsTabs f = new HabrRubricsTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        args.putBoolean("init", init);
        f.setArguments(args);
        return f;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        ArrayList<String> urls = new ArrayList<>();

        // The base url stays as-is for the first tab, so with "U/" the tabs load "U/", "U/best/"
        // and "U/authors/".
        urls.add(url);
        urls.add(url + "best/");
        urls.add(url + "authors/");
        return urls;
    }
}
