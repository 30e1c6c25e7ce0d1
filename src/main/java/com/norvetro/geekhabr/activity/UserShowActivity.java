/*
 * Shows a user's page inside a toolbar screen by hosting a UserSpinnerFragment built from the url,
 * title and subtitle. newInstance packs these values into intent extras. onCreate reads them back,
 * or reads them from the saved bundle after recreation, then fills the toolbar and installs the
 * fragment. onSaveInstanceState writes them under the same keys. The options menu shows a logout
 * item only for the signed-in user's own profile; choosing it drops the stored session, resets the
 * tracker for that site and restarts the app.
 */
package com.norvetro.geekhabr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.core.geekhabr.norvetro.geekhabrcore.database.DbHelper;
import com.core.geekhabr.norvetro.geekhabrcore.database.SessionHelper;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.TrackerHelper;
import com.norvetro.geekhabr.classes.Utils;
import com.norvetro.geekhabr.fragments.spinners.UserSpinnerFragment;

public class UserShowActivity extends BaseActivity {

    private String subTitle;
    private String title;

    /**
     * Starts the screen from any Context. Because of the key swap in onCreate, the caller's title
     * ends up as the toolbar subtitle and subTitle as the toolbar title.
     */
    public static void newInstance(Context activity, String url, String title, String subTitle) {
        Intent i = new Intent(activity, UserShowActivity.class);
        i.putExtra("_title", title);
        i.putExtra("_sub_title", subTitle);
        i.putExtra("_url", url);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame_toolbar);

        // The "_sub_title" extra is shown as the toolbar title and "_title" as its subtitle
        if (savedInstanceState == null) {
            title = getIntent().getStringExtra("_sub_title");
            subTitle = getIntent().getStringExtra("_title");
        } else {
            title = savedInstanceState.getString("_sub_title");
            subTitle = savedInstanceState.getString("_title");
        }

        initToolbar(R.id.toolbar);

        final ActionBar ab = getSupportActionBar();

        setToolbarTitle(title);
        setToolbarSubTitle(subTitle);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);


        // replace() installs a fresh fragment on every onCreate, including after recreation, so
        // any fragment the system restored into this container is swapped out.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame_toolbar, UserSpinnerFragment.newInstance(url, title, subTitle))
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys mirror the swap in onCreate: title goes back under "_sub_title", so the restore
        // branch reads it into title again.
        outState.putString("_sub_title", title);
        outState.putString("_title", subTitle);
        outState.putString("_url", url);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem item = menu.findItem(R.id.exit);
        // The logout item stays in the inflated menu but is hidden unless prefs reports this url
        // as the user's own profile.
        item.setVisible(prefs.isMyProfile(url));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.exit:

                // The session is removed by the site's base URL before the tracker is reset and
                // the app restarted, so the restart happens only after the session row is gone.
                SessionHelper helper = new SessionHelper(new DbHelper(this).getDataBase());
                helper.removeSession(prefs.getBaseUrlFromSite(url));

                TrackerHelper.getInstance(this).updateTracker("", prefs.getSiteFromUrl(url));
                Utils.restartApp(this);

                break;
        }

        // Returns true for every item, including ones this switch does not handle.
        return true;
    }
}
