/*
 * Profile list entry carrying a list of UserHub title and url links.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import java.util.List;

public class UserHubs extends BaseProfileItem {
    public List<UserHub> hubList;
}
