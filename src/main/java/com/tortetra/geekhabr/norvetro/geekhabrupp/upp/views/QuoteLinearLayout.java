/*
 * A plain LinearLayout subclass that adds only the two standard constructors, giving layouts a
 * distinct view type.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QuoteLinearLayout extends LinearLayout {

    public QuoteLinearLayout(Context context) {
        super(context, null);
    }

    public QuoteLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
