/*
 * Holds two strings and a support-library Fragment; unlike most records here it is not
 * Serializable.
 */
package com.norvetro.geekhabr.objects;

import android.support.v4.app.Fragment;

public class GeekMenuItem {
    public String title ;
    public String subTitle ;
    public Fragment fragment ;
}
