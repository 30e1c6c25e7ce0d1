/*
 * Profile list entry carrying a list of Brick title and deckription pairs.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

import java.util.List;

public class UserBricks extends BaseProfileItem {
    public List<Brick> bricks;
}
