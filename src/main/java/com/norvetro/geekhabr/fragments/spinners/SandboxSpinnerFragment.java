package com.norvetro.geekhabr.fragments.spinners;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvetro.geekhabr.fragments.list.PostListFragment;

/**
 * The type Sandbox spinner fragment.
 */
public class SandboxSpinnerFragment extends MainSpinnerFragment {

    /**
     * New instance sandbox spinner fragment.
     *
     * @param url      the url
     * @param base_url the base url
     * @param title    the title
     * @param subTitle the sub title
     * @return the sandbox spinner fragment
     */
    public static SandboxSpinnerFragment newInstance(String url, String base_url, String title, String subTitle) {
        SandboxSpinnerFragment fragment = new SandboxSpinnerFragment() ;

        Bundle args = new Bundle();
        args.putString("_sub_title", subTitle);
        args.putString("_title", title);
        args.putString("_url", url);
        args.putString("_base_url", base_url);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getItemFragment(int position) {
        String subTitle = listTitle.get( position );
        String url = listUrls.get( position );

        return PostListFragment.newInstance(url,base_url, title, this.subTitle + " > " + subTitle );
    }

    @Override
    public void getStrings() {
        listUrls.add(url);
        listUrls.add(url + "invited/");

        listTitle.add("Ожидают инвайт");
        listTitle.add("Получили инвайт");
    }
}
