/*
 * A RecyclerView subclass with no behaviour of its own; its three constructors pass straight
 * through, so it can be inflated from XML, with or without a style, or built in code.
 */
package com.norvetro.geekhabr.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class ReaderListView extends RecyclerView {

    public ReaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderListView(Context context) {
        super(context);
    }
}
