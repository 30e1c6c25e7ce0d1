/*
 * Shows three paged lists of best posts for one url, with either daily/weekly/monthly periods or
 * weekly/monthly/all-time periods chosen by a type argument. onActivityCreated reads title and
 * type from the arguments, builds the adapter (whose constructor creates all page fragments up
 * front), and wires the tab strip and page listener. Selection flows downward: when a parent calls
 * onPageSelect, this fragment selects its first page and forwards onPageSelect to that page's
 * fragment, and later page changes forward it to the fragment at the new position.
 */
package com.norvetro.geekhabr.fragments.habrahabr;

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
import com.norvetro.geekhabr.fragments.list.PostPagerListFragment;

import java.util.ArrayList;
import java.util.List;

public class HabrBestPostTabs extends BaseFragment implements OnPageSelectedListener {
    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    public String title;
    private String[] titles = new String[]{"За сутки", "За неделю", "За месяц"};
    private String[] titlesHub = new String[]{"За неделю", "За месяц", "За все время"};
    /**
     * Remembers that onPageSelect arrived, so onActivityCreated can repeat the selection once the
     * pager has an adapter.
     */
    private boolean select;
    /**
     * 0 selects the titles periods; any other value selects the hub periods in the adapter.
     */
    private int type;

    public static HabrBestPostTabs newInstance(String url, String title, String subTitle, int type) {
        HabrBestPostTabs f = new HabrBestPostTabs();
        Bundle args = new Bundle();
        args.putString("_url", url);
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        args.putInt("_type", type);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_habr_best_post, container, false);

        mViewPager = (ViewPager) v.findViewById(R.id.best_pager);
        tabLayout = (TabLayout) v.findViewById(R.id.best_tabs);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title = getArguments().getString("_title");
        // Both fields must be set before new PagerAdapter, because the inner adapter reads type
        // and title in its constructor.
        type = getArguments().getInt("_type");

        mPagerAdapter = new PagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Fires on every scroll step with the leftmost visible page, so that page's
                // fragment receives onPageUnselect repeatedly while the user drags; onPageSelected
                // then selects the page that settles.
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

        // If onPageSelect came before onCreateView, selectPosition skipped its work because
        // mViewPager was still null; this replays it now that the adapter is set.
        if (select) onPageSelect();
    }


    @Override
    public void onPageUnselect() {
        // Deselection is not passed on to the child pages.
        return;
    }

    @Override
    public void onPageSelect() {
        select = true;
        selectPosition(0);
    }

    private void selectPosition(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
            // The cast requires every page fragment to implement OnPageSelectedListener, or it
            // throws ClassCastException; getItem returns the instance held in the adapter's list.
            OnPageSelectedListener onListener = (OnPageSelectedListener) mPagerAdapter.getItem(position);
            onListener.onPageSelect();
        }
    }

    private void unSelectPosition(int position) {
        OnPageSelectedListener onListener = (OnPageSelectedListener) mPagerAdapter.getItem(position);
        onListener.onPageUnselect();
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds all three page fragments for the adapter's lifetime; getItem and getCount read
         * from it, so the count is always three.
         */
        private List<Fragment> fragments = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            // Example: with url "U/" and type 0 the pages load "U/", "U/weekly/" and "U/monthly/";
            // with any other type they load "U/", "U/monthly/" and "U/alltime/". The inherited
            // base_url is passed to every page.
            if (type == 0) {
                fragments.add(PostPagerListFragment.newInstance(url, base_url, title, titles[0]));
                fragments.add(PostPagerListFragment.newInstance(url + "weekly/", base_url, title, titles[1]));
                fragments.add(PostPagerListFragment.newInstance(url + "monthly/", base_url, title, titles[2]));
            } else {
                fragments.add(PostPagerListFragment.newInstance(url, base_url, title, titlesHub[0]));
                fragments.add(PostPagerListFragment.newInstance(url + "monthly/", base_url, title, titlesHub[1]));
                fragments.add(PostPagerListFragment.newInstance(url + "alltime/", base_url, title, titlesHub[2]));
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels use titlesHub only when type is exactly 1.
            return type == 1 ? titlesHub[position] :  titles[position];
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
