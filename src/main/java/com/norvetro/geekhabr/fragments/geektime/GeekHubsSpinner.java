/*
 * Offers a spinner of hub categories and builds a HubsListFragment for the chosen entry.
 * getStrings copies two parallel arrays into the inherited listUrls and listTitle, and
 * getItemFragment reads both lists at the same index, so the arrays must stay equal in length and
 * order.
 */
package com.norvetro.geekhabr.fragments.geektime;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.HubsListFragment;
import com.norvetro.geekhabr.fragments.spinners.MainSpinnerFragment;

public class GeekHubsSpinner extends MainSpinnerFragment {
    /**
     * Suffixes appended to the base url; the empty first entry leaves the base url unchanged.
     */
    private String[] urls = {"", "services/", "software/", "hardware/", "science/", "others/"};
    private String[] subTitles = {"Все хабы", "Компании и сервисы", "Программное обеспечение", "Железо и гаджеты", "Научно-популярное", "Разное"};

    public static GeekHubsSpinner newInstance(String url, String title, String subTitle) {
        GeekHubsSpinner f = new GeekHubsSpinner();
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
        // For example, position 2 yields this.url + "software/" with the third subtitle, while
        // title passes through unchanged.
        return HubsListFragment.newInstance(this.url + url, title, subTitle);
    }

    @Override
    public void getStrings() {
        for (int i=0; i<urls.length; i++) {
            listUrls.add(urls[i]);
        }
        for (int i=0; i<subTitles.length; i++) {
            listTitle.add(subTitles[i]);
        }
    }
}
