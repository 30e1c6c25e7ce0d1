/*
 * Shows four TmListFragment pages, one per period, in its own TabLayout, and is itself a page that
 * a parent pager can select through OnPageSelectedListener. The arguments give the title and type,
 * while url, inherited from BaseFragment, is the prefix to which each page appends its period file
 * name. When the parent selects this page, onPageSelect jumps to the first period and forwards the
 * selection to that page's fragment. Swipes inside the pager forward select and unselect calls the
 * same way.
 */
package com.norvetro.geekhabr.fragments.tm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.OnPageSelectedListener;
import com.norvetro.geekhabr.fragments.BaseFragment;
import com.norvetro.geekhabr.fragments.list.TmListFragment;

import java.util.ArrayList;
import java.util.List;

public class TmBestPostTabs extends BaseFragment implements OnPageSelectedListener {

    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Set by onPageSelect; lets onActivityCreated replay a selection that came before the pager
     * was set up.
     */
    private boolean select;
    private String[] titles = {"За сутки", "За неделю", "За месяц", "За все время"};
    private TabLayout tabLayout;
    public String title;
    public String type;

    public static TmBestPostTabs newInstance(String url, String title, String sub_title, String type) {
        TmBestPostTabs fragment = new TmBestPostTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_sub_title", sub_title);
        args.putString("_title", title);
        args.putString("_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tm_besr_posts, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.tm_pager);
        // The TabLayout comes from this fragment's own layout rather than the activity, so it is
        // neither shown nor hidden here.
        tabLayout = (TabLayout) v.findViewById(R.id.tm_tabs);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title and type are read here, before the adapter is built, because the adapter
        // constructor passes them to every page.
        title = getArguments().getString("_title");
        type = getArguments().getString("_type");

        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                unSelectPosition(position);
            }

            @Override
            public void onPageSelected(int position) {
                selectPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Replays a selection that arrived before the pager had an adapter; without this the first
        // period page is never told it is visible.
        if (select)
            onPageSelect();
    }


    public class PagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public PagerAdapter(FragmentManager fm) {
            super(fm);

            fragments = new ArrayList<>();

            // Each page gets url plus a period file name, the period key and type; its sub-title
            // joins the title and the tab label, e.g. title "T" gives "T > " followed by
            // titles[0]. With a url ending in "_top" from TmTabsFragment, the first address ends
            // in "_top_daily.json".
            fragments.add(TmListFragment.newInstance(url+"_daily.json", title, title + " > " +titles[0], "daily", type));
            fragments.add(TmListFragment.newInstance(url+"_weekly.json", title, title + " > " +titles[1], "weekly", type) );
            fragments.add(TmListFragment.newInstance(url+"_monthly.json", title, title + " > " +titles[2], "monthly", type) );
            fragments.add(TmListFragment.newInstance(url+"_alltime.json", title, title + " > " +titles[3], "alltime", type) );
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }


    }

    /**
     * Leaving this page forwards nothing to its period pages.
     */
    @Override
    public void onPageUnselect() {

    }

    @Override
    public void onPageSelect() {
        select = true;
        // Always returns to the first period, whichever tab was showing before.
        selectPosition(0);
    }

    private void selectPosition(int position){
        if (mViewPager!=null) {
            mViewPager.setCurrentItem(position);
            OnPageSelectedListener listener = (OnPageSelectedListener) mPagerAdapter
                    .getItem(position);
            listener.onPageSelect();
        }
    }

    private void unSelectPosition(int position){
        OnPageSelectedListener listener = (OnPageSelectedListener)mPagerAdapter
                .getItem(position);
        listener.onPageUnselect();
    }

}
