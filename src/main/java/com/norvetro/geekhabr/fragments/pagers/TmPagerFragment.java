/*
 * Pages through TM feed items read from the local database. The saved "_list_name" value is used
 * as the table name, and the query also takes the "_type" extra from the host activity's Intent.
 * The list is passed to initPager, and each item becomes a NativePostFragment built from its URL
 * and title.
 */
package com.norvetro.geekhabr.fragments.pagers;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.TmHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.TmFeed;
import com.norvetro.geekhabr.fragments.NativePostFragment;

import java.util.List;

public class TmPagerFragment extends MainPagerFragment {

    private List<TmFeed> mList;
    private String tableName;

    /**
     * The arguments use the same keys that MainPagerFragment.onActivityCreated reads.
     */
    public static TmPagerFragment newInstance(String listName, int position, String title, String subTitle) {
        TmPagerFragment fragment = new TmPagerFragment();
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
        // super must run first, so that position is restored before initPager applies it.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            tableName = getArguments().getString("_list_name");
        } else {
            tableName = savedInstanceState.getString("_list_name");
        }
        // The type comes from the activity's Intent, not from the arguments or saved state. When
        // the activity was launched through the five-argument newInstance, the type is null.
        mList = new TmHelper(new DbHelper(activity).getDataBase()).getTmFeed(tableName, activity.getIntent().getStringExtra("_type"));
        initPager(mList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the table name is saved here. The Intent supplies the type again after recreation.
        outState.putString("_list_name", tableName);
    }

    @Override
    public Fragment getFragment(int position) {
        TmFeed item = mList.get(position);
        // Unlike PostPagerFragment, there is no error-page case, so every item opens as a post.
        return NativePostFragment.newInstance(item.getUrl(), "", item.getTitle(), subTitle);
    }
}
