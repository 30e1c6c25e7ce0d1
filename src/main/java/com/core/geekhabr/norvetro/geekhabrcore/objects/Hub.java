/*
 * Serializable hub record made of string fields plus a profiled flag. The flag is stored as a
 * boolean but is read and written as 1 or 0 through setProfiled and getProfiled, so callers that
 * work with integers can round-trip it.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class Hub extends BaseObject {
    public String id;
    public String title;
    public String url;
    public String page_url;
    public String postCounts;
    public String users;
    public String habraIndex;
    public String deck;
    public String image;
    public String memberCounts;
    public String value;
    public String tags;
    public boolean profiled;


    public Hub() {

    }

    /**
     * Only 1 sets the flag; any other value, such as 0, 2 or -1, clears it.
     */
    public void setProfiled(int flag) {
        if (flag == 1) {
            profiled = true;
        } else {
            profiled = false;
        }
    }

    public int getProfiled() {
        if (profiled) {
            return 1;
        }
        return 0;
    }



}
