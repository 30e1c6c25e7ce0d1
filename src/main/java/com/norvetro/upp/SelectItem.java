/*
 * Selector tag and output type pair; the constructor takes type first.
 */
package com.norvetro.upp;

public class SelectItem {
    public String tag;
    public String type;
    public SelectItem(String type,String tag){
        this.tag=tag;
        this.type=type;
    }
}
