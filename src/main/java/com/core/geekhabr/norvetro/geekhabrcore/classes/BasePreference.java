/*
 * Wraps a Context together with its default SharedPreferences, and maps a page URL to one of the
 * two integer site codes defined in BaseGeekMebu.
 */
package com.core.geekhabr.norvetro.geekhabrcore.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BasePreference {

    public Context context;

    public SharedPreferences prefs;

    public BasePreference(Context context) {

        this.context = context;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Any url without the substring checked below yields GEEKTIME (1), even an empty string; a
     * null url throws NullPointerException.
     */
    public int getSiteFromUrl(String url) {

        int site;

        if (url.contains("habrahabr.ru"))
            site = BaseGeekMebu.HABRAHABR;
        else
            site = BaseGeekMebu.GEEKTIME;

        return site;
    }



}
