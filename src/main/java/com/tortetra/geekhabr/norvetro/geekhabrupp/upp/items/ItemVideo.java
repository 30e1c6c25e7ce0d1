package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items;

import android.content.Context;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ItemVideo extends BaseItem {

    public String src;
    public int width, height;

    public ItemVideo(Context c, String html) {
        super(c);
        parseHtml(html);
    }


    private void parseHtml(String html) {
        Document doc = getDocument(html);
        Element img = doc.select("iframe").first();

        this.src = img.attr("src");
        String h = img.attr("height"),
               w = img.attr("width");

        try {
            width = Integer.parseInt(w);
            height = Integer.parseInt(h);
        } catch(Throwable t) {

        }
    }
}
