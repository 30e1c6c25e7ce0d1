/*
 * Parses a table HTML fragment into rows of cells. Each cell holds the content list PageParser
 * builds from that cell's element. The constructor runs the parse, so rows is complete after
 * construction.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items;

import android.content.Context;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PageParser;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.table.TableTd;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.table.TableTr;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ItemTable extends BaseItem {

    public List<TableTr> rows;
    public ItemTable(Context c, String html) {
        super(c);
        parseHtml(html);
    }

    private void parseHtml(String html) {

        Document doc = getDocument(html);
        // Takes every tr in document order, including rows of nested tables, because select
        // searches all descendants.
        Elements eRows = doc.select("tr");

        this.rows = new ArrayList<>();
        for (int i = 0; i < eRows.size(); i++) {
            Element eRow = eRows.get(i);
            TableTr row = new TableTr();

            row.tds = new ArrayList<>();

            // Header cells are added before data cells, so in a row that mixes th and td, all th
            // cells come first whatever their order in the markup.
            Elements eTds = eRow.select("th");
            for (Element eTd : eTds) {
                TableTd td = new TableTd();
                // Each cell uses a new PageParser, so no parser state carries over from one cell
                // to the next.
                td.td = new PageParser().getContentList(eTd);
                row.tds.add(td);
            }

            eTds = eRow.select("td");
            for (Element eTd : eTds) {
                TableTd td = new TableTd();
                td.td = new PageParser().getContentList(eTd
                );
                row.tds.add(td);
            }
            this.rows.add(row);
        }
    }
}
