/*
 * Opens a tag or search result list from a URL. onCreate restores title and subtitle from the
 * Intent or Bundle and sets up the toolbar. If the inherited url field is a posts search link,
 * onCreate splits it into base URL, query string and decoded search term, shows a PostListFragment
 * for that search, and then stores the base URL in url. The "_parse_title" extra decides whether
 * the toolbar text is set from the given title and subtitle.
 */
package com.norvetro.geekhabr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.fragments.list.PostListFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TagsActivity extends BaseActivity {

    private String subTitle;
    private String title;
    private ActionBar ab;

    /**
     * When parsetitle is false, the toolbar gets the title and subtitle passed here. When it is
     * true, which is also the default, only the search branch sets them.
     */
    public static void newInstance(Context activity, String url, String title, String subTitle, boolean parsetitle) {
        Intent i = new Intent(activity, TagsActivity.class);
        i.putExtra("_title", title);
        i.putExtra("_url", url);
        i.putExtra("_parse_title", parsetitle);
        i.putExtra("_sub_title", subTitle);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_toolbar);
        if (savedInstanceState == null) {
            //save variables from intent
            title = getIntent().getStringExtra("_title");
            subTitle = getIntent().getStringExtra("_sub_title");
        } else {
            title = savedInstanceState.getString("_title");
            subTitle = savedInstanceState.getString("_sub_title");
        }

        initToolbar(R.id.toolbar);
        ab = getSupportActionBar();

        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        try {
            String code;
            if (url.contains("target_type=posts")) {
                String baseUrl = url.substring(0, url.indexOf(".ru") + 3);
                code = url.substring(url.indexOf("?q="), url.length());

                subTitle = url.substring(url.indexOf("?q=") + 3, url.indexOf("&"));
                subTitle = URLDecoder.decode(subTitle, "UTF-8");
                setToolbarSubTitle(subTitle);
                setToolbarTitle(title);
                showSearchSpinnerFragment(
                        PostListFragment.newInstanceSearch(baseUrl + "/search/", baseUrl, title, subTitle, true, code));

                // Once the fragment is built, url keeps only the base, and onSaveInstanceState
                // stores that shortened value.
                this.url = baseUrl;

            }

            // When the extra is absent, the default true skips this block.
            if (!getIntent().getBooleanExtra("_parse_title", true)) {
                setToolbarSubTitle(subTitle);
                setToolbarTitle(title);
            }
        } catch (NullPointerException e) {
            Utils.setLog(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Utils.setLog(e.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


        outState.putString("_sub_title", subTitle);
        outState.putString("_title", title);
        outState.putString("_url", url);
    }

    private void showSearchSpinnerFragment(Fragment fragment) {
        // replace keeps one list in the content frame.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame_toolbar, fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            // Up closes this screen; true is returned for every item.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
