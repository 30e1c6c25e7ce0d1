/*
 * Empty common parent for profile list entries such as ProfileItem, UserBricks and UserHubs.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class BaseProfileItem extends BaseObject  {

}
