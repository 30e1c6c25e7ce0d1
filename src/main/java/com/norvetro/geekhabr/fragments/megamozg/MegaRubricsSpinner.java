/*
 * One-entry rubric drop-down for the base site: getStrings copies the single URL and subtitle into
 * listUrls and listTitle. getItemFragment opens GeekPostTabs for the chosen entry, passing the
 * position through.
 */
package com.norvetro.geekhabr.fragments.megamozg;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.geektime.GeekPostTabs;
import com.norvetro.geekhabr.fragments.spinners.MainSpinnerFragment;

public class MegaRubricsSpinner extends MainSpinnerFragment {
    private String[] urls = {
            base + "/"
    };

    private String[] subTitles = {"Публикации"};

    public static String base = "http://megamozg.ru";

    public static MegaRubricsSpinner newInstance(String title, String subTitle) {
        MegaRubricsSpinner fragment = new MegaRubricsSpinner();
        Bundle args = new Bundle();
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getItemFragment(int position) {
        String subTitle = listTitle.get(position);
        String url = listUrls.get(position);
        // Only position 0 exists, so GeekPostTabs gets position 0 and builds all/, top/ and, after
        // login, feed/ under base followed by a slash.
        return GeekPostTabs.newInstance(url, title, subTitle, position);
    }

    @Override
    public void getStrings() {
        for (int i = 0; i < urls.length; i++)
            listUrls.add(urls[i]);

        for (int i = 0; i < subTitles.length; i++)
            listTitle.add(subTitles[i]);
    }
}
