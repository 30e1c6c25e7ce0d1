/*
 * Pairs a string id with an int padding. Both fields are public and mutable.
 */
package com.norvetro.geekhabr.classes;

public class DoomPadding {
    public String id;
    public int padding;
    
    public DoomPadding(String id, int padding){
        this.id = id;
        this.padding = padding;
    }
}
