/*
 * Floating button whose show and hide slide it vertically with an animated translation instead of
 * the default behavior; both constructors load the margin once so hide can push the button fully
 * below its resting spot.
 */
package com.norvetro.geekhabr.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.norvetro.geekhabr.R;

public class CustomFloatingActionButton extends FloatingActionButton {
    private int fabMargin;

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFloatingActionButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        fabMargin = getResources().getDimensionPixelSize(R.dimen.fab_margin);
    }

    @Override
    public void show() {
        animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
    }

    @Override
    public void hide() {
        // The offset is height plus margin, e.g. 56 px + 16 px = 72 px down; show brings the
        // translation back to 0.
        animate().translationY(this.getHeight() + fabMargin).setInterpolator(new AccelerateInterpolator(2)).start();
    }
}
