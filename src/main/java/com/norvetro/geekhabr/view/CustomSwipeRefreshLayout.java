/*
 * Pull-to-refresh layout that sets its progress indicator background from the app-wide primary
 * color value when it is constructed.
 */
package com.norvetro.geekhabr.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.norvetro.geekhabr.App;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private int progressBuskgroundColor;

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before init, because init only applies the stored field.
        progressBuskgroundColor = App.getInstance().getColorResPrimary();
        init(context);
    }

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context){
         setProgressBackgroundColor(progressBuskgroundColor);
    }

}
