/*
 * Shows a swipeable pager of posts under a toolbar. Callers start it through newInstance, which
 * puts the list name, start position, titles and an optional type into the Intent extras. onCreate
 * reads them back, or reads them from the saved Bundle when the activity is recreated, then sets
 * up the toolbar and picks the pager fragment: TmPagerFragment when the title is "TM Feed",
 * otherwise PostPagerFragment. onSaveInstanceState writes the same four keys, but not "_type",
 * which TmPagerFragment reads straight from this activity's Intent.
 */
package com.norvetro.geekhabr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.fragments.pagers.PostPagerFragment;
import com.norvetro.geekhabr.fragments.pagers.TmPagerFragment;

public class PostPagerActivity extends BaseActivity {

    /**
     * These fields mirror the extras under "_list_name", "_position", "_title" and "_sub_title",
     * and they are saved under the same keys.
     */
    private String listName;
    private int position;
    private String title;
    private String subTitle;

    /**
     * Passes null as the type, so TmPagerFragment gets no type from the Intent.
     */
    public static void newInstance(ActionBarActivity activity, String listName, int position, String title, String subTitle) {
        newInstance(activity, listName, position, title, subTitle, null);
    }

    /**
     * The key strings here must match the ones read in onCreate and the "_type" lookup in
     * TmPagerFragment.
     */
    public static void newInstance(ActionBarActivity activity, String listName, int position, String title, String subTitle, String type) {
        Intent i = new Intent(activity, PostPagerActivity.class);
        i.putExtra("_type", type);
        i.putExtra("_list_name", listName);
        i.putExtra("_title", title);
        i.putExtra("_sub_title", subTitle);
        i.putExtra("_position", position);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_toolbar);
        // A fresh start reads the Intent. A recreated activity reads the Bundle written by
        // onSaveInstanceState. In both cases a missing position becomes 0.
        if (savedInstanceState == null) {
            listName = getIntent().getStringExtra("_list_name");
            position = getIntent().getIntExtra("_position", 0);
            title = getIntent().getStringExtra("_title");
            subTitle = getIntent().getStringExtra("_sub_title");
        } else {
            listName = savedInstanceState.getString("_list_name");
            position = savedInstanceState.getInt("_position", 0);
            title = savedInstanceState.getString("_title");
            subTitle = savedInstanceState.getString("_sub_title");
        }
        initToolbar(R.id.toolbar);
        ActionBar ab = getSupportActionBar();
        setToolbarTitle(title);
        setToolbarSubTitle(subTitle);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        // The fragment is built on every call, but it is committed only on a fresh start.
        Fragment fragment;
        // title must not be null, because equals is called on it. Only the exact string "TM Feed"
        // selects the TM pager.
        if (!title.equals("TM Feed")) {
            fragment = PostPagerFragment.newInstance(listName, position, title, subTitle);
        } else {
            fragment = TmPagerFragment.newInstance(listName, position, title, subTitle);
        }
        // after a rotation the restored pager keeps the page it was on
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_toolbar, fragment).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_list_name", listName);
        // position keeps the start index from the Intent. The page the user swiped to is tracked
        // and saved by the pager fragment itself.
        outState.putInt("_position", position);
        outState.putString("_title", title);
        outState.putString("_sub_title", subTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true makes the inflated post menu visible.
        getMenuInflater().inflate(R.menu.post, menu);
        return true;
    }
}
