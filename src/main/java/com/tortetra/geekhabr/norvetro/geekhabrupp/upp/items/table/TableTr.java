/*
 * One table row, holding its cells in the order they were added.
 */
package com.tortetra.geekhabr.norvetro.geekhabrupp.upp.items.table;

import com.tortetra.geekhabr.norvetro.geekhabrupp.upp.BaseObject;

import java.util.List;

public class TableTr extends BaseObject {
    public List<TableTd> tds;
}
