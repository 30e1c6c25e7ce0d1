/*
 * Supplies two tracker sections for a spinner, publications and subscribers, each with a URL under
 * the site url. getStrings fills the URL and title lists in matching order. getItemFragment builds
 * the screen for the chosen index: tabs for the first and a subscriber list for the second.
 */
package com.norvetro.geekhabr.fragments.tracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.spinners.MainSpinnerFragment;

public class TrackerSpinnerFragment extends MainSpinnerFragment {

    public static TrackerSpinnerFragment newInstance(final String url, final String title, final String subTitle) {
        final TrackerSpinnerFragment fragment = new TrackerSpinnerFragment();
        final Bundle args = new Bundle();
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        args.putString("_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getItemFragment(final int position) {
        final String title = listTitle.get(position);
        final String url = listUrls.get(position);
        // Any index beyond 1 yields null. Position 1 passes its title as both title and subtitle.
        return position == 0 ? TrackerTabsFragment.newInstance(url, title) :
                position == 1 ? TrackerSubscribeListFragment.newInstance(url, title, title) : null;
    }

    @Override
    public void getStrings() {
        listUrls.add(url + "/tracker/");
        listUrls.add(url + "/tracker/subscribers/");
        listTitle.add("Публикации");
        listTitle.add("Подписчики");
    }
}
