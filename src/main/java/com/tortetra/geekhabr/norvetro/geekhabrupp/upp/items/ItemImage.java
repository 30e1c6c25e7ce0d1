/*
 * Parses the first img tag of an HTML fragment into public fields: source URL, alt and title text,
 * and pixel width and height. The constructor runs the parse, so the fields are filled once
 * construction returns.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items;

import android.content.Context;
import android.view.ViewGroup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ItemImage extends BaseItem {

    public String src;
    public String alt;
    public String title;
    /**
     * Both start as WRAP_CONTENT. If width fails to parse, height is never tried and both stay
     * WRAP_CONTENT. If only height fails, width keeps its parsed value.
     */
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT,
               height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ItemImage(Context c, String html) {
        super(c);
        parseHtml(html);
    }

    private void parseHtml(String html) {
        Document doc = getDocument(html);
        Element img = doc.select("img").first();

        this.src = prepareImageUrl(img.attr("src"));
        String h = img.attr("height"),
               w = img.attr("width");
        this.alt = img.attr("alt");
        this.title = img.attr("title");

        try {
            width = Integer.parseInt(w);
            height = Integer.parseInt(h);
        } catch(Throwable t) {

        }
    }

    private String prepareImageUrl(String url) {
        if (url.indexOf("https:") < 0 ) {
            if(url != null && url.length() >= 5 && ! url.substring(0, 5).equals("http:")) {
                url = "http:" + url;
            }
        }
        return url;
    }

}
