/*
 * Offers a spinner of stream rubrics and opens a TopPostTabs fragment for the chosen one.
 * getStrings fills the inherited listUrls and listTitle from two parallel arrays, and
 * getItemFragment reads both at the same position, so entry order and count must match.
 */
package com.norvetro.geekhabr.fragments.geektime;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.habrahabr.TopPostTabs;
import com.norvetro.geekhabr.fragments.spinners.MainSpinnerFragment;

public class RubricsFragment extends MainSpinnerFragment {
    private String[] urls = {"/", "/posts/services/", "/posts/software/", "/posts/hardware/", "/posts/science/", "/posts/others/"};
    private String[] subTitles = {"Все потоки", "Компании и сервисы", "Программное обеспечение", "Железо и гаджеты", "Научно-популярное", "Разное"};

    public static RubricsFragment newInstance(String url, String title, String subTitle) {
        RubricsFragment f = new RubricsFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public Fragment getItemFragment(final int position) {
        String subTitle = listTitle.get(position);
        String url = listUrls.get(position);
        // The spinner position is forwarded so TopPostTabs can choose its second tab: position 0
        // (the "/" rubric) gets "top/", any other gets "best/"; init is always true here.
        return TopPostTabs.newInstance(this.url + url, title, subTitle, position, true);
    }

    @Override
    public void getStrings() {
        for (String url : urls) {
            listUrls.add(url);
        }
        for (String title: subTitles) {
            listTitle.add(title);
        }
    }
}
