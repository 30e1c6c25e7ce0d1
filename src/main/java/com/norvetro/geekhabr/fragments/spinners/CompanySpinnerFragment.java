/*
 * Shows a company page as three spinner sections: profile, blog and subscribers, each mapped by
 * index to its own profile or list fragment. getStrings fills addresses and labels in matching
 * order. The base class builds the chosen section through getItemFragment when the toolbar spinner
 * reports a selection.
 */
package com.norvetro.geekhabr.fragments.spinners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.PostListFragment;
import com.norvetro.geekhabr.fragments.list.UserListFragment;
import com.norvetro.geekhabr.fragments.profile.ProfileTabFragment;

/**
 * The type Company spinner fragment.
 */
public class CompanySpinnerFragment extends MainSpinnerFragment {
    private String userName;

    public static CompanySpinnerFragment newInstance(String url, String title, String subTitle) {
        CompanySpinnerFragment fragment = new CompanySpinnerFragment() ;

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

        userName = getArguments().getString("_user_name");
    }

    @Override
    public Fragment getItemFragment(int position) {
        String subTitle = listTitle.get( position );
        String url = listUrls.get( position );

        // The lists hold only indexes 0 to 2, and the base class resets any stored position beyond
        // the last entry to 0. The blog at index 1 uses the bare company url.
        return position == 0 ? ProfileTabFragment.newInstance(url , title ) :
                position == 1 ? PostListFragment.newInstance(url,base_url, title, subTitle ) :
                position == 2 ? UserListFragment.newInstance(url, title, subTitle ) :
                null;
    }

    @Override
    public void getStrings() {
        listUrls.add(url + "profile/");
        listUrls.add(url);
        listUrls.add(url + "fans/");

        listTitle.add("Профиль");
        listTitle.add("Блог");
        listTitle.add("Подписчики");
    }
}
