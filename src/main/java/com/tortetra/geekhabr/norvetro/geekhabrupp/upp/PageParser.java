/*
 * Splits a parsed HTML element into a flat, ordered list of PostContent blocks, one per top-level
 * child node. Each child is checked for an embedded video, image, quote, preformatted code and
 * table, in that priority order. Anything else becomes text, which is merged into an immediately
 * preceding text block.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Tag;

/**
 * Парсер содержимого страницы
 */
public class PageParser {

    public List<PostContent> getContentList(Element document) {
        List<PostContent> contents = new ArrayList<>();
        // The copy is needed because appendChild below moves each node out of document, which
        // would change the list while it is being iterated.
        List<Node> list = new ArrayList<>();

        list.addAll(document.childNodes());
        // Last block added; used to join consecutive text nodes.
        PostContent old = null;

        for (Node node : list) {
            try {
                PostContent content = new PostContent();

                // Temporary wrapper so select also matches the node itself, not only its
                // descendants.
                Element e = new Element(Tag.valueOf("t"), "");
                e.appendChild(node);

                Element video = e.select("iframe").first();
                Element image = e.select("img").first();
                Element blockquote = e.select("blockquote").first();
                Element pre = e.select("pre").first();
                Element table = e.select("table").first();
                // Only the first match of the highest-priority kind is kept; a paragraph holding
                // both an img and text becomes a single IMAGE block, and its text is dropped.
                if (video != null) {
                    content.type = Item.VIDEO;
                    // jsoup returns an empty string when src is absent.
                    content.value = video.attr("src");
                    contents.add(content);
                    old = content;
                } else if (image != null) {
                    content.type = Item.IMAGE;
                    content.value = image.attr("src");
                    contents.add(content);
                    old = content;
                } else if (blockquote != null) {
                    content.type = Item.QUOTE;
                    content.value = blockquote.html();
                    contents.add(content);
                    old = content;
                } else if (pre != null) {
                    Element code = pre.select("code").first();
                    if (code != null) {
                        // Every attribute of the first code element, such as a class, is removed
                        // before the whole pre is serialized.
                        Attributes at = code.attributes();
                        for (Attribute a : at.asList()) {
                            code.removeAttr(a.getKey());
                        }
                    }
                    content.type = Item.CODE;
                    content.value = pre.toString();
                    contents.add(content);
                    old = content;
                } else if (table != null) {
                    content.type = Item.TABLE;
                    content.value = table.toString();
                    Log.e("tr", "table: "+content.value);
                    contents.add(content);
                    old = content;
                } else {
                    // Example: the nodes "Hello", <br>, "world" yield one TEXT block "Hello <br>
                    // world".
                    if (old != null && old.type != null && old.type.contains(Item.TEXT)) {
                        old.value += " " + e.html();
                        contents.set(contents.size() - 1, old);
                    }else {
                        content.type = Item.TEXT;
                        content.value = e.html();
                        contents.add(content);
                        old = content;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return contents;
    }

}
