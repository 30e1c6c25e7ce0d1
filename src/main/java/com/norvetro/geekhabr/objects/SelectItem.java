/*
 * Serializable tag and type pair; the constructor takes type first, then tag.
 */
package com.norvetro.geekhabr.objects;

public class SelectItem extends BaseObject {
    public String tag;
    public String type;

    public SelectItem(String type, String tag) {
        this.tag = tag;
        this.type = type;
    }
}
