/*
 * Holds a text fragment's raw HTML unchanged, for a view to render later.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items;

import android.content.Context;

public class ItemText extends BaseItem {

    public String html;
    public ItemText(Context c, String html) {
        super(c);
        this.html = html;
    }
}
