/*
 * Thin wrapper that builds a PageParser with the default selectors and forwards selector,
 * text-mode and parse calls to it.
 */
package com.norvetro.upp;

import android.content.Context;

import java.util.List;

public class UniversalPageParser{
    private Context context;
    private PageParser parser;
    public UniversalPageParser(Context context) {
        this.context=context;
        getNewParser();
        apenedBaseItem();
    }

    public void getNewParser(){
        // Replaces the parser with a fresh one, dropping registered selectors, any listener and
        // earlier results; call apenedBaseItem or apened again afterwards.
        parser=new PageParser(context);
    }
    public void  apened(String type,String tag){
        // Custom selectors go after any already registered, so on equal positions the earlier ones
        // win.
        parser.items.add(new SelectItem(type,tag));
    }
    public void apenedBaseItem(){
        parser.apenetBaseItem();
    }
    public void apenedText(boolean apenedText){
        parser.setApenedText(apenedText);
    }
    public List<PageItem> getPageItemList(String text){
        return parser.getItemList(text);
    }

    public PageParser getParser() {
        return parser;
    }
}
