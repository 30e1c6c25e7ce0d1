/*
 * Uses the same tab layout as the geektime post tabs: indexes 0 and 1 map to nested all/best tab
 * fragments, and any further index maps to a plain post list. A third subscription title appears
 * only after login for base_url. It differs in getRubricTag, which always starts with all/ and
 * adds the login-dependent feed entry for every position.
 */
package com.norvetro.geekhabr.fragments.habrahabr;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.fragments.habrahabr.flows.HabrAllPostTabs;
import com.norvetro.geekhabr.fragments.list.PostListFragment;
import com.norvetro.geekhabr.fragments.tabs.MainTabsFragment;

import java.util.ArrayList;

public class HabrTopPostTabs extends MainTabsFragment {

    private String[] titles = {"Все подряд", "Лучшие"};
    private String[] titles_login = {"Все подряд", "Лучшие", "По подписке"};

    @Override
    public Fragment getListFragment(String title, String subTitle, String url, int i) {
        if (i == 0) {
            return HabrAllPostTabs.newInstance(url, title, subTitle);
        } else if (i == 1) {
            return HabrBestPostTabs.newInstance(url, title, subTitle, 0);
        } else {
            return PostListFragment.newInstance(url, base_url, title, subTitle);
        }
    }

    @Override
    public String[] getTitles() {
        if (!App.getInstance().getPrefs().isLoginned(base_url)) {
            return titles;
        } else {
            return titles_login;
        }
    }

    public static HabrTopPostTabs newInstance(String url, String title, String subTitle, int position) {
        HabrTopPostTabs fragment = new HabrTopPostTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putInt("_position", position);
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ArrayList<String> getRubricTag() {
        ArrayList<String> list = new ArrayList<>();

        list.add(url + "all/");
        // A positive position picks best/, while 0 or any negative value picks top/; for example,
        // position 2 gives url+all/ then url+best/.
        if (position > 0) {
            list.add(url + "best/");
        } else {
            list.add(url + "top/");
        }

        // Appended after the two fixed entries whatever the position, so after login the list has
        // three entries and otherwise two.
        if (App.getInstance().getPrefs().isLoginned(base_url))
            list.add(url + "feed");

        return list;
    }
}
