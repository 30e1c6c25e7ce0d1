/*
 * Login screen. It builds the shared toolbar layout, sets a fixed title and the subtitle from the
 * "_sub_title" extra, and shows a NativeLoginFragment built from the inherited url field. It saves
 * no state of its own, so after recreation the subtitle is read from the Intent again, which still
 * holds the same extras.
 */
package com.norvetro.geekhabr.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.fragments.NativeLoginFragment;

public class NativeLoginActivity extends BaseActivity {

    /*
        In this activity use common toolbar and content_frame_toolbar layout
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_toolbar);
        initToolbar(R.id.toolbar);
        ActionBar ab = getSupportActionBar();
        setToolbarTitle("Авторизация");
        setToolbarSubTitle(getIntent().getStringExtra("_sub_title"));
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // Replacing the container keeps a single login fragment even when onCreate runs again
        // after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame_toolbar,
                        NativeLoginFragment.newInstance(url))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Up closes the login screen; true is returned for every item.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
