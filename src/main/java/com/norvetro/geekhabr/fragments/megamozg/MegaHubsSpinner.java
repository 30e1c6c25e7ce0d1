/*
 * Single-entry drop-down that opens the hub list: getStrings fills listUrls and listTitle with one
 * matching pair. getItemFragment appends the chosen entry to this fragment's own url argument
 * before creating a HubsListFragment.
 */
package com.norvetro.geekhabr.fragments.megamozg;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.HubsListFragment;
import com.norvetro.geekhabr.fragments.spinners.MainSpinnerFragment;

public class MegaHubsSpinner extends MainSpinnerFragment {
    private String[] urls = {
            ""
    };

    private String[] subTitles = {"Все хабы"};

    public static MegaHubsSpinner newInstance(String url, String title, String subTitle) {
        MegaHubsSpinner fragment = new MegaHubsSpinner();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getItemFragment(int position) {
        String subTitle = listTitle.get(position);
        String url = listUrls.get(position);
        // this.url is the url argument passed to newInstance, while the local url is the list
        // entry; without this. only the entry would be passed.
        return HubsListFragment.newInstance(this.url + url, title, subTitle);
    }

    @Override
    public void getStrings() {
        for (int i = 0; i < urls.length; i++)
            listUrls.add(urls[i]);

        for (int i = 0; i < subTitles.length; i++)
            listTitle.add(subTitles[i]);
    }
}
