/*
 * Callbacks for a page becoming selected or losing selection.
 */
package com.norvetro.geekhabr.classes;

public interface OnPageSelectedListener {
    void onPageSelect();
    void onPageUnselect();
}
