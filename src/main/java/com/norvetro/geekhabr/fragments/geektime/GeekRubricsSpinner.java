/*
 * Drop-down of rubric sections: getStrings copies the five section URLs and subtitles into the
 * inherited listUrls and listTitle lists in matching order. getItemFragment then reads both lists
 * at the chosen position to build the content fragment. The first section opens GeekPostTabs, and
 * every other section opens HabrRubricsTabs.
 */
package com.norvetro.geekhabr.fragments.geektime;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.habrahabr.HabrRubricsTabs;
import com.norvetro.geekhabr.fragments.spinners.MainSpinnerFragment;

public class GeekRubricsSpinner extends MainSpinnerFragment {
    /**
     * Built from the static base, which is set before any instance field is initialized; the i-th
     * URL belongs to subTitles[i], so the two arrays must keep the same length and order.
     */
    private String[] urls = {base + "/posts/services/",
            base + "/posts/software/",
            base + "/posts/hardware/",
            base + "/posts/science/",
            base + "/posts/others/"
    };

    private String[] subTitles = {"Компании и сервисы",
            "Программное обеспечение",
            "Железо и гаджеты",
            "Научно-популярное",
            "Разное"
    };

    public static String base = "http://geektimes.ru";

    public static GeekRubricsSpinner newInstance(String title, String subTitle) {
        GeekRubricsSpinner fragment = new GeekRubricsSpinner();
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

        if (position == 0)
            return GeekPostTabs.newInstance(url, title, subTitle, position);

        return HabrRubricsTabs.newInstance(url, title, subTitle, true);
    }

    @Override
    public void getStrings() {
        for (int i = 0; i < urls.length; i++)
            listUrls.add(urls[i]);

        for (int i = 0; i < subTitles.length; i++)
            listTitle.add(subTitles[i]);
    }
}
