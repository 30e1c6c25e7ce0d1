/*
 * Builds a spinner screen whose entries each pair a section path with a sub-title. getStrings
 * copies the two parallel arrays, in order, into the inherited listUrls and listTitle lists.
 * getItemFragment reads both lists at the chosen position and opens a TopPostTabs for the joined
 * path. newInstance stores the url, title and sub-title in the argument bundle under
 * underscore-prefixed keys.
 */
package com.norvetro.geekhabr.fragments.habrahabr.flows;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetro.geekhabr.fragments.habrahabr.TopPostTabs;
import com.norvetro.geekhabr.fragments.spinners.MainSpinnerFragment;

public class FlowsFragment extends MainSpinnerFragment{
    /**
     * Index-aligned with subTitles: entry i here pairs with entry i there, so adding or removing a
     * path needs the matching sub-title at the same index.
     */
    private String urls[]={"/","/flows/develop/","/flows/admin/","/flows/design/","/flows/management/","/flows/marketing/","/flows/misc/"};
    private String subTitles[]={"Все потоки",
                                "Разработка",
                                "Администрирование",
                                "Дизайн",
                                "Управление",
                                "Маркетинг",
                                "Разное"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static FlowsFragment newInstance(String url,String title,String subTitle){
        FlowsFragment fragment=new FlowsFragment();
        Bundle bundle=new Bundle();
        bundle.putString("_url",url);
        bundle.putString("_sub_title",subTitle);
        bundle.putString("_title",title);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public Fragment getItemFragment(int position) {
        String subTitle=listTitle.get(position);
        String url=listUrls.get(position);
        // The fragment's own url is prefixed to the relative path, e.g. base url plus
        // "/flows/admin/" at position 2; the position and the literal true are passed on
        // unchanged.
        return TopPostTabs.newInstance(this.url+url,title,subTitle,position,true);
    }

    @Override
    public void getStrings() {
        // Appends rather than replaces, so a second call would repeat every entry in both lists.
        for(String url : urls){
            listUrls.add(url);
        }

        for(String title : subTitles){
            listTitle.add(title);
        }
    }
}
