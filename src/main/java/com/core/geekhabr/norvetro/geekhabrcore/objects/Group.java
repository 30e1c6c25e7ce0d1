/*
 * Title and numeric id pair, set through the constructor or left as null and zero; it is not
 * Serializable.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class Group {
    public String title;
    public long id;

    public Group(String title, long id) {
        super();
        this.title = title;
        this.id = id;
    }

    public Group() {}


}
