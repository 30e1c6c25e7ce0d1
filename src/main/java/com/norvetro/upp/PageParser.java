/*
 * Splits an HTML string into an ordered sequence of PageItem blocks. Runs of visible text between
 * registered elements become text items, and each registered element becomes a typed item.
 * getItemList first puts a marker before registered tags so their positions can be found in the
 * raw string. It then loops: getNextType finds the earliest registered element, getItem works out
 * where it ends, and the consumed prefix is cut off. With no selectors in items, the whole input
 * comes back as one text item.
 */
package com.norvetro.upp;

import android.content.Context;
import android.text.TextUtils;

import com.norvetro.upp.items.ItemCode;
import com.norvetro.upp.items.ItemImage;
import com.norvetro.upp.items.ItemOl;
import com.norvetro.upp.items.ItemTable;
import com.norvetro.upp.items.ItemUl;
import com.norvetro.upp.items.ItemVideo;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

public class PageParser {
    /**
     * Candidate cut positions for the current pass: the next element's start, if any, then the
     * remaining text length; rebuilt every pass.
     */
    List<Integer> index = new ArrayList<>();
    /**
     * Collected output. It is created only with the parser and never cleared here, so a second
     * getItemList call also returns the earlier items.
     */
    List<PageItem> list = new ArrayList<>();
    List<PageParserItem> posts = new ArrayList<>();
    /**
     * Selector tag and output type pairs, checked in list order; when two start at the same
     * position the earlier entry wins.
     */
    public List<SelectItem> items = new ArrayList<>();
    /**
     * Passed to each ItemImage, ItemVideo, ItemCode, ItemUl, ItemOl and ItemTable built from a
     * match.
     */
    private Context context;

    public PageParser(Context context) {
        this.context = context;
    }

    /**
     * The full marker is this prefix, an underscore and the tag, for example super_tag_pre.
     */
    private final String SUPER_TAG ="super_tag";
    /**
     * When false, text between elements is dropped and only registered elements are emitted.
     */
    private boolean apenedText=true;
    /**
     * With a listener set, each item is handed over as soon as it is found and the returned list
     * gains nothing new.
     */
    public void setOnAddViewListener(OnAddViewListener onAddViewListener){
        this.onAddListener=onAddViewListener;
    }
   private OnAddViewListener onAddListener;

   /**
    * Receives each PageItem in document order as getItemList produces it.
    */
   public interface OnAddViewListener{
       void onAddView(PageItem item);
   }

    /**
     * Returns null for null input. Otherwise it returns the shared list after the whole text, or
     * the part before a failure, has been processed.
     */
    public List<PageItem> getItemList(String text) {

        if (text != null) {
            // Markers let getNextType find a tag's position in the raw string; with tag pre, <pre>
            // becomes super_tag_pre<pre>. replaceAll treats the tag as a regular expression.
            for (SelectItem item:items){
                // Gallery divs are marked at their id attribute, which is rewritten to post_id at
                // the same time.
                if (item.tag.equals("div.gallery")) {
                    text=text.replaceAll("<div id=\"gallery",SUPER_TAG+"_"+item.tag+"<div post_id=\"gallery");
                    continue;
                }
                if (item.tag.equals("div.poll")) {
                    text=text.replaceAll("<div class=\"poll\">",SUPER_TAG+"_"+item.tag+"<div class=\"poll\">");
                    continue;
                }
                // Class or id selectors other than the two above get no marker, so getNextType
                // falls back to searching for the element's serialized HTML.
                if(!(item.tag.indexOf(".") > 0 || item.tag.indexOf("#") > 0)){
                text = text.replaceAll("<" +item.tag,SUPER_TAG+"_"+item.tag+"<"+ item.tag);}
            }

            // Each <li> gains a leading bullet and each </li> a following <br>, so list entries
            // left inside text runs show as bulleted lines.
            text = text.replaceAll("<li>", "• <li>");
            text = text.replaceAll("</li>", "</li><br>");

            // Always the current remaining length; it is appended as the final cut position each
            // pass.
            int pageLenght = text.length();
            // Each pass emits at most one text run and one element, then cuts both off the front
            // of text.
            while (!TextUtils.equals("", text)) {
                try {
                    index = new ArrayList<>();
                    posts = new ArrayList<>();

                    // Null when no registered element remains in text.
                    PageParserItem tempItem = getNextType(text);


                    if (tempItem != null) {
                        index.add(tempItem.index);
                    }

                    // Если это последний цикл то нам нужно что бы мы сдесь добавили в список индексов
                    // элемент конца
                    index.add(pageLenght);
                    // The start of the next element, or the whole remaining length when none was
                    // found, so the text run covers everything before it.
                    int indexSero = index.get(0);

                    //Если разрешено писать текст
                    if(isApenedText()) {
                        // Если это не последний цикл то мы добавляем текст
                        String pageItem = text.substring(0, indexSero);
                        // Strips all markup; a run with no visible text, such as a lone <br>, is
                        // skipped.
                        String plainText =Jsoup.clean(pageItem, Whitelist.none());
                        //Если это текст то что-то добавляем
                        if (pageItem != null && !TextUtils.equals("", pageItem) && !TextUtils.equals("", plainText)) {
                            // Kept runs are reduced to the tags Jsoup's relaxed whitelist allows
                            // before becoming a text item.
                            pageItem = Jsoup.clean(pageItem, Whitelist.relaxed());
                            if (onAddListener==null) {
                                list.add(new PageItem("text", pageItem));
                            }else {
                                onAddListener.onAddView(new PageItem("text", pageItem));
                            }
                        }
                    }

                    // Проверка на то,что элемент не последний
                    // Если он явлчется последним то выходим из цикла
                    if (index.size() == 1) {
                        // Only the end position is in index, so the final run has just been
                        // emitted and nothing is left to consume.
                        break;
                    }

                    // Ignore, script, header and footer matches are consumed without output; every
                    // other type, including form, is emitted.
                    boolean isUseItem = !tempItem.type.equals(Item.IGNORE)
                            & !tempItem.type.equals(Item.SCRIPT)
                            & !tempItem.type.equals(Item.HEADER)
                            & !tempItem.type.equals(Item.FOOTER);

                    // Если этот элемент не игноривун и не скрипт то добавляем его
                    if (isUseItem) {
                        // Image, video, code, list and table types get a helper built from the
                        // element HTML; quote and any other type carry only type and html.
                        if (onAddListener==null) {
                            // Если нет интерфейса то добавляем в масив и отдаем потом
                            if (tempItem.type.equals(Item.IMAGE)) {
                                list.add(new PageItem(tempItem.type, tempItem.html, new ItemImage(context,tempItem.html)));
                            } else if (tempItem.type.equals(Item.VIDEO)) {
                                list.add(new PageItem(tempItem.type, tempItem.html, new ItemVideo(context,tempItem.html)));
                            } else if (tempItem.type.equals(Item.CODE)) {
                                // Code items also pass the class attribute read from the code
                                // element in getItem.
                                list.add(new PageItem(tempItem.type, tempItem.html, new ItemCode(context,tempItem.html,tempItem.codeTyle)));
                            } else if (tempItem.type.equals(Item.UL)) {
                                list.add(new PageItem(tempItem.type, tempItem.html, new ItemUl(context,tempItem.html)));
                            } else if (tempItem.type.equals(Item.OL)) {
                                list.add(new PageItem(tempItem.type, tempItem.html, new ItemOl(context,tempItem.html)));
                            } else if (tempItem.type.equals(Item.TABLE)) {
                                list.add(new PageItem(tempItem.type, tempItem.html, new ItemTable(context,tempItem.html)));
                            }else if (tempItem.type.equals(Item.QUOTE)) {
                                list.add(new PageItem(tempItem.type,tempItem.html));
                            } else {
                                // Добавляем текст
                                list.add(new PageItem(tempItem.type, tempItem.html));
                            }
                        } else {
                            // А если интерфейс есть то отдаем сразу
                            if (tempItem.type.equals(Item.IMAGE)) {
                                // Same dispatch as the branch above, but delivered to the listener
                                // instead of the list.
                                onAddListener.onAddView(new PageItem(tempItem.type, tempItem.html, new ItemImage(context,tempItem.html)));
                            } else if (tempItem.type.equals(Item.VIDEO)) {
                                onAddListener.onAddView(new PageItem(tempItem.type, tempItem.html, new ItemVideo(context,tempItem.html)));
                            } else if (tempItem.type.equals(Item.CODE)) {
                                onAddListener.onAddView(new PageItem(tempItem.type, tempItem.html, new ItemCode(context,tempItem.html,tempItem.codeTyle)));
                            } else if (tempItem.type.equals(Item.UL)) {
                                onAddListener.onAddView(new PageItem(tempItem.type, tempItem.html, new ItemUl(context,tempItem.html)));
                            } else if (tempItem.type.equals(Item.OL)) {
                                onAddListener.onAddView(new PageItem(tempItem.type, tempItem.html, new ItemOl(context,tempItem.html)));
                            } else if (tempItem.type.equals(Item.TABLE)) {
                                onAddListener.onAddView(new PageItem(tempItem.type, tempItem.html, new ItemTable(context,tempItem.html)));
                            }  else if (tempItem.type.equals(Item.QUOTE)) {
                                onAddListener.onAddView(new PageItem(tempItem.type,tempItem.html));
                            }else {
                                onAddListener.onAddView(new PageItem(tempItem.type, tempItem.html));
                            }
                        }
                    }

                    // Where the next pass starts. Every getItem branch sets lastIndex, so the sum
                    // fallback only runs when lastIndex comes out exactly 0, and plusCount is
                    // never set here and stays 0.
                    int  itemIndex = tempItem.lastIndex == 0 ?
                            tempItem.index + tempItem.html.length()+tempItem.plusCount
                            : tempItem.lastIndex;

                    // Drops the consumed prefix; every later position is relative to this shorter
                    // string.
                    text = text.substring(itemIndex, pageLenght);
                    pageLenght = text.length();
                } catch (Throwable e) {
                    // Any exception, for example substring bounds or a missing child element, ends
                    // the loop, and the items gathered so far are returned. setLog discards the
                    // message.
                    setLog("ERROR: " + e.getMessage());
                    break;
                }
            }

            return list;
        }

        return null;
    }

    private void setLog(String s) {
    }

    /**
     * Метод для нахождения первого попавшегося элемента
     * в представленном списке
     */

    private PageParserItem getNextType(String text) {

        // Parses the whole remaining text again once per selector and keeps the selector whose
        // marker, or lacking one its serialized element, appears earliest. The comparison is
        // strict, so ties keep the earlier selector. If nothing matched, tag stays text and
        // getItem looks for <text> elements, returning null unless the page contains one.
        String resType = "text";
        String tag = resType;
        // Starts past the end, so any position that is found is smaller.
        int index = text.length();
        Document document;
        String superTag=null;

        for (SelectItem item:items){
            document = Jsoup.parse(text);
            Element element = document.select(item.tag).first();
            if (element != null) {
                superTag=SUPER_TAG+"_"+item.tag;
                // Markers precede every occurrence of a plain tag, so the first marker lines up
                // with the first matched element.
                int ci = text.indexOf(superTag);
                if (ci==-1) {
                    // Jsoup's serialization can differ from the source text; then this is -1 and
                    // the check below skips the selector.
                    ci = text.indexOf(element.toString());
                }
                    if (ci < index && ci >= 0) {
                        index = ci;
                        resType = item.type;
                        tag=item.tag;
                    }

            }
        }
        return getItem(resType,tag,SUPER_TAG+"_"+tag,index,text);
    }

    private PageParserItem getItem(String resType,String tag,String superTag,int index ,String text){
        // Finds the first element for tag in a fresh parse and sets lastIndex, the offset in text
        // just past that element, which getItemList uses to cut.
        Document document = Jsoup.parse(text);

        Element ei = document.select(tag).first();
        PageParserItem item = null;

        if (ei != null) {
            item=new PageParserItem();
            item.type=resType;
            item.index=index;
            // For images and videos, the end is the first > after the element's start, reached by
            // skipping tag ends one at a time.
            if (resType.equals(Item.IMAGE) | resType.equals(Item.VIDEO)){
                item.html = ei.toString();
                int consumed = 0;
                item.lastIndex = -1;
                // Сдвигаемся по тегам, пока конец не окажется за началом элемента
                while (item.index >= item.lastIndex) {
                    item.lastIndex = text.indexOf(">");
                    ++item.lastIndex;
                    // consumed turns each position in the shrinking local copy back into an offset
                    // in the text getItemList holds.
                    consumed += item.lastIndex;
                    text = text.substring(item.lastIndex, text.length());
                    item.lastIndex = consumed;
                }
            }else if (resType.equals(Item.QUOTE)){
                // Only the quote's inner HTML is kept; the cut is just past the first
                // </blockquote>, 13 being that tag's length.
                item.html=ei.select("blockquote").first().html();
                item.lastIndex=text.indexOf("</blockquote>")+13;
            }else if (resType.equals(Item.CODE)){
                // Expects a code element inside the pre. Without one, first() is null and the call
                // throws, which ends the parse. The cut lands after the first </pre>, which is 6
                // characters long.
                item.html=ei.select(Item.CODE).first().html();
                item.codeTyle=ei.select(Item.CODE).first().attr("class");
                item.lastIndex=text.indexOf("</pre>")+6;
            }else if (resType.equals(Item.SCRIPT)) {
                item.html=ei.toString();
                // 9 is the length of </script>.
                item.lastIndex=text.indexOf("</script>")+9;
            }else if (resType.equals("gallery")) {
                // The type string gallery is matched literally here; the cut comes after the first
                // </div> in the remaining text.
                item.html=ei.toString();
                item.lastIndex=text.indexOf("</div>")+6;
            }else if (resType.equals("header")) {
                item.html=ei.toString();
                // 9 is the length of both </header> and </footer>.
                item.lastIndex=text.indexOf("</header>")+9;
            }else if (resType.equals("footer")) {
                item.html=ei.toString();
                item.lastIndex=text.indexOf("</footer>")+9;
            } else{
                item.html = ei.toString();
                // Other types assume the serialized element is as long as its source. For example,
                // index 10, a 40-character table and the 15-character marker super_tag_table give
                // 65.
                item.lastIndex=(item.index+item.html.length())+superTag.length();
            }
        }
        return item;
    }

    public void apenetBaseItem() {

        // Default selectors, in order; that order breaks ties in getNextType. ul and ol are not
        // registered here, so lists stay inside text runs unless added.
        items.add(new SelectItem(Item.IMAGE, "img"));
        items.add(new SelectItem(Item.CODE, "pre"));
        items.add(new SelectItem(Item.VIDEO, "iframe"));
        items.add(new SelectItem(Item.FORM, "form"));
        items.add(new SelectItem(Item.SCRIPT, "script"));
        items.add(new SelectItem(Item.TABLE, "table"));
        items.add(new SelectItem(Item.HEADER, "header"));
        items.add(new SelectItem(Item.FOOTER, "footer"));
        items.add(new SelectItem(Item.QUOTE, "blockquote"));
    }

    /**
     * Result of one getNextType call: start offset, type, HTML and cut offset, plus the class
     * attribute for code items.
     */
    class PageParserItem {
        /**
         * Start of the element's marker, or of its serialized HTML, in the current text.
         */
        public int index;
        public String type;
        public String html;
        public String text;
        public String codeTyle;
        /**
         * Offset just past the element in the current text; 0 makes getItemList compute the end
         * instead.
         */
        public int lastIndex;
        public int plusCount;
    }

    public void setApenedText(boolean apenedText) {
        // Takes effect from the next getItemList pass.
        this.apenedText = apenedText;
    }

    public boolean isApenedText() {
        return apenedText;
    }
}
