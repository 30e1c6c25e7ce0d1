/*
 * Supplies the post-list tabs for one section: for each index it picks a list fragment, a title
 * array and a set of feed URLs built from the inherited url, base_url and position fields. A third
 * subscription title and feed URL are added only when the stored prefs report a login for
 * base_url. So the title count depends on login state, and for position 0 the URL count grows with
 * it.
 */
package com.norvetro.geekhabr.fragments.geektime;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.fragments.habrahabr.HabrBestPostTabs;
import com.norvetro.geekhabr.fragments.habrahabr.flows.HabrAllPostTabs;
import com.norvetro.geekhabr.fragments.list.PostListFragment;
import com.norvetro.geekhabr.fragments.tabs.MainTabsFragment;

import java.util.ArrayList;

public class GeekPostTabs extends MainTabsFragment {

    /**
     * Shown when there is no login for base_url; titles_login adds the subscription tab as a third
     * entry.
     */
    private String[] titles = {"Все подряд", "Лучшие"};
    private String[] titles_login = {"Все подряд", "Лучшие", "По подписке"};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Fragment getListFragment(String title, String subTitle, String url, int i) {
        // Indexes 0 and 1 get nested tab fragments built from the same arguments; any higher
        // index, such as the third tab seen only after login, gets a plain PostListFragment that
        // also takes base_url.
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

    public static GeekPostTabs newInstance(String url, String title, String subTitle, int position) {
        GeekPostTabs fragment = new GeekPostTabs();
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
        // Position 0 yields url followed by all/, top/ and, after login, feed/; any other position
        // yields only all/ and best/, with no login-dependent entry.
        if (position == 0) {
            list.add(url + "all/");
            list.add(url + "top/");
            if (App.getInstance().getPrefs().isLoginned(base_url))
                list.add(url + "feed/");
        } else {
            list.add(url + "all/");
            list.add(url + "best/");
        }
        return list;
    }

}
