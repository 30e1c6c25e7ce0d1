/*
 * Shows the static post-error layout; it holds no state and does nothing beyond inflating that
 * layout.
 */
package com.norvetro.geekhabr.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetro.geekhabr.R;

public class PostErrorFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_error, container, false);
    }
}
