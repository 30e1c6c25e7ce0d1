package com.norvetro.geekhabr.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

public abstract class MediaActivity extends BaseActivity {

    /*
        Base of the media screens: home closes the screen, "Поделиться" shares getDefaultIntent()
     */

    private static final int MENU_SHARE = 1;

    public abstract Intent getDefaultIntent();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "Поделиться");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case MENU_SHARE:
                startActivity(Intent.createChooser(getDefaultIntent(), "Поделиться"));
                break;
        }
        return true;
    }
}
