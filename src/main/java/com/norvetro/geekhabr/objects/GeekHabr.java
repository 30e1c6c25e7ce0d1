/*
 * Serializable pair of int fields, title and text, with no behavior.
 */
package com.norvetro.geekhabr.objects;

public class GeekHabr extends BaseObject {
    public int title ;
    public int text ;

}
