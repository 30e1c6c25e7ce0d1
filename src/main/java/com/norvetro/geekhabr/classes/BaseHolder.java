/*
 * RecyclerView holder base that looks up the row's CardView by id; the field is null if the layout
 * lacks one.
 */
package com.norvetro.geekhabr.classes;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvetro.geekhabr.R;

public class BaseHolder extends RecyclerView.ViewHolder {

    public final CardView cardView;

    public BaseHolder(View view) {
        super(view);

        cardView = (CardView) view.findViewById(R.id.cardView);
    }
}
