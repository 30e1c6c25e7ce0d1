/*
 * Opens the comments screen for one post, hosting NativeCommentFragment for the post url under a
 * header showing the post title. The ActionBarActivity overload starts it for result with request
 * code 300, and the Context overload starts it plainly. Title and refresh come from the intent on
 * first creation and from saved state afterwards. The url is resolved by BaseActivity from the
 * intent in both cases.
 */
package com.norvetro.geekhabr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.fragments.NativeCommentFragment;

public class CommentActivity extends BaseActivity {

    private String title;
    private boolean refresh;

    /**
     * The compiler picks this overload over the Context one when the caller is statically an
     * ActionBarActivity, so only such callers get a result back.
     */
    public static void newInstance(ActionBarActivity activity, String title, String url, boolean refresh) {
        Intent i = new Intent(activity, CommentActivity.class);
        i.putExtra("_title", title);
        i.putExtra("_url", url);
        i.putExtra("_refresh", refresh);
        activity.startActivityForResult(i, 300);
    }

    public static void newInstance(Context activity, String title, String url, boolean refresh) {
        Intent i = new Intent(activity, CommentActivity.class);
        i.putExtra("_title", title);
        i.putExtra("_url", url);
        i.putExtra("_refresh", refresh);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_toolbar);
        if (savedInstanceState == null) {
            this.title = getIntent().getStringExtra("_title");
            // A missing "_refresh" extra means false.
            this.refresh = getIntent().getBooleanExtra("_refresh", false);
        } else {
            this.title = savedInstanceState.getString("_title");
            this.refresh = savedInstanceState.getBoolean("_refresh");
        }
        initToolbar(R.id.toolbar);
        ActionBar ab = getSupportActionBar();
        setToolbarTitle("Комментарии");
        // The base url of the post's site is what selects the header icon in setPostTitle.
        setPostTitle(title, prefs.getTextSizePostTitle(), prefs.getBaseUrlFromSite(url));
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        // The fragment is replaced on every onCreate, including after recreation, using the url
        // and refresh flag resolved above.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame_toolbar, NativeCommentFragment.newInstance(url, refresh)).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_title", title);
        outState.putString("_url", url);
        outState.putBoolean("_refresh", refresh);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. True is returned for every item, so this method reports every
        // selection as handled.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
