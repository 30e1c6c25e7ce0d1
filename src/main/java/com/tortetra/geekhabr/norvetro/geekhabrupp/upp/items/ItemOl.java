/*
 * Turns an ordered-list HTML fragment into numbered lines. Each li becomes its inner HTML after a
 * bold index that starts at 1. The lines are kept in ulItems and joined into one HTML string, uls.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ItemOl extends BaseItem {

    public List<String> ulItems;
    public String uls;
    public ItemOl(Context c, String html) {
        super(c);
        parseHtml(html);
    }

    private void parseHtml(String html) {

        // Removes the ol tags and the super_tag_ol marker before parsing, so only the li elements
        // shape the output.
        html = html.replaceAll("<ol>", "");
        html = html.replaceAll("</ol>", "");
        html = html.replaceAll("super_tag_ol", "");
        Document doc = getDocument(html);

        Elements lis = doc.select("li");
        ulItems = new ArrayList<>();
        for(int i = 0; i < lis.size(); i++) {
            Element li = lis.get(i);
            // For three items a, b, c, uls becomes "<b>1</b> a<br /><b>2</b> b<br /><b>3</b> c<br
            // />", ending with a break.
            ulItems.add("<b>" + (i + 1) + "</b> " + li.html());
        }
        StringBuilder sb = new StringBuilder();
        for(String str: ulItems) {
            sb.append(str).append("<br />");
        }
        uls = sb.toString();
    }
}
