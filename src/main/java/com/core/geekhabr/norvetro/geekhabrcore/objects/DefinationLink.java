/*
 * Serializable title and url pair held in a Defination's link list.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class DefinationLink extends BaseObject {
    public String title;
    public String url;
}
