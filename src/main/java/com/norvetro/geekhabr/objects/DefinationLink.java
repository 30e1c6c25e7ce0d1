/*
 * Serializable pair of public title and url strings with no behavior.
 */
package com.norvetro.geekhabr.objects;

public class DefinationLink extends BaseObject{
    public String title ;
    public String url ;

}
