/*
 * Holds title and text as int values; the no-argument constructor leaves both at zero.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class GeekHabr extends BaseObject{
    public int title;
    public int text;

    public GeekHabr() {}
}
