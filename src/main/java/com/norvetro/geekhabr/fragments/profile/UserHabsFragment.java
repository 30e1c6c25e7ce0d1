/*
 * Shows a user's data in a vertical staggered grid that starts with three columns. The Profile
 * from the arguments is read and logged on activity creation. The column count is recomputed there
 * and again on each configuration change, but only while the column preference is enabled.
 */
package com.norvetro.geekhabr.fragments.profile;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.core.geekhabr.norvetro.geekhabrcore.objects.Profile;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.fragments.BaseFragment;

public class UserHabsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;

    public static UserHabsFragment newInstance(Profile profile) {
        UserHabsFragment fragment = new UserHabsFragment();
        Bundle args = new Bundle();
        args.putSerializable("profile", profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_hubs, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Three spans by default; setConfigFromOrientation overrides this only when the preference
        // is on.
        layoutManager = new StaggeredGridLayoutManager(
                3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Profile profile = (Profile) getArguments().getSerializable("profile");
        Log.e("tr", "profile: " + profile);
        // R.integer.column can differ per resource qualifier, so it is re-read on each call
        // instead of being cached.
        setConfigFromOrientation(activity.getResources().getInteger(R.integer.column));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setConfigFromOrientation(activity.getResources().getInteger(R.integer.column));
    }

    // on large screens the span count follows the current orientation instead of the passed value
    private void setConfigFromOrientation(int columns) {
        // With the preference off the span count is left unchanged: three, or the last value set.
        if (prefs.getBoolean("column_configuration_key")) {
            // Compares for equality with the LARGE size class only, so every other size, xlarge
            // included, uses the passed columns.
            boolean xlarge = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_LARGE);
            int orient = activity.getResources().getConfiguration().orientation;
            int span;

            // Example: a large screen gets 2 spans in portrait and 3 in landscape; any other
            // screen gets the resource value, whatever its orientation.
            if (xlarge)
                if (orient == Configuration.ORIENTATION_PORTRAIT)
                    span = 2;
                else
                    span = 3;
            else
                span = columns;
            layoutManager.setSpanCount(span);
        }
    }
}
