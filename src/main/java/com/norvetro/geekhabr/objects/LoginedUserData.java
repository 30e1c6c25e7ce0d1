/*
 * Serializable record of five public strings, set and read directly.
 */
package com.norvetro.geekhabr.objects;

public class LoginedUserData extends BaseObject {
   public String user_name;
   public String user_text;
   public String image_url;
   public String exit_url;
   public String user_url;
}
