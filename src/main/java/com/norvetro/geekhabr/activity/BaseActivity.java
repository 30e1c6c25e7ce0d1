/*
 * Shared base for the app's screens. onCreate loads prefs from App, applies the window colour and
 * theme, and resolves url from the "_url" extra, falling back to the prefs base url for an empty
 * site. Subclasses call setContentView and then initToolbar, which must come before
 * setToolbarTitle, setToolbarSubTitle or setPostTitle, since those use the views it looks up.
 * Between onResume and onPause the activity listens for tracker counts. onTracker stores the count
 * and invalidates the menu, and onPrepareOptionsMenu rebuilds menu item 12 from it.
 */
package com.norvetro.geekhabr.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.classes.HeaderViewHolder;
import com.norvetro.geekhabr.classes.PreferenceHelper;
import com.norvetro.geekhabr.classes.TrackerHelper;
import com.norvetro.geekhabr.classes.Utils;

public class BaseActivity extends ActionBarActivity implements TrackerHelper.OnTrackerListener {

    private LinearLayout layoutTitle;
    private ImageView postImage;
    private TextView postTitle;
    public Toolbar toolbar;
    private TextView toolbarTitle;
    private TextView toolbarSubTitle;
    private String trackerCount;
    public PreferenceHelper prefs;
    /**
     * Created with the activity, so it posts to the thread that built the activity.
     */
    public Handler handler = new Handler();

    /**
     * Set in onCreate before subclasses read it; subclasses pass it on to their fragments.
     */
    public String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure here is logged and handed to the app's error handler instead of ending
        // onCreate with an exception.
        try {
            prefs = App.getInstance().getPrefs();
            getWindow().setBackgroundDrawable(new ColorDrawable(prefs.getPrimaryColor()));
            setTheme(prefs.getAppStyle());
            if (getIntent() != null) {
                url = getIntent().getStringExtra("_url");
            }
            // No "_url" extra, or no intent at all, falls back to the base url that prefs give for
            // an empty site.
            if (url == null) {
                url = prefs.getBaseUrlFromSite("");
            }
        } catch (Throwable e) {
            Log.e("tr", "e base: " + e.getMessage());
            App.getInstance().err.uncaughtException(null, e);
            App.getInstance().err.CheckErrorAndSendMail(this, "", "");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the add in onResume, so only the activity in the foreground receives tracker
        // counts.
        TrackerHelper.getInstance(this).removeTrackerListener(this);
    }

    public void setLogger(String name, Bundle params) {
        // params must be non-null, since its toString is called directly.
        Utils.setLog(name + " - " + params.toString());
    }

    /**
     * Only the toolbar comes from ressId. The title and post-header views are looked up by fixed
     * ids in the current layout, so setContentView must run first.
     */
    public void initToolbar(int ressId) {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarSubTitle = (TextView) findViewById(R.id.toolbar_sub_title);
        postTitle = (TextView) findViewById(R.id.post_title);
        postImage = (ImageView) findViewById(R.id.post_image);
        layoutTitle = (LinearLayout) findViewById(R.id.layout_title);
        toolbar = (Toolbar) findViewById(ressId);
        // The overflow popup theme follows the app's light or dark setting.
        if (prefs.isWhiteTheme()) {
            toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
        } else {
            toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat);
        }
        setSupportActionBar(toolbar);
    }

    public void setToolbarTitle(String text) {
        toolbarTitle.setText(text);
    }

    public void setToolbarSubTitle(String text) {
        toolbarSubTitle.setText(text);
        toolbarSubTitle.setVisibility(View.VISIBLE);
    }

    /**
     * url must equal one of the three site base urls exactly to set an icon. Any other value
     * leaves the image unchanged, and a null url throws, because switch on a String dereferences
     * it. The typeface is loaded from assets on every call.
     */
    public void setPostTitle(String title, float textSize, String url) {
        postTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
        layoutTitle.setVisibility(View.VISIBLE);
        postTitle.setText(title);
        postTitle.setTextSize(textSize);
        switch (url) {
            case "https://geektimes.ru":
                postImage.setImageResource(R.drawable.geektimes);
                break;
            case "https://habrahabr.ru":
                postImage.setImageResource(R.drawable.habrahabr);
                break;
            case "https://megamozg.ru":
                postImage.setImageResource(R.drawable.megamozg);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackerHelper.getInstance(this).addTrackerListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // A null or empty count removes the tracker item instead of showing it.
        if (!TextUtils.isEmpty(trackerCount)) {
            // Removed before adding so repeated menu preparation never leaves two items with id
            // 12.
            menu.removeItem(12);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_tracker, null, false);
            final Button textViewTracker = (Button) view.findViewById(R.id.item_tracker);
            textViewTracker.setText(trackerCount);
            // Inside TrackerActivity itself the button gets no click listener, so it does not open
            // another copy of that screen.
            if (!(this instanceof TrackerActivity)) {
                textViewTracker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackerActivity.newInstance(BaseActivity.this, prefs.getSiteName(url), prefs.getBaseUrlFromSite(url));
                    }
                });
            }
            menu.add(Menu.NONE, 12, Menu.NONE, "Трекер").setActionView(view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.removeItem(12);
        }
        return true;
    }

    public void setLog(String value) {
        Utils.setLog(value);
    }

    @Override
    public void onTracker(String count) {
        this.trackerCount = count;
        // Makes the system call onPrepareOptionsMenu again, which redraws the button with the new
        // count.
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1234 with a result intent is handled here; other requests only reach
        // the superclass.
        if (requestCode == 1234 && data != null) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
            // 0 is the billing "OK" response code
            if (responseCode == 0) {
                Intent intent = new Intent();
                intent.setAction(HeaderViewHolder.DISABLE_ACTION);
                sendBroadcast(intent);
            }
        }
    }
}
