/*
 * Declares three host callbacks: resume at a position, back-press handling, and action-bar show or
 * hide.
 */
package com.norvetro.geekhabr.fragments;

public interface FragmentLifecycle {

    void onResumeFragment(int position);

    boolean onChromeClientBackPresed();

    void onShowHideAb(boolean show);

}
