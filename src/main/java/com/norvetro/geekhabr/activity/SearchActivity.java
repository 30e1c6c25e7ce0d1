/*
 * Search screen. onCreate sets up the toolbar and a CustomSearch helper that reports typed text
 * and its own visibility back to this activity. Each text change runs Query, which URL-encodes the
 * text, makes it the toolbar subtitle, builds a "/search/" URL from the inherited url field and
 * swaps in a new SearchSpinnerFragment with the query string and the position received at launch.
 * While the search field is visible the search menu action is hidden. Title, subtitle and position
 * survive recreation through the saved Bundle.
 */
package com.norvetro.geekhabr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.CustomSearch;
import com.norvetro.geekhabr.fragments.spinners.SearchSpinnerFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchActivity extends BaseActivity implements CustomSearch.OnTextChangeListener,
        CustomSearch.OnStatusVisibleListener {

    private CustomSearch searchView;
    private String subTitle;
    private String title;
    private int position;
    private ActionBar ab;

    /**
     * position is passed on to every SearchSpinnerFragment this screen creates.
     */
    public static void newInstance(ActionBarActivity activity, int position) {
        Intent i = new Intent(activity, SearchActivity.class);
        i.putExtra("_position", position);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_search);

        if (savedInstanceState == null) {
            title = "Поиск";
            // -1 is used when the extra is missing.
            position = getIntent().getIntExtra("_position", -1);
        } else {
            title = savedInstanceState.getString("_title");
            subTitle = savedInstanceState.getString("_sub_title");
            position = savedInstanceState.getInt("_position");
        }

        initToolbar(R.id.toolbar);
        ab = getSupportActionBar();
        setToolbarTitle(title);
        // subTitle is null on a first launch and holds the last query once a search has run, so
        // only a restored search shows it.
        if (subTitle != null) setToolbarSubTitle(subTitle);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        // This activity is passed for all three arguments; as the two listeners it receives
        // onTextChange and onStatusVisible.
        searchView = new CustomSearch(this, this, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("_sub_title", subTitle);
        outState.putString("_title", title);
        outState.putInt("_position", position);
    }

    @Override
    public void onTextChange(String text) {
        Query(text);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the search action while the search field is shown; visible is updated by
        // onStatusVisible.
        menu.findItem(R.id.action_search).setVisible(!visible);
        return true;
    }

    private boolean visible;

    @Override
    public void onStatusVisible(boolean visible) {
        this.visible = visible;
        // Makes the system call onPrepareOptionsMenu again so the new visibility takes effect.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search:
                // Opens the CustomSearch field.
                searchView.displaySearchView(true);
                break;
        }
        return true;
    }

    /**
     * Example: "java 8" is encoded as "java+8", which gives code "?q=java+8", and the fragment
     * opens on the base URL plus "/search/". If encoding throws, url and code stay empty strings
     * and the fragment is still shown with them.
     */
    private void Query(String query) {

        String code = "";
        String url = "";
        try {
            code = URLEncoder.encode(query, "UTF-8");
            subTitle = query;
            setToolbarSubTitle(subTitle);
            code = "?q=" + code;
            // Reads the inherited url field, not the local url being built here.
            url = prefs.getBaseUrlFromSite(this.url) + "/search/";

        } catch (UnsupportedEncodingException e) {
        }

        // getSiteName is given the local search URL.
        showSearchSpinnerFragment(SearchSpinnerFragment.newInstance(url,
                prefs.getSiteName(url), subTitle, code, position));
    }

    private void showSearchSpinnerFragment(Fragment fragment) {
        // Each query replaces the previous results fragment instead of stacking a new one.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame_toolbar, fragment)
                .commit();
    }
}
