/*
 * Base class for fragments that page through a list of items in a ViewPager. onActivityCreated
 * restores the title, subtitle and start position from the arguments or from saved state.
 * Subclasses call super first, then load their list and pass it to initPager. The adapter asks the
 * abstract getFragment for each page. A page-change listener keeps position current, and
 * onSaveInstanceState stores it, so a recreated fragment reopens on the last viewed page. onResume
 * pushes the titles to the host activity's toolbar.
 */
package com.norvetro.geekhabr.fragments.pagers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.fragments.BaseFragment;

import java.util.List;

public abstract class MainPagerFragment extends BaseFragment {

    public String subTitle;
    public String title;
    /**
     * The page to show first. It is updated by onPageSelected and saved under "_position".
     */
    private int position;
    /**
     * Assigned in onCreateView, so it stays null until the view exists.
     */
    private ViewPager mPager;
    /**
     * The page count, copied from the list in initPager and returned by MyAdapter.getCount.
     */
    private int sice;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.post_pager, container, false);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            subTitle = getArguments().getString("_sub_title");
            title = getArguments().getString("_title");
            position = getArguments().getInt("_position", 0);
        } else {
            subTitle = savedInstanceState.getString("_sub_title");
            title = savedInstanceState.getString("_title");
            position = savedInstanceState.getInt("_position", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_sub_title", subTitle);
        outState.putString("_title", title);
        outState.putInt("_position", position);
    }

    /**
     * A null or empty list, or a call before onCreateView has set mPager, restarts the app through
     * Utils.restartApp instead of showing a pager.
     */
    public void initPager(List<? extends BaseObject> list) {
        if (list != null && list.size() > 0 && mPager != null) {
            // Set before the adapter is attached, because the adapter reports this value as its
            // count.
            sice = list.size();
            MyAdapter mAdapter = new MyAdapter(getChildFragmentManager());
            mPager.setAdapter(mAdapter);
            // Applied after the adapter is set. For example, a saved position of 3 on a 10-item
            // list reopens the fourth page.
            mPager.setCurrentItem(position);
            // Keeps the field in step with swipes, so onSaveInstanceState records the page
            // actually on screen.
            mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The parameter shadows the field, so the field is written through the outer
                    // instance.
                    MainPagerFragment.this.position = position;
                }
            });
        } else Utils.restartApp(activity);
    }

    /**
     * Builds the page at the given index of the list the subclass passed to initPager.
     */
    public abstract Fragment getFragment(int position);

    @Override
    public void onResume() {
        super.onResume();
        activity.setToolbarTitle(title);
        activity.setToolbarSubTitle(subTitle);
    }

    /**
     * Created with the child fragment manager, so the page fragments belong to this fragment.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return sice;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

    }
}
