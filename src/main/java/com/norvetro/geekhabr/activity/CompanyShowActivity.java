/*
 * Shows one company screen: the toolbar shows title and subtitle, and CompanySpinnerFragment is
 * built from url, title and subtitle. Title and subtitle come from the intent the first time and
 * from saved state after recreation. url is resolved by BaseActivity.
 */
package com.norvetro.geekhabr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.fragments.spinners.CompanySpinnerFragment;

public class CompanyShowActivity extends BaseActivity {

    private String title;
    private String subTitle;


    /**
     * Argument order is url, title, subTitle. Search results, for example, pass "Компания" as
     * title and the company name as subTitle, so the label is shown as the title.
     */
    public static void newInstance(Context activity, String url, String title, String subTitle) {
        Intent i = new Intent(activity, CompanyShowActivity.class);
        i.putExtra("_title", title);
        i.putExtra("_sub_title", subTitle);
        i.putExtra("_url", url);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_toolbar);
        if (savedInstanceState == null) {
            this.title = getIntent().getStringExtra("_title");
            this.subTitle = getIntent().getStringExtra("_sub_title");
        } else {
            this.title = savedInstanceState.getString("_title");
            this.subTitle = savedInstanceState.getString("_sub_title");
        }
        initToolbar(R.id.toolbar);
        ActionBar ab = getSupportActionBar();
        setToolbarTitle(title);
        // Also makes the subtitle view visible, since BaseActivity shows it only when one is set.
        setToolbarSubTitle(subTitle);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        // The fragment receives the same strings as the toolbar, so both show the same labels.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_toolbar, CompanySpinnerFragment.newInstance(url, title, subTitle)).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_sub_title", subTitle);
        outState.putString("_title", title);
        outState.putString("_url", url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every item is reported handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
