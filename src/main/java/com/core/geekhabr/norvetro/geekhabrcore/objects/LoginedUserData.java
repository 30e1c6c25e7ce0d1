/*
 * Serializable bundle of strings for a logged-in session: the phpsesid and hsecid values, the
 * user, exit, session and image urls, and the user's name and text.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class LoginedUserData extends BaseObject {
    public String phpsesid;
    public String hsecid;
    public String user_url;
    public String exit_url;
    public String session_url;
    public String image_url;
    public String user_name;
    public String user_text;

}
