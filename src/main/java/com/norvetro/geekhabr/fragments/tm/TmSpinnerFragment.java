/*
 * Spinner entries for the combined Habrahabr/GeekTimes section: getStrings fills the inherited
 * listUrls and listTitle from two parallel arrays, and getItemFragment turns the chosen entry into
 * a TmTabsFragment whose type follows the entry index.
 */
package com.norvetro.geekhabr.fragments.tm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetro.geekhabr.fragments.spinners.MainSpinnerFragment;

public class TmSpinnerFragment extends MainSpinnerFragment {

    /**
     * All three entries hold the same path segment, so the entries differ only in their sub-title
     * and in the type picked in getItemFragment.
     */
    private String[] urls = {"habrahabr-geektimes", "habrahabr-geektimes", "habrahabr-geektimes"};
    private String[] subTitles = {"Общая", "Хабрахабр", "GeekTimes" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static TmSpinnerFragment newInstance(String base_url, String url, String title, String sub_title, int pos) {
        TmSpinnerFragment fragment = new TmSpinnerFragment();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_base_url", base_url);
        args.putString("_sub_title", sub_title);
        args.putString("_title", title);
        args.putInt("_position", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getItemFragment(int position) {
        // Relies on getStrings having filled both lists in the same order, so that one index picks
        // a matching title and path.
        String sub_title = listTitle.get(position);
        String url = listUrls.get(position);
        // Index 1 maps to type "habrahabr", 2 to "geektimes" and anything else to "all". The index
        // also becomes the TmTabsFragment start position, which MainTabsFragment resets to 0 when
        // it is past the last tab, so index 2 opens tab 0.
        return position==1 ?
                TmTabsFragment.newInstance(this.url + url, title, sub_title, "habrahabr",position, true)
                :
                position==2 ?
                TmTabsFragment.newInstance(this.url + url, title, sub_title, "geektimes",position, true)
                :
                TmTabsFragment.newInstance(this.url + url, title, sub_title, "all",position, true)
                ;
    }

    @Override
    public void getStrings() {
        for (String url : urls) {
            listUrls.add(url);
        }
        for (String title : subTitles) {
            listTitle.add(title);
        }
    }
}
