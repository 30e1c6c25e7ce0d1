/*
 * Models an unordered-list fragment. The constructor parses the HTML and sets up ulItems, whose
 * entries are Ul objects, each pairing a Context with a list of PageItem entries.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items;

import android.content.Context;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PageItem;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ItemUl extends BaseItem {

    public List<Ul> ulItems;
    public ItemUl(Context c, String html) {
        super(c);
        parseHtml(html);
    }

    private void parseHtml(String html) {
        Document doc = getDocument(html);

        Elements lis = doc.select("li");
        ulItems = new ArrayList<>();
        for(int i = 0; i < lis.size(); i++) {
            Element li = lis.get(i);
            li.toString();
        }
    }

    /**
     * This is an inner class, not a static one, so each Ul has to be created through an enclosing
     * ItemUl instance.
     */
    public class Ul extends BaseItem {
        public List<PageItem> list;
        public Ul(Context c, List<PageItem> list) {
            super(c);
            this.list = list;
        }
    }
}
