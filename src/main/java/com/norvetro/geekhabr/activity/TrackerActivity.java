/*
 * Tracker screen opened for a result. newInstance starts it with request code 300 and passes a
 * subtitle and URL. onCreate restores the subtitle from the Intent or saved Bundle, sets a fixed
 * title and the subtitle on the toolbar, and places a TrackerSpinnerFragment built from the
 * inherited url field. onSaveInstanceState keeps subtitle and url for recreation.
 */
package com.norvetro.geekhabr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.fragments.tracker.TrackerSpinnerFragment;

public class TrackerActivity extends BaseActivity {

    private String subTitle;

    public static void newInstance(ActionBarActivity activity, String subTitle, String url) {
        Intent i = new Intent(activity, TrackerActivity.class);
        i.putExtra("_sub_title", subTitle);
        i.putExtra("_url", url);
        // The caller's onActivityResult receives request code 300 when this screen finishes.
        activity.startActivityForResult(i, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_toolbar);
        if (savedInstanceState == null) {
            subTitle = getIntent().getStringExtra("_sub_title");
        } else {
            subTitle = savedInstanceState.getString("_sub_title");
        }

        initToolbar(R.id.toolbar);
        ActionBar ab = getSupportActionBar();
        setToolbarTitle("Трекер");
        setToolbarSubTitle(subTitle);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // The fragment gets the same fixed title string as the toolbar.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame_toolbar,
                        TrackerSpinnerFragment.newInstance(url, "Трекер", subTitle))
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_sub_title", subTitle);
        outState.putString("_url", url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Up finishes the activity, which returns control to the caller that started it for a
            // result.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

}
