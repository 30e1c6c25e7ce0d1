/*
 * Shared constants: a read-only marker string, three site base addresses, and the two integer site
 * codes (0 and 1) that BasePreference.getSiteFromUrl returns.
 */
package com.core.geekhabr.norvetro.geekhabrcore.classes;

public class BaseGeekMebu {

    public static final String READ_ONLY = "read-only";

    public static final String base_habr_url = "https://habrahabr.ru";

    public static final String base_geek_url = "https://geektimes.ru";

    public static final String base_tm_url = "https://tmfeed.ru";

    public static final int HABRAHABR = 0;

    public static final int GEEKTIME = 1;


    public BaseGeekMebu() {

    }




}
