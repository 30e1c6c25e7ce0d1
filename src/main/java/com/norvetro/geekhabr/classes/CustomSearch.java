/*
 * Drives a toolbar search box inside an activity. It finds the search container, text field and
 * clear button by id, styles them, wires the keyboard search and clear actions, and shows the box
 * at once. Submitting with the keyboard's search action passes the text to the text-change
 * listener and hides the box. displaySearchView reports each visibility change to the status
 * listener and recolors the action bar and navigation icon. When showing it focuses the field;
 * when hiding it dismisses the keyboard. The activity must supply the search views, a support
 * action bar and a toolbar with a navigation icon.
 */
package com.norvetro.geekhabr.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;
import com.norvetro.geekhabr.activity.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CustomSearch {

    private View searchContainer;
    private ImageView searchClearButton;
    private EditText toolbarSearchView;

    private BaseActivity activity;
    private OnTextChangeListener textChangeListener;
    private OnStatusVisibleListener visibleListener;

    /**
     * Ends by calling displaySearchView(true), so the status listener fires during construction,
     * before the caller holds the returned object.
     */
    public CustomSearch(BaseActivity activity,
                        OnTextChangeListener textChangeListener,
                        OnStatusVisibleListener visibleListener) {
        this.activity = activity;
        this.textChangeListener = textChangeListener;
        this.visibleListener = visibleListener;

        searchContainer = activity.findViewById(R.id.search_container);
        toolbarSearchView = (EditText) activity.findViewById(R.id.search_view);
        searchClearButton = (ImageView) activity.findViewById(R.id.search_clear);
        searchClearButton.setImageResource(R.drawable.abc_ic_clear_material);
        searchClearButton.setColorFilter(activity.getResources().getColor(R.color.white));

        // Writes the private TextView field mCursorDrawableRes by reflection to apply a custom
        // cursor drawable. If the field is absent or inaccessible, the exception is ignored and
        // the default cursor stays.
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(toolbarSearchView, R.drawable.search_cursor);
        } catch (Exception ignored) {
        }

        toolbarSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed. Returning false for other actions lets
                // the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CustomSearch.this.textChangeListener.onTextChange(toolbarSearchView.getText().toString());
                    displaySearchView(false);
                    handled = true;
                }
                return handled;
            }
        });

        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a non-empty field clears it, and a tap on an empty field hides the
                // search box, so two taps close a box with text.
                String text = toolbarSearchView.getText().toString();
                if (text.length() == 0) {
                    displaySearchView(false);
                } else {
                    toolbarSearchView.setText("");
                }
            }
        });

        displaySearchView(true);
    }

    public void setSearchText(String text) {
        toolbarSearchView.setText(text);
    }

    public String getSearchText() {
        return toolbarSearchView.getText().toString();
    }

    /**
     * Request code for the voice recognition activity; results carrying it come back through the
     * activity's onActivityResult.
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 100;

    public void displaySearchView(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // The action bar gets the app's primary color from App.getInstance on both show and hide.
        int color = App.getInstance().colorPrimary;
        int colorIcon;
        if (visible) {
            colorIcon = R.color.white;
        } else {
            colorIcon = R.color.white;
        }

        visibleListener.onStatusVisible(visible);

        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        // getToolbarNavigationIcon can return null, so the toolbar must have a navigation icon for
        // the tint call to succeed.
        ImageView icon = (ImageView) getToolbarNavigationIcon(activity.toolbar);
        int white = activity.getResources().getColor(colorIcon);
        icon.setColorFilter(white);
        searchContainer.setVisibility(visibility);

        // When showing, a synthetic down and up touch at (0,0) is dispatched to the field 200 ms
        // after the focus request, as a tap would be, so the soft keyboard can appear. When
        // hiding, the keyboard is dismissed using the field's window token.
        if (visible) {
            toolbarSearchView.requestFocus();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    toolbarSearchView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200L);
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(toolbarSearchView.getWindowToken(), 0);
        }
    }

    /**
     * Launches free-form speech recognition with a Russian spoken prompt, tagged with
     * VOICE_RECOGNITION_REQUEST_CODE.
     */
    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Говорите");
        activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Finds the navigation button by content description. If none is set, a placeholder
     * description is set temporarily so findViewsWithText can match it. hadContentDescription is
     * true when the existing description is empty, and only then is the description reset to null.
     * Returns the first match, or null.
     */
    private View getToolbarNavigationIcon(Toolbar toolbar) {
        //check if contentDescription previously was set
        boolean hadContentDescription = android.text.TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        String contentDescription = !hadContentDescription ? toolbar.getNavigationContentDescription().toString() : " navigationIcon ";
        toolbar.setNavigationContentDescription(contentDescription);
        final ArrayList<View> potentialViews = new ArrayList<View>();
        //find the view based on it's content description, set programmatically or with android:contentDescription
        toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navIcon = null;
        if (potentialViews.size() > 0) {
            navIcon = potentialViews.get(0);
        }
        //Restore nav icon content description
        if (hadContentDescription) {
            toolbar.setNavigationContentDescription(null);
        }
        return navIcon;
    }

    /**
     * Receives the query text when the user submits from the keyboard's search action.
     */
    public interface OnTextChangeListener {

        public void onTextChange(String text);
    }

    /**
     * Notified on each call of displaySearchView, including the initial show in the constructor.
     */
    public interface OnStatusVisibleListener {

        public void onStatusVisible(boolean visible);
    }
}
