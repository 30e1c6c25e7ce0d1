/*
 * Frame that stacks a theme-dependent placeholder icon under a full-size image slot, so callers
 * can load a picture into getImage() and leave getEmpty() showing when nothing is loaded. Each
 * constructor builds the same two centered LinearLayout wrappers, and the one added second draws
 * above the first.
 */
package com.norvetro.geekhabr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvetro.geekhabr.App;
import com.norvetro.geekhabr.R;

public class ItemImageView extends FrameLayout {
    /**
     * Placeholder icon kept at its natural size and centered; its drawable follows the light or
     * dark theme preference at construction time.
     */
    private ImageView empty;
    /**
     * Fills the frame and center-crops, so it covers the placeholder once it holds a drawable.
     */
    private ImageView image;

    public ImageView getImage() {
        return image;
    }

    public ImageView getEmpty() {
        return empty;
    }

    public ItemImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ItemImageView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        ViewGroup.LayoutParams topParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(topParams);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        empty = new ImageView(context);
        empty.setLayoutParams(params);
        empty.setImageResource(App.getInstance().getPrefs().isWhiteTheme() ? R.drawable.no_image_light : R.drawable.no_image_dark);

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(layoutParams);
        layout.addView(empty);

        LinearLayout ilayout = new LinearLayout(context);
        LinearLayout.LayoutParams ilayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ilayout.setGravity(Gravity.CENTER);
        ilayout.setLayoutParams(ilayoutParams);
        ilayout.addView(image);

        // Order matters: the placeholder layout goes in first, so the image layout added after it
        // is drawn on top.
        addView(layout);
        addView(ilayout);

    }

}
