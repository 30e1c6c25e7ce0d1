package com.norvetro.geekhabr.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.adapters.GeekHabrAdapter;

public class GeekHabrActivity extends BaseActivity {

    /*
        The privacy policy: a list of GeekHabrAdapter rows in content_frame_toolbar
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_toolbar);
        initToolbar(R.id.toolbar);
        ActionBar ab = getSupportActionBar();
        setToolbarTitle("Политика конфиденциальности");
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        ListView listView = new ListView(this);
        listView.setAdapter(new GeekHabrAdapter(this));
        ((FrameLayout) findViewById(R.id.content_frame_toolbar)).addView(listView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
