/*
 * Holds one report tab: an optional name, a column count, a column table string, a flag marking
 * the name as handled, and rows of table cells. The accessors expose this state to the block
 * printer that owns the tab.
 */
package com.miroria.app.print;

import java.util.Vector;

/** Scheda (tab) di un report con nome, numero di colonne e celle tabellari. */
class ReportTab {

    public int getColumnCount() {
        return columnCount;
    }
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
    public String getTabName() {
        return tabName;
    }
    /**
     * The result is true only for a non-null, non-empty name, so "" counts as no name.
     */
    public boolean tabNameExists() {
        if (Printer.skipChecks || tabName != null) {
            int num = tabName.length();
            return !Printer.skipChecks && num > 0 ? true : false;
        } else {
            return false;
        }

    }
    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
    public String getColumnTable() {
        return columnTable;
    }
    public void setColumnTable(String columnTable) {
        this.columnTable = columnTable;
    }
    public boolean getTabNameDone() {
        return tabNameDone;
    }
    public void setTabNameDone(boolean tabNameDone) {
        this.tabNameDone = tabNameDone;
    }
    public Vector<Vector<HtmlTableCell>> getItems() {
        return items;
    }
    /**
     * A new tab starts with one column, no name, no column table, the name not yet done, and no
     * rows.
     */
    public ReportTab(BlockPrinter bp) { blockPrinter = bp; columnTable = null; tabName = null; columnCount = 1; tabNameDone=false; items = new Vector<Vector<HtmlTableCell>>(); }

    /**
     * Each inner vector is one row of cells.
     */
    protected Vector<Vector<HtmlTableCell>> items;
    protected int columnCount;
    protected String tabName;
    boolean tabNameDone;
    protected String columnTable;

    final BlockPrinter blockPrinter;
}
