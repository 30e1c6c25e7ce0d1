/*
 * Data holder that adds one public string field to BaseObject.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class PostForm extends BaseObject {
    /**
     * No initializer, so it stays null until a caller assigns it.
     */
    public String form;
}
