/*
 * Shows a user's profile sections in the toolbar spinner: profile, publications, comments,
 * favorites and followers. getStrings appends each section path to the user's url alongside its
 * label. getItemFragment maps the selected index to the matching fragment, using tabs for
 * publications when prefs.isMyProfile accepts the user's url.
 */
package com.norvetro.geekhabr.fragments.spinners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.CommentListFragment;
import com.norvetro.geekhabr.fragments.list.PostListFragment;
import com.norvetro.geekhabr.fragments.list.UserListFragment;
import com.norvetro.geekhabr.fragments.profile.ProfileTabFragment;
import com.norvetro.geekhabr.fragments.tabs.FavoriteTabs;
import com.norvetro.geekhabr.fragments.tabs.UserPostsTabs;

/**
 * The type User spinner fragment.
 */
public class UserSpinnerFragment extends MainSpinnerFragment {

    public static UserSpinnerFragment newInstance(String url, String title, String subTitle) {
        UserSpinnerFragment fragment = new UserSpinnerFragment() ;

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
        // This local title hides the inherited page title, so every section fragment gets the
        // section label instead, passed twice where both a title and a subtitle are taken. For
        // example, index 2 yields url + "comments/" with "Комментарии".
        String title = listTitle.get( position );
        String url = listUrls.get( position );

        // the current user's own publications get the tabbed view
        return position == 0 ? ProfileTabFragment.newInstance(url , title ) :
                position == 1 ? prefs.isMyProfile(this.url) ? UserPostsTabs.newInstance( url,  title, title ) : PostListFragment.newInstance(url,base_url, title, title ) :
                        position == 2 ? CommentListFragment.newInstance(url, title, title) :
                                position == 3 ? FavoriteTabs.newInstance( url, title ) :
                                        position == 4 ? UserListFragment.newInstance(url, title, title ) :
                                                null;
    }

    @Override
    public void getStrings() {
        listUrls.add(url);
        listUrls.add(url + "topics/");
        listUrls.add(url + "comments/");
        listUrls.add(url + "favorites/");
        listUrls.add(url + "subscription/followers/");

        listTitle.add("Профиль");
        listTitle.add("Публикации");
        listTitle.add("Комментарии");
        listTitle.add("Избранное");
        listTitle.add("Подписчики");
    }
}
