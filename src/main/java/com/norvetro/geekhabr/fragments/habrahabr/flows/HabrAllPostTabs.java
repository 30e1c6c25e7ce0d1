/*
 * Shows one url's posts in five tabs, each a PostPagerListFragment for that url with a
 * rating-threshold path segment appended. The inner adapter builds all five fragments up front and
 * keeps them in a list, so getItem always returns the same instance for a position. Page changes
 * call onPageSelect or onPageUnselect on those instances through OnPageSelectedListener. A
 * selection requested before the view exists is remembered in the select flag and replayed at the
 * end of onActivityCreated.
 */
package com.norvetro.geekhabr.fragments.habrahabr.flows;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.OnPageSelectedListener;
import com.norvetro.geekhabr.fragments.BaseFragment;
import com.norvetro.geekhabr.fragments.list.PostPagerListFragment;

import java.util.ArrayList;
import java.util.List;

public class HabrAllPostTabs extends BaseFragment implements OnPageSelectedListener {
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Set by onPageSelect; lets a selection that arrives before the pager exists take effect once
     * onActivityCreated has attached the adapter.
     */
    private boolean select=false;
    /**
     * Label i names adapter fragment i, so both must keep the same order and the count of five.
     */
    private String titles[]=  {"Без порога",
                               "≥10",
                               "≥25",
                               "≥50",
                               "≥100"};
    private TabLayout tabLayout;
    public String title;

    public static HabrAllPostTabs newInstance(String url,String title,String subTitle) {
        HabrAllPostTabs fragment = new HabrAllPostTabs();
        Bundle bundle=new Bundle();
        bundle.putString("_url", url);
        bundle.putString("_sub_title", subTitle);
        bundle.putString("_title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("tr","onResume: "+this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_habr_all_post, container, false);
        tabLayout=(TabLayout)v.findViewById(R.id.all_tabs);
        mViewPager = (ViewPager) v.findViewById(R.id.all_pager);
        Log.e("tr", "onViewCreated: "+this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("tr","onActivityCreated start: "+this);

        // Must run before the adapter is created, because the PagerAdapter constructor passes
        // title into every list fragment.
        title=getArguments().getString("_title");
        mPagerAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the first page currently shown; whenever it differs from the current
                // item, that page gets onPageUnselect, which can repeat on many scroll frames in a
                // row.
                if (position != mViewPager.getCurrentItem())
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
        // Replays an onPageSelect that ran while mViewPager was still null and therefore did
        // nothing but set the flag.
        if(select){
            onPageSelect();
        }
        Log.e("tr","onActivityCreated end: "+this);
    }

    @Override
    public void onPageSelect() {
        select=true;
        selectPosition(0);
    }

    @Override
    public void onPageUnselect() {
    }

    /**
     * Without a pager nothing happens here. setCurrentItem can fire onPageSelected, which calls
     * back into this method, so the target page's onPageSelect may run twice.
     */
    private void selectPosition(int position){
        Log.e("tr","selectPosition: "+this);
        if(mViewPager!=null){
            mViewPager.setCurrentItem(position);
            // The cast requires the item at this position to implement OnPageSelectedListener,
            // otherwise a ClassCastException is thrown.
            OnPageSelectedListener listener=(OnPageSelectedListener)mPagerAdapter.getItem(position);
            listener.onPageSelect();

        }
    }
    private void unSelectPosition(int position){
        OnPageSelectedListener listener=(OnPageSelectedListener)mPagerAdapter.getItem(position);
        listener.onPageUnselect();
    }




    /**
     * Builds its five fragments once in the constructor from the outer url, base_url and title, so
     * those must be set before it is created; getCount follows the list size.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments=new ArrayList<>();
        public PagerAdapter(FragmentManager fm) {
            super(fm);
            fragments.add(PostPagerListFragment.newInstance(url, base_url, title, titles[0]));
            // With url "/flows/develop/" this yields "/flows/develop/top10/"; the suffix is
            // appended directly, so url needs a trailing slash to form a separate path segment.
            fragments.add(PostPagerListFragment.newInstance(url + "top10/", base_url, title, titles[1]));
            fragments.add(PostPagerListFragment.newInstance(url + "top25/", base_url, title, titles[2]));
            fragments.add(PostPagerListFragment.newInstance(url + "top50/", base_url, title, titles[3]));
            fragments.add(PostPagerListFragment.newInstance(url + "top100/", base_url, title, titles[4]));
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

}
