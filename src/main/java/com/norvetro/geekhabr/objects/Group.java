/*
 * Title and numeric id pair, with an empty constructor and one that fills both.
 */
package com.norvetro.geekhabr.objects;

public class Group {
    public String title ;
    public long id ;

    public Group() {
    }
    public Group(String title , long id) {
        this.title=title;
        this.id=id;
    }
}
