/*
 * Serializable wrapper around a single public form string.
 */
package com.norvetro.geekhabr.objects;

public class PostForm extends BaseObject{

    public String form ;
}
