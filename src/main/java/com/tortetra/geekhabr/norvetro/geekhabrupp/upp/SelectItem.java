/*
 * Pairs a type string with a tag string, both set by the constructor.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

public class SelectItem {
    public String type;
    public String tag;

    public SelectItem(String type, String tag) {
        this.tag = tag;
        this.type = type;
    }
}
