/*
 * Extends the card holder with the voting row's views: a container plus minus, plus and score text
 * views. All are looked up once by id at construction. A layout without these ids leaves the
 * matching fields null.
 */
package com.norvetro.geekhabr.classes;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvetro.geekhabr.R;

public class BaseVoteHolder extends BaseHolder {

    public final LinearLayout itemVotingLayout;
    public final TextView itemVotingMinus;
    public final TextView itemVotingPlus;
    public final TextView itemVotingView;

    public BaseVoteHolder(View view) {
        super(view);

        itemVotingLayout = (LinearLayout) view.findViewById(R.id.item_voting_layout);
        itemVotingMinus = (TextView) view.findViewById(R.id.item_voting_minus);
        itemVotingPlus = (TextView) view.findViewById(R.id.item_voting_plus);
        itemVotingView = (TextView) view.findViewById(R.id.item_voting_view);
    }
}
