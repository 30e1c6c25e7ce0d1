/*
 * Serializable type and tag pair; the constructor takes type before tag, the reverse of the field
 * order.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class SelectItem extends BaseObject {
    public String tag;
    public String type;


    public SelectItem(String type, String tag) {
        this.tag = tag;
        this.type = type;

    }
}
