/*
 * List footer holder that adds a text view and a progress wheel, found by id, to the inherited
 * card.
 */
package com.norvetro.geekhabr.classes;

import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.norvetro.geekhabr.R;

public class FooterHolder extends BaseHolder {

    public TextView footerText;
    public ProgressWheel footerProgress;

    public FooterHolder(View view) {
        super(view);
        footerText = (TextView) view.findViewById(R.id.footerTextView);
        footerProgress = (ProgressWheel) view.findViewById(R.id.footerProgressBar);
    }
}
