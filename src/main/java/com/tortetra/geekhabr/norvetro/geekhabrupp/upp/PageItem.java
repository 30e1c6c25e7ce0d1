/*
 * Serializable holder for one typed block of page content: a type tag, its HTML and a structured
 * payload. Each payload constructor sets type and html plus a single payload field and leaves the
 * others null, so readers should check the field that matches the type.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.ItemCode;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.ItemImage;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.ItemOl;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.ItemTable;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.ItemUl;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.ItemVideo;

public class PageItem extends BaseObject {

    public String type;

    public String html;

    public ItemImage image;

    public ItemVideo video;

    public ItemCode code;

    public ItemOl ol;

    public ItemUl ul;

    public ItemTable table;

    /**
     * The no-argument constructor leaves every field null.
     */
    public PageItem(){

    }

    public PageItem(String type, String html){
        this.type = type;
        this.html = html;
    }

    /**
     * The overloads differ only in payload type, so passing a bare null as the third argument
     * needs a cast to pick one.
     */
    public PageItem(String type, String html, ItemImage item){
        this.type = type;
        this.html = html;
        this.image = item;
    }

    public PageItem(String type, String html, ItemVideo item){
        this.type = type;
        this.html = html;
        this.video = item;
    }

    public PageItem(String type, String html, ItemCode item){
        this.type = type;
        this.html = html;
        this.code = item;
    }

    public PageItem(String type, String html, ItemOl item){
        this.type = type;
        this.html = html;
        this.ol = item;
    }

    public PageItem(String type, String html, ItemUl item){
        this.type = type;
        this.html = html;
        this.ul = item;
    }

    public PageItem(String type, String html, ItemTable table){
        this.type = type;
        this.html = html;
        this.table = table;
    }

}
