/*
 * Shows search results for one query, split into publications, hubs, users and comments. All four
 * entries share the same address, so the spinner index alone picks which list fragment is built,
 * and each one receives the query.
 */
package com.norvetro.geekhabr.fragments.spinners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.CommentListFragment;
import com.norvetro.geekhabr.fragments.list.HubsListFragment;
import com.norvetro.geekhabr.fragments.list.PostListFragment;
import com.norvetro.geekhabr.fragments.list.UserListFragment;

/**
 * The type Search spinner fragment.
 */
public class SearchSpinnerFragment extends MainSpinnerFragment {

    private String query;

    /**
     * position is stored as "_position", so the base class opens that section directly. Passing -1
     * falls back to the last section saved for this title and subtitle.
     */
    public static SearchSpinnerFragment newInstance(String url, String title, String subTitle, String query, int position) {
        SearchSpinnerFragment fragment = new SearchSpinnerFragment() ;

        Bundle args = new Bundle();
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        args.putString("_url", url);
        args.putString("_query", query);
        args.putInt("_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read after the base setup returns. getItemFragment, where query is used, runs only later
        // from the spinner listener.
        query = getArguments().getString("_query");
    }

    @Override
    public Fragment getItemFragment(int position) {
        String subTitle = listTitle.get( position );
        String url = listUrls.get( position );

        // Any index from 3 up yields the comment search.
        return position == 0 ? PostListFragment.newInstanceSearch(url, base_url , title , subTitle, true, query) :
                position == 1 ? HubsListFragment.newInstanceSearch(url, title, subTitle, query) :
                position == 2 ? UserListFragment.newInstanceSearch(url, title,  subTitle, query) :
                CommentListFragment.newInstanceSearch(url, title, subTitle, query);
    }

    @Override
    public void getStrings() {
        listUrls.add(url);
        listUrls.add(url);
        listUrls.add(url);
        listUrls.add(url);

        listTitle.add("Публикации");
        listTitle.add("Хабы");
        listTitle.add("Пользователи");
        listTitle.add("Коментарии");
    }
}
