/*
 * Renders an HTML table as a TableLayout of nested page views. The full constructor stores
 * colours, text size and the image loader, then parses the HTML through ItemTable. initView adds
 * one TableRow per row that has cells, with one UniversalPageView per cell, styled from the stored
 * values and given that cell's content list. Each row is followed by a row of thin divider views
 * in the primary colour. The two framework constructors create an empty layout.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.UniversalPageView;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.Utils;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.ItemTable;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.table.TableTd;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.table.TableTr;

public class ParserTableView extends LinearLayout {

    /**
     * Copied from the constructor and applied to every cell's page view. codeBackground receives
     * bgColor, which also paints this layout.
     */
    private int primaryColor, textColor, codeBackground, codeColor;
    private float textSize;
    private int linkTextColor;
    private boolean isImageVisible;
    private ImageLoader imageLoader;

    public ParserTableView(Context context) {
        super(context, null);
    }

    public ParserTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParserTableView(Context context,
                           String html, int textWidth,
                           int primaryColor, int textColor,
                           float textSize, int linkTextColor,
                           boolean isImageVisible,
                           int codeColor, int bgColor,
                           ImageLoader imageLoader) {
        super(context, null);
        this.primaryColor = primaryColor;
        this.imageLoader = imageLoader;
        this.textColor = textColor;
        this.textSize = textSize;
        this.linkTextColor = linkTextColor;
        this.isImageVisible = isImageVisible;
        this.codeColor = codeColor;
        this. codeBackground = bgColor;

        setBackgroundColor(bgColor);
        setOrientation(HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Parsing and building come after all style fields are set, because initView reads those
        // fields for every cell.
        ItemTable table = new ItemTable(context, html);
        initView(table, textWidth);


    }

    private void initView(ItemTable table, int textWidth) {
        Log.e("tr", "width t: " + textWidth);
        // drawn before its first layout the page view has no width yet: the screen's, shrunk to fit the columns
        if (textWidth == 0) textWidth = getResources().getDisplayMetrics().widthPixels;
        TableLayout tableLayout = new TableLayout(getContext());
        addView(tableLayout);

        // Lets columns shrink, so a row whose equal shares exceed the available width still fits.
        tableLayout.setShrinkAllColumns(true);

        Log.e("tr", "rows: " + table.rows.size());

        for(TableTr row: table.rows) {
            // Skipping rows with no cells also keeps the width share below from dividing by zero.
            if (row.tds.isEmpty()) continue;
            // Each cell gets an equal share of textWidth before Utils.pxToDp is applied. For
            // example, 1080 across 3 cells gives 360 before conversion.
            TableRow.LayoutParams lp = new TableRow.LayoutParams(Utils.pxToDp(getContext(), textWidth / row.tds.size()),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TableRow tableRow = new TableRow(getContext());
            for(int i = 0; i < row.tds.size(); i++) {
                TableTd td = row.tds.get(i);

                UniversalPageView pageView = new UniversalPageView(getContext());

                pageView.setImageLoader(this.imageLoader);
                pageView.setTextColor(textColor);
                pageView.setCodeColor(codeColor);

                pageView.setPrimaryColor(primaryColor);
                pageView.setCodeBackground(codeBackground);

                // Cell text is set 2 below the surrounding text size.
                pageView.setTextSice(textSize - 2);
                pageView.setLinkTextColor(linkTextColor);
                pageView.setImageVisible(isImageVisible);

                pageView.setPageItemList(td.td);

                tableRow.addView(pageView, lp);
            }

            tableLayout.addView(tableRow);
            // The divider uses the same cell count and width share as the row above, so its
            // segments line up with the cells.
            tableLayout.addView(getDivider(row.tds.size(), textWidth, primaryColor));
        }
    }

    private TableRow getDivider(int count, int textWidth, int color) {
        // count is never 0 here because initView skips empty rows. Each segment's height is
        // Utils.pxToDp of 1.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(Utils.pxToDp(getContext(), textWidth/count),
                Utils.pxToDp(getContext(),
                        1
                ));

        TableRow dividerRow = new TableRow(getContext());
        // One coloured view per column, so the line breaks where the cells do.
        for(int i = 0; i < count; i++) {
            View divider = new View(getContext());
            divider.setLayoutParams(lp);
            divider.setBackgroundColor(color);
            dividerRow.addView(divider, lp);
        }
        return dividerRow;
    }

}
