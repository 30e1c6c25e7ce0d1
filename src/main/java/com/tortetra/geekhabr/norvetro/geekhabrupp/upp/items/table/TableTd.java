/*
 * One table cell: the list of PostContent items parsed from the cell's markup, filled in by its
 * creator.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.table;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.BaseObject;
import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.PostContent;

import java.util.List;

public class TableTd extends BaseObject {
    public List<PostContent> td;

    public TableTd() {

    }
}
