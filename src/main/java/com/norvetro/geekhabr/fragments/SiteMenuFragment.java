/*
 * Inflates the site menu layout as a full overlay and keeps a reference to its fabSiteMenu
 * container; the root view swallows taps so the overlay blocks interaction with whatever lies
 * beneath it.
 */
package com.norvetro.geekhabr.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvetro.geekhabr.R;

public class SiteMenuFragment extends BaseFragment {
    private LinearLayout fabSiteMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would attach it twice.
        View v = inflater.inflate(R.layout.site_menu_fragment, container, false);
        fabSiteMenu = (LinearLayout) v.findViewById(R.id.fabSiteMenu);

        // Consumes clicks so they do not reach the views underneath
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
