/*
 * Serializable pair of a title and a deckription text, listed by UserBricks.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class Brick extends BaseObject {

    public String title;
    public String deckription;
}
