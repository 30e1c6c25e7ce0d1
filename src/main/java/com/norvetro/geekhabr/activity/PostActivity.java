/*
 * Shows one post. newInstance passes the post URL, a base URL, the post title and a subtitle.
 * onCreate takes these from the Intent or, after recreation, from the saved Bundle (including the
 * url field), sets a fixed toolbar title and hands all four values to NativePostFragment.
 * onSaveInstanceState writes every value back, and onCreateOptionsMenu adds the post menu.
 */
package com.norvetro.geekhabr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.fragments.NativePostFragment;

public class PostActivity extends BaseActivity {

    private String subTitle;
    private String title;
    private String postTitle;
    private String base_url;

    /**
     * The extra keys must match the reads in onCreate. base_url may be an empty string, as the
     * link handler in UriActivity passes "".
     */
    public static void newInstance(Context activity, String url, String base_url, String postTitle, String subTitle) {
        Intent i = new Intent(activity, PostActivity.class);
        i.putExtra("_post_title", postTitle);
        i.putExtra("_sub_title", subTitle);
        i.putExtra("_url", url);
        i.putExtra("_base_url", base_url);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_toolbar);
        // On first start the values come from the Intent; the else branch restores them, and url
        // as well, from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            //save variables from intent
            title = getIntent().getStringExtra("_title");
            subTitle = getIntent().getStringExtra("_sub_title");
            postTitle = getIntent().getStringExtra("_post_title");
            base_url = getIntent().getStringExtra("_base_url");
        } else {
            url = savedInstanceState.getString("_url");
            title = savedInstanceState.getString("_title");
            subTitle = savedInstanceState.getString("_sub_title");
            postTitle = savedInstanceState.getString("_post_title");
            base_url = savedInstanceState.getString("_base_url");
        }

        initToolbar(R.id.toolbar);
        ActionBar ab = getSupportActionBar();
        setToolbarTitle("Пост");

        // A subtitle of "no" leaves out the up arrow; any other value, an empty one included,
        // shows it.
        if (!subTitle.equals("no")) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // replace keeps a single post fragment in the frame after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame_toolbar,
                        NativePostFragment.newInstance(url, base_url, postTitle, subTitle))
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("_url", url);
        outState.putString("_title", title);
        outState.putString("_sub_title", subTitle);
        outState.putString("_post_title", postTitle);
        outState.putString("_base_url", base_url);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.post, menu);
        return true;
    }
}
