/*
 * Offers four fixed choices under one base url and maps each to a different kind of child
 * fragment. Positions 0 and 1 give post tab screens that are told at once that they are selected,
 * position 2 a hub list and position 3 a user list. getStrings fills the inherited listUrls and
 * listTitle in index order, so getItemFragment can read the matching pair for a position.
 */
package com.norvetro.geekhabr.fragments.habrahabr.flows;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.habrahabr.HabrBestPostTabs;
import com.norvetro.geekhabr.fragments.list.HubsListFragment;
import com.norvetro.geekhabr.fragments.list.UserListFragment;
import com.norvetro.geekhabr.fragments.spinners.MainSpinnerFragment;

public class FlowsSpinner extends MainSpinnerFragment{
    /**
     * Suffixes appended to the base url; the empty first entry means position 0 uses the base url
     * unchanged.
     */
    private String urls[]={"","best/","hubs","authors"};
    private String subTitles[]={"Все подряд",
                                "Лучшие",
                                "Хабы",
                                "Авторы"};

    public static FlowsSpinner newInstance(String url,String title,String subTitle){
        FlowsSpinner fragment=new FlowsSpinner();
        Bundle bundle=new Bundle();
        bundle.putString("_url",url);
        bundle.putString("_sub_title",subTitle);
        bundle.putString("_title",title);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public Fragment getItemFragment(int position) {
        // Stays null for any position outside 0–3, and that null is what the caller receives.
        Fragment fragment = null;
        String subTitle=listTitle.get(position);
        String url=listUrls.get(position);
        if(position==0){
            HabrAllPostTabs allPostTabs = HabrAllPostTabs.newInstance(this.url + url, title,subTitle);
            fragment=allPostTabs;
            // Called right after newInstance, before the fragment has a view; HabrAllPostTabs then
            // only records the request in its select flag and replays it in onActivityCreated,
            // since its pager is still null.
            allPostTabs.onPageSelect();
        }else if(position==1){
            // The trailing 1 is forwarded as is.
            HabrBestPostTabs bestPostTabs = HabrBestPostTabs.newInstance(this.url + url, title,subTitle,1);
            fragment=bestPostTabs;
            bestPostTabs.onPageSelect();
        }else if(position==2){
            fragment = HubsListFragment.newInstance(this.url+url,title,subTitle);
        }else if(position==3){
            fragment = UserListFragment.newInstance(this.url+url,title,subTitle);
        }
        return fragment;
    }

    @Override
    public void getStrings() {
        // Reads fixed indices, so each array needs at least four entries; any extra entries would
        // be ignored.
        listUrls.add(urls[0]);
        listUrls.add(urls[1]);
        listUrls.add(urls[2]);
        listUrls.add(urls[3]);
        listTitle.add(subTitles[0]);
        listTitle.add(subTitles[1]);
        listTitle.add(subTitles[2]);
        listTitle.add(subTitles[3]);
    }
}
