/*
 * Pages through posts read from the local database for a named list. onActivityCreated restores
 * the list name from the arguments or from saved state, reads the posts through
 * PostHelper.readPosts and hands them to initPager. Each page is an error page or a
 * NativePostFragment, chosen by the post's error flag.
 */
package com.norvetro.geekhabr.fragments.pagers;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.PostHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Post;
import com.norvetro.geekhabr.fragments.NativePostFragment;
import com.norvetro.geekhabr.fragments.PostErrorFragment;

import java.util.List;

public class PostPagerFragment extends MainPagerFragment {

    private String listName;
    private List<Post> mList;

    /**
     * The arguments use the same keys that MainPagerFragment.onActivityCreated reads.
     */
    public static PostPagerFragment newInstance(String listName, int position, String title, String subTitle) {
        PostPagerFragment fragment = new PostPagerFragment();
        Bundle args = new Bundle();
        args.putString("_list_name", listName);
        args.putString("_title", title);
        args.putString("_sub_title", subTitle);
        args.putInt("_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super must run first, so that title, subtitle and position are restored before initPager
        // uses position.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            listName = getArguments().getString("_list_name");
        } else {
            listName = savedInstanceState.getString("_list_name");
        }
        // The list is not saved; it is read from the database again on each creation, so the pages
        // reflect the table's current contents.
        mList = new PostHelper(new DbHelper(activity).getDataBase()).readPosts(listName);
        initPager(mList);
    }

    @Override
    public Fragment getFragment(int position) {
        Post item = mList.get(position);
        // The page shows the post's own title with the pager's subtitle, and base_url comes from
        // the base class.
        return item.error ? new PostErrorFragment() : NativePostFragment.newInstance(item.url, base_url, item.title, subTitle);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_list_name", listName);
    }

}
