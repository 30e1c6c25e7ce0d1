/*
 * Serializable block produced by PageParser: a type string, the source HTML and, for some types,
 * one parsed helper object. Each constructor fills type, html and at most one helper field. Java
 * overload resolution picks that field from the third argument's static type. The other helpers
 * stay null, so readers must check type before using one.
 */
package com.norvetro.upp;

import com.norvetro.upp.items.ItemCode;
import com.norvetro.upp.items.ItemImage;
import com.norvetro.upp.items.ItemOl;
import com.norvetro.upp.items.ItemTable;
import com.norvetro.upp.items.ItemUl;
import com.norvetro.upp.items.ItemVideo;

public class PageItem extends BaseObject {
    /**
     * One of the Item constants, or a custom type registered through a SelectItem.
     */
    public String type;
    public ItemTable table;
    public ItemOl ol;
    public ItemUl ul;
    public ItemCode code;
    public String html;
    public ItemImage image;
    public ItemVideo video;

    /**
     * Leaves every field null.
     */
    public PageItem() {
    }

    public PageItem(String type, String html) {
        this.type = type;
        this.html = html;
    }

    public PageItem(String type, String html, ItemImage image) {
        this.type = type;
        this.html = html;
        this.image = image;
    }

    public PageItem(String type, String html, ItemVideo video) {
        this.type = type;
        this.html = html;
        this.video = video;
    }

    public PageItem(String type, String html, ItemCode code) {
        this.type = type;
        this.html = html;
        this.code = code;
    }

    public PageItem(String type, String html, ItemOl ol) {
        this.type = type;
        this.html = html;
        this.ol = ol;
    }

    public PageItem(String type, String html, ItemUl ul) {
        this.type = type;
        this.html = html;
        this.ul = ul;
    }

    public PageItem(String type, String html, ItemTable table) {
        this.type = type;
        this.html = html;
        this.table = table;
    }

}
