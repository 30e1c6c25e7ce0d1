/*
 * Base for parsed post fragments: keeps the Android Context passed in by subclasses and turns an
 * HTML string into a jsoup Document.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items;

import android.content.Context;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.BaseObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BaseItem extends BaseObject {

    public Context context;
    public BaseItem(Context c) {
        this.context = c;
    }

    public Document getDocument(String html) {
        return Jsoup.parse(html);
    }
}
