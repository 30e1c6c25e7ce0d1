/*
 * Base fragment that caches the host activity, its action bar and the app preferences in onCreate,
 * and reads the "_url" and "_base_url" arguments, deriving base_url when none was passed. It also
 * manages a pull-to-refresh layout: subclasses call initSrl from onCreateView before any
 * setProgress call, since setProgress uses srl. The refresh flag is set at once, and the indicator
 * change is posted to the layout.
 */
package com.norvetro.geekhabr.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.BaseActivity;
import com.norvetro.geekhabr.classes.PreferenceHelper;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.view.CustomSwipeRefreshLayout;

public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public BaseActivity activity;
    public ActionBar ab;
    public PreferenceHelper prefs;
    public CustomSwipeRefreshLayout srl;
    private boolean refresh;
    public TextView textEmpty;
    public String url, base_url;

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a BaseActivity; any other host fails here with a
        // ClassCastException.
        activity = (BaseActivity) getActivity();
        ab = activity.getSupportActionBar();

        prefs = App.getInstance().getPrefs();

        // A NullPointerException raised while reading the arguments is only logged, so the fields
        // keep whatever was set before it.
        try {
            if (getArguments() != null) {
                url = getArguments().getString("_url");
                setLog("url: " + url + " " + this);

                base_url = getArguments().getString("_base_url");
                if (url != null && TextUtils.isEmpty(base_url) && url.length() > 20) {
                    base_url = url.substring(0, url.indexOf(".ru") + 3);
                    setLog("base_url sub: " + base_url + " " + this);
                } else if (TextUtils.isEmpty(base_url)) {
                    // Reached when base_url is empty and url is null or at most 20 characters
                    // long, so base_url may end up null.
                    base_url = url;
                    setLog("base_url = url: " + base_url + " " + this);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("tr", "e: " + e.getMessage());
        }

    }

    public boolean getConfiguration() {
        // Reads the boolean preference stored under "column_configuration_key".
        return prefs.getBoolean("column_configuration_key");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setLog(String text) {
        Utils.setLog(text);
    }

    public String getStringResource(int resId) {
        return activity.getResources().getString(resId);
    }

    public void initSrl(View view) {
        srl = (CustomSwipeRefreshLayout) view.findViewById(R.id.refresh);
        srl.setOnRefreshListener(this);
        srl.setColorSchemeResources(R.color.white);
    }

    public void setProgress(final boolean b) {
        setRefresh(b);
        // Only setRefreshing is deferred to the view's queue, so it runs on the UI thread after
        // pending work, while isRefresh already reports the new value.
        srl.post(new Runnable() {
            @Override public void run() {
                srl.setRefreshing(b);
            }
        });
    }

    /**
     * No-op default. Subclasses override it to react to a swipe; BillingSavePostFragment calls it
     * through super.
     */
    @Override
    public void onRefresh() {
        // Intentionally empty method
    }

    public void setRefresh(boolean b) {
        refresh = b;
    }

    public boolean isRefresh() {
        return refresh;
    }

}
