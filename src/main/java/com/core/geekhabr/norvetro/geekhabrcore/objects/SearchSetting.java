/*
 * Serializable title with an action flag that is false by default.
 */
package com.core.geekhabr.norvetro.geekhabrcore.objects;

public class SearchSetting extends BaseObject {
    public String title;
    public boolean action;

    public SearchSetting() {}
}
