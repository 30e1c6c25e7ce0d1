/*
 * Converts dimensions using the display density, truncating the product to an int.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

import android.content.Context;
import android.util.DisplayMetrics;

public class Utils {

    public static int dpToPx(Context context, int dpValue) {
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        return (int) (dpValue * d.density);
    }

    /**
     * Computes the same product as dpToPx: at density 2.0, 16 becomes 32.
     */
    public static int pxToDp(Context context, int pxValue) {
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        return (int) (pxValue * d.density);
    }

}
