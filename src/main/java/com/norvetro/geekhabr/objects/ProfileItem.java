/*
 * Serializable pair of title and content strings with no behavior.
 */
package com.norvetro.geekhabr.objects;

public class ProfileItem extends BaseObject {
   public String title ;
   public String content ;
}
