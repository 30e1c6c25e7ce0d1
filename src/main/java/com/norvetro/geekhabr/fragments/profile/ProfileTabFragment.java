/*
 * Loads one user profile and shows it in two tabs. onActivityCreated restores url and title from
 * saved state if present, then always starts MyJsonTack. The task parses the profile in the
 * background, caches it and may update the stored user status. On completion it shows the tab
 * strip and pager and builds a PagerAdapter holding a UserProfileFragment and a UserInfoFragment,
 * linked to the TabLayout. onSaveInstanceState writes url and title so a recreated fragment
 * reloads the same profile.
 */
package com.norvetro.geekhabr.fragments.profile;

import android.content.Context;
import android.content.Intent;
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

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.ProfileHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.core.geekhabr.norvetro.geekhabrcore.objects.BaseObject;
import com.core.geekhabr.norvetro.geekhabrcore.objects.LoginedUserData;
import com.core.geekhabr.norvetro.geekhabrcore.objects.Profile;
import com.core.geekhabr.norvetro.geekhabrcore.parser.UserProfileParser;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.tasks.BaseTask;
import com.norvetro.geekhabr.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class ProfileTabFragment extends BaseFragment {

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private TabLayout tabLayout;

    /**
     * Kept so onDestroy can cancel it.
     */
    private MyJsonTack task;

    public String title;

    public static ProfileTabFragment newInstance(String url, String title) {
        ProfileTabFragment fragment = new ProfileTabFragment();
        Bundle args = new Bundle();
        args.putString("_title", title);
        args.putString("_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_tab, container, false);
        mViewPager = (ViewPager) v.findViewById(R.id.profile_pager);
        tabLayout = (TabLayout) v.findViewById(R.id.profile_tabs);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation only the title is read here; on recreation both values come from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            title = getArguments().getString("_title");
        } else {
            url = savedInstanceState.getString("_url");
            title = savedInstanceState.getString("_title");
        }
        // The profile is fetched again after every creation, including recreation after rotation.
        getJson(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_url", url);
        outState.putString("_title", title);
    }

    private void getJson(boolean refresh) {
        task = new MyJsonTack(activity, url, refresh);
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Two fixed pages built eagerly from one Profile; titles[i] labels fragments[i], so the valid
     * positions are 0 and 1, matching getCount.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles = new String[]{"О себе", "Информация"};

        public PagerAdapter(FragmentManager fm, Profile profile) {
            super(fm);
            fragments.add(UserProfileFragment.newInstance(profile, url));
            fragments.add(UserInfoFragment.newInstance(profile));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) does not interrupt a running doInBackground, so its cache write can still
        // finish; AsyncTask skips onPostExecute for a cancelled task.
        if (task != null) task.cancel(false);
    }


    public class MyJsonTack extends BaseTask {

        private ArrayList<Profile> list = new ArrayList<>();
        private boolean refresh = false;
        private String page_url;


        public MyJsonTack(Context context, String url, boolean refresh) {
            super(context, new UserProfileParser(context, url), url);
            this.context = context;
            this.refresh = refresh;
            page_url = url;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<? extends BaseObject> doInBackground(Void... params) {
            // Null means the fetch failed; a non-null list is expected to hold the profile as its
            // first element.
            list = (ArrayList<Profile>) super.doInBackground(params);
            if (list != null && prefs.isCacheData()) {
                Profile profile = list.get(0);

                ProfileHelper profileHelper = new ProfileHelper(new DbHelper(context).getDataBase());
                profileHelper.insertList(profile, page_url);

                // the logged-in user's own profile also refreshes the stored user status
                LoginedUserData data = new SessionHelper(new DbHelper(context).getDataBase()).getUserData(ProfileTabFragment.this.base_url);
                // The match uses contains, so any page_url that includes the stored user_url as a
                // substring counts as the user's own profile.
                if (data != null && data.user_url != null && profile.page_url.contains(data.user_url))
                    prefs.setUserStatus(ProfileTabFragment.this.base_url, profile.user_status);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends BaseObject> result) {
            super.onPostExecute(result);
            try {
                // The views are made visible before result is read, so they show even when a null
                // result throws below.
                tabLayout.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                // A null result throws here; the catch logs it and no adapter is set.
                Profile profile = (Profile) result.get(0);
                Log.e("tr", "profile: " + profile);
                // The child FragmentManager is used because the tab fragments are nested inside
                // this fragment.
                mPagerAdapter = new PagerAdapter(getChildFragmentManager(), profile);
                mViewPager.setAdapter(mPagerAdapter);
                // setupWithViewPager builds the tabs from getPageTitle, so titles must cover every
                // page.
                tabLayout.setupWithViewPager(mViewPager);
            }catch (NullPointerException e){
                e.printStackTrace();
                Log.e("tr", "E: " + e.getMessage());
            }
        }
    }
}
