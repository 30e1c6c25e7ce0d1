/*
 * Shows search results in four tabs (posts, hubs and companies, users, comments), each a list
 * fragment built with the same url, title and query. The tab shown first comes from the type
 * argument. Selection is passed to the page fragments through OnPageSelectedListener: the selected
 * page gets onPageSelect, and a scrolled page that is not the current item gets onPageUnselect.
 * The select flag remembers a selection that came before the pager existed, so that it can be
 * replayed once the pager is set up.
 */
package com.norvetro.geekhabr.fragments;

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
import com.norvetro.geekhabr.fragments.list.CommentPagerListFragment;
import com.norvetro.geekhabr.fragments.list.HubsPagerListFragment;
import com.norvetro.geekhabr.fragments.list.PostPagerListFragment;
import com.norvetro.geekhabr.fragments.list.UserPagerListFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchTabsFragment extends BaseFragment implements OnPageSelectedListener {
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private PagerAdapter mPagerAdapter;
    public String title;
    /**
     * Tab titles in adapter order; getPageTitle and the page fragments both use the same index.
     */
    private String[] titles = new String[]{"Посты", "Хабы и компании", "Пользователи", "Комментарии"};
    private String query;
    /**
     * Index of the tab to open first, in the same order as titles.
     */
    private int type;
    /**
     * Set by onPageSelect; lets onActivityCreated replay a selection that arrived while mViewPager
     * was still null.
     */
    private boolean select;

    public static SearchTabsFragment newInstance(String _url, String _title, int type, String query) {
        SearchTabsFragment fragment = new SearchTabsFragment();
        Bundle b = new Bundle();
        b.putString("_title", _title);
        b.putString("_url", _url);
        b.putString("_query", query);
        b.putInt("_type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_habr_best_post, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.best_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.best_tabs);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            title = getArguments().getString("_title");
            type = getArguments().getInt("_type");
            query = getArguments().getString("_query");

            // The adapter is built after title and query are read, because its constructor passes
            // both to every page fragment.
            mPagerAdapter = new PagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
            tabLayout.setupWithViewPager(mViewPager);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Called repeatedly during a swipe; whenever the reported position is not the
                    // current item, that page's fragment gets onPageUnselect.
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

            // Opens the tab chosen by type. An exception anywhere in this setup is only printed,
            // and the select replay below still runs.
            mViewPager.setCurrentItem(type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Replays an onPageSelect that arrived before the views existed, when selectPosition did
        // nothing because mViewPager was null.
        if (select)
            onPageSelect();
    }

    @Override
    public void onPageUnselect() {

    }

    @Override
    public void onPageSelect() {
        select = true;
        selectPosition(mViewPager != null ? mViewPager.getCurrentItem() : type);
    }

    private void selectPosition(int position) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position);
            // getItem returns the prebuilt fragment instance, so each page fragment must implement
            // OnPageSelectedListener or this cast throws ClassCastException.
            OnPageSelectedListener change = (OnPageSelectedListener) mPagerAdapter.getItem(position);
            change.onPageSelect();
        }
    }

    private void unSelectPosition(int position) {
        OnPageSelectedListener change = (OnPageSelectedListener) mPagerAdapter.getItem(position);
        change.onPageUnselect();
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Filled once per adapter and returned as is by getItem, so the pager and the selection
         * callbacks work on the same four instances.
         */
        private List<Fragment> fragments;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            fragments.add(PostPagerListFragment.newInstanceSearch(url, prefs.getBaseUrlFromSite(url), title, titles[0], true, query));
            fragments.add(HubsPagerListFragment.newInstanceSearch(url, title, titles[1], query));
            fragments.add(UserPagerListFragment.newInstanceSearch(url, title, titles[2], query));
            fragments.add(CommentPagerListFragment.newInstanceSearch(url, title, titles[3], query));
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
