/*
 * Drop-down over four feed variants of one site: getStrings derives every URL from the url
 * argument and pairs it by index with a title. getItemFragment opens a PostListFragment for the
 * chosen pair.
 */
package com.norvetro.geekhabr.fragments.spinners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.PostListFragment;

public class MyFeedSpinnerFragment extends MainSpinnerFragment {
    public static MyFeedSpinnerFragment newInstance(String url, String title, String subTitle) {
        MyFeedSpinnerFragment fragment = new MyFeedSpinnerFragment();
        Bundle args = new Bundle();
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        args.putString("_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getItemFragment(int position) {
        String subTitle = listTitle.get(position);
        String url = listUrls.get(position);
        // The subtitle nests the chosen title under this fragment's own; for example, position 1
        // gives subTitle + " > По подписке" with url + "/feed/".
        return PostListFragment.newInstance(url, base_url, title, this.subTitle + " > " + subTitle);
    }

    @Override
    public void getStrings() {
        listUrls.add(url + "/feed/all/");
        listUrls.add(url + "/feed/");
        listUrls.add(url + "/feed/top/");
        listUrls.add(url + "/feed/interesting/");

        listTitle.add("Всё подряд");
        listTitle.add("По подписке");
        listTitle.add("Лучшие");
        listTitle.add("Интересное");
    }
}
