/*
 * Lists saved posts from two sites, chosen in the spinner. The addresses are fixed in getStrings
 * rather than derived from the inherited url, and each selection builds a saved-post list for that
 * site.
 */
package com.norvetro.geekhabr.fragments.spinners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.SavePostListFragment;

/**
 * The type Tm save post spinner fragment.
 */
public class TmSavePostSpinnerFragment extends MainSpinnerFragment {

    public static TmSavePostSpinnerFragment newInstance(String url, String title, String subTitle) {
        TmSavePostSpinnerFragment fragment = new TmSavePostSpinnerFragment() ;

        Bundle args = new Bundle();
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        args.putString("_url", url);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public Fragment getItemFragment(int position) {
        String subTitle = listTitle.get( position );
        String url = listUrls.get( position );

        // The site address fills both of the first two arguments, and the site label becomes the
        // subtitle.
        return SavePostListFragment.newInstance(url,url, title, subTitle );
    }

    @Override
    public void getStrings() {
        // Index 0 and index 1 pair with the labels added below in the same order.
        listUrls.add("https://habrahabr.ru");
        listUrls.add("https://geektimes.ru");

        listTitle.add("Хабрахабр");
        listTitle.add("GeekTimes");
    }
}
