/*
 * Wraps a PageParser built with the Android Context: callers add SelectItem entries, set its
 * append-text flag, then turn a page string into PageItem objects.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp;

import android.content.Context;

import com.norvetro.upp.PageItem;
import com.norvetro.upp.PageParser;
import com.norvetro.upp.SelectItem;

import java.util.List;

public class UniversalPageParser {
    private PageParser parser;
    private Context context;
 public UniversalPageParser(Context context){
     this.context=context;
     // The parser must exist before the base item is appended to it.
     getNewParser();
     apenedBaseItem();
 }

    /**
     * Replacing the parser drops items appended to the old one, and the base item is not re-added
     * here.
     */
    public void getNewParser(){
         parser = new PageParser(context);
 }
public void apened(String type, String tag){
    parser.items.add( new SelectItem(type,tag));
}
public void apenedBaseItem(){
    parser.apenetBaseItem();
}
public void apenedText(boolean apenedText){
     parser.setApenedText(apenedText);
}
public List<PageItem> getPageItemList(String page){
    return parser.getItemList(page);
}
public PageParser getParser(){
    return parser;
}

}
