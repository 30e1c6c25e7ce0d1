/*
 * Reads the first iframe of an HTML fragment into its source URL and its integer width and height.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items;

import android.content.Context;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ItemVideo extends BaseItem {

    public String src;
    /**
     * Both stay 0 unless parsed. If width parses and height does not, only width is set.
     */
    public int width, height;

    public ItemVideo(Context c, String html) {
        super(c);
        parseHtml(html);
    }


    private void parseHtml(String html) {
        Document doc = getDocument(html);
        Element iframe = doc.select("iframe").first();

        this.src = iframe.attr("src");
        String h = iframe.attr("height"),
               w = iframe.attr("width");

        try {
            width = Integer.parseInt(w);
            height = Integer.parseInt(h);
        } catch(Throwable t) {

        }
    }
}
