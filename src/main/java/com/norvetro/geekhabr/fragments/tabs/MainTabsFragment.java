/*
 * Base for screens that show a fixed set of list fragments as swipeable tabs, where subclasses
 * supply the labels (getTitles), one address per tab (getRubricTag) and the fragment for each tab
 * (getListFragment). onCreate restores the title, start position and init flag and computes the
 * addresses. onActivityCreated then builds PagerAdapter, which creates every tab fragment up
 * front, and wires it to the activity's TabLayout. Selecting a tab stores its index in prefs under
 * the class name and calls onPageSelect on that tab's fragment, so each tab fragment must
 * implement OnPageSelectedListener.
 */
package com.norvetro.geekhabr.fragments.tabs;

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

import java.util.ArrayList;
import java.util.List;

public abstract class MainTabsFragment extends BaseFragment {

    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    public String title;
    boolean init;
    public int position;
    private TabLayout tabLayout;
    /**
     * Per-tab addresses from getRubricTag; the size of this list sets the page count.
     */
    public ArrayList<String> urls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.games_tag_view_pager, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.games_pager);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("tr", "onActivityCreated start: "+this);
        try {
            // The TabLayout belongs to the activity, not to this view; if the activity has none,
            // no adapter is attached and the pager stays empty.
            tabLayout = (TabLayout) activity.findViewById(R.id.games_tabs);
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);

                // Keeping as many off-screen pages as there are tabs keeps every tab's view alive
                // while swiping.
                mViewPager.setOffscreenPageLimit(urls.size());
                mPagerAdapter = new PagerAdapter(getChildFragmentManager());
                mViewPager.setAdapter(mPagerAdapter);
                tabLayout.setupWithViewPager(mViewPager);
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Called on every scroll frame with the index of the leftmost visible
                        // page, so that page's fragment may receive onPageUnselect many times
                        // during one swipe.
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
                // Only fragments created with init true select their start tab right away; others
                // wait for an explicit selectPosition call.
                if (init) {
                    selectPosition(position);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
            Log.e("tr", "e: "+e.getMessage());
        }
        Log.e("tr", "onActivityCreated end: "+this);
    }



    public void selectPosition(int position){
        if (mViewPager!=null) {
            Log.e("tr", "name: "+getClass().getName());
            // Stored under the subclass name plus "_tab", so each kind of tab screen remembers its
            // own last tab.
            prefs.setInt(getClass().getName()+"_tab", position);
            mViewPager.setCurrentItem(position);
            OnPageSelectedListener listener = (OnPageSelectedListener)mPagerAdapter
                    .getItem(position);
            listener.onPageSelect();
        }
    }

    private void unSelectPosition(int position){
        OnPageSelectedListener listener = (OnPageSelectedListener)mPagerAdapter
                .getItem(position);
        listener.onPageUnselect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The TabLayout is shared with the activity, so it is hidden again when this fragment goes
        // away.
        if (tabLayout != null) tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (savedInstanceState == null) {
                title = getArguments().getString("_title");
                Log.e("tr", "title: "+title);
                position = getArguments().getInt("_position");
                init = getArguments().getBoolean("init", false);
            } else {
                url = savedInstanceState.getString("_url");
                title = savedInstanceState.getString("_title");
                position = savedInstanceState.getInt("_position");
                // init is read from the arguments even after a restore, because
                // onSaveInstanceState does not store it.
                init = getArguments().getBoolean("init", false);
            }
            urls = getRubricTag();
            // A position of 0, whether passed or missing, is replaced by the tab last saved in
            // prefs; any index past the last tab is then reset, e.g. a saved 5 with two urls
            // becomes 0.
            if (position==0) position=prefs.getInt(getClass().getName()+"_tab");
            if (position>urls.size()-1) position=0;
        }catch (Throwable e){
            Log.e("tr", "e: "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_title", title);
        outState.putString("_url", url);
        outState.putInt("_position", position);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("tr", "onViewCreated: "+this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("tr", "onResume: "+this);
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        /**
         * Builds every tab fragment eagerly, giving each getTitles()[i] as its title and this
         * screen's title as its sub-title; getTitles must have at least as many entries as urls.
         */
        public PagerAdapter(FragmentManager fm) {
            super(fm);

            fragments = new ArrayList<>();

            for (int i=0;i<urls.size();i++){
                fragments.add(getListFragment(getTitles()[i], title, urls.get(i), i));
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTitles()[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the index rather than creating one, so repeated
            // calls from selectPosition and unSelectPosition get the same object.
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

    public abstract Fragment getListFragment(String title, String sub_title, String url, int pos);
    public abstract String[] getTitles();
    public abstract ArrayList<String> getRubricTag();

}
