package com.norvetro.upp;

import com.norvetro.upp.items.ItemCode;
import com.norvetro.upp.items.ItemImage;
import com.norvetro.upp.items.ItemOl;
import com.norvetro.upp.items.ItemTable;
import com.norvetro.upp.items.ItemUl;
import com.norvetro.upp.items.ItemVideo;

public class PageItem extends BaseObject {
    public String type;
    public ItemTable table;
    public ItemOl ol;
    public ItemUl ul;
    public ItemCode code;
    public String html;
    public ItemImage image;
    public ItemVideo video;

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

    public PageItem(String type, String html, ItemVideo image) {
        this.type = type;
        this.html = html;
        this.video = image;
    }

    public PageItem(String type, String html, ItemCode image) {
        this.type = type;
        this.html = html;
        this.code = image;
    }

    public PageItem(String type, String html, ItemOl image) {
        this.type = type;
        this.html = html;
        this.ol = image;
    }

    public PageItem(String type, String html, ItemUl image) {
        this.type = type;
        this.html = html;
        this.ul = image;
    }

    public PageItem(String type, String html, ItemTable image) {
        this.type = type;
        this.html = html;
        this.table = image;
    }

}
