/*
 * Prints report sections described by DOM nodes as label-and-value tables on a Report. The print
 * and printBlock methods resolve a SequenceBlock into a node tree and hand each chosen child to
 * printNode. printNode collects rows of HtmlTableCell in a ReportTab, repeating over the records
 * of a column table, and then lays the rows out as a PFTable. buildCells builds or extends one row
 * from a single field node according to its type letter, and printRow and printGroup merge those
 * rows into the tab. The static state (seenKeys, userAction, columnPercent) is shared by every
 * instance and outlives a single report until reset() is called. The instance fields recordIndex,
 * recordCount, separator and chartPrinted carry state from printNode and printGroup into
 * buildCells and back.
 */
package com.miroria.app.print;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.Chart;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;
import com.miroria.api.data.Unit;
import com.miroria.api.datascreen.Fetus;
import com.miroria.api.print.SequenceBlock;
import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFCmUnit;
import com.miroria.api.print.framework.PFHtmlParser;
import com.miroria.api.print.framework.PFTable;
import com.miroria.api.print.framework.PFUnit;
import com.miroria.api.print.framework.Report;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.StringHlpr;

import java.sql.Date;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance prints into one Report through one ReportPrinter, whose calculator and recordTree
 * supply every filter result and field value.
 */
class BlockPrinter {
    protected ReportPrinter reportPrinter;
    protected Report report;
    protected FontItem baseFont;
    protected FontItem boldFont;
    protected FontItem italicFont;
    protected FontItem titleFont;
    /**
     * Number of passes printNode makes over a nested node's records; it stays 1 for a top-level
     * child, whose records become columns instead.
     */
    protected int recordCount;
    /**
     * Zero-based pass counter of printNode; buildCells reads it to check hidden fields only on the
     * first pass, and it numbers records and record labels.
     */
    protected int recordIndex;
    protected DateFormat dateFormat;
    /**
     * Static initialisation has already filled strings when this instance initializer runs, so
     * strings[0] is available as the number pattern here.
     */
    protected DecimalFormat decimalFormat = new DecimalFormat(strings[0]);
    /**
     * Set by printGroup from its node and kept until the next group; buildCells puts it between
     * texts joined into one cell.
     */
    protected String separator = " ";
    /**
     * Created lazily by print or printBlock and dropped by reset, so the hidden-entry and block
     * lookups start fresh for each report.
     */
    protected static UserAction userAction;
    /**
     * Holds both Integer node keys and Variable field values that have already been printed; a
     * match suppresses a repeat until reset() clears the set.
     */
    private static HashSet<Object> seenKeys = new HashSet<>();
    /**
     * Cleared at the start of each buildCells call and set when a Z expression or a field value
     * produced content; callers read it to decide whether anything was printed.
     */
    private boolean chartPrinted;
    /**
     * Share of the page width, in percent, given to the label column; the default gives the label
     * a third of the page.
     */
    private static double columnPercent = 33.333333333333336d;
    private static final String[] strings;

    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    static {
        // The index of each entry is significant, because the code reads the decoded values by
        // fixed position as attribute names, formats and messages.
        String[] encoded = {
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // The decoded array keeps the same length and order, so strings[i] always comes from
        // encoded[i].
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * XOR with the same key is its own inverse, so applying mask(index) to each character restores
     * it; interning lets equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ mask(index));
        }
        return new String(chars).intern();
    }

    /**
     * The key depends only on the position modulo 5 and repeats every five characters; for
     * example, position 7 gives 7 % 5 = 2 and the key 125.
     */
    private static int mask(int index) {
        switch (index % 5) {
            case 0:
                return 1;
            case 1:
                return 47;
            case 2:
                return 125;
            case 3:
                return 22;
            default:
                return 99;
        }
    }

    /**
     * The derived fonts keep the base name: bold uses style 1 at the same size, italic uses style
     * 2 one point smaller, and the title is bold one point larger, so a base size of 10 gives 9
     * and 11.
     */
    public BlockPrinter(ReportPrinter reportPrinter2, Report report2, FontItem baseFont2) {
        this.reportPrinter = reportPrinter2;
        this.report = report2;
        this.baseFont = baseFont2;
        this.boldFont = new FontItem(baseFont2.getName(), 1, baseFont2.getSize());
        this.italicFont = new FontItem(baseFont2.getName(), 2, baseFont2.getSize() - 1);
        this.titleFont = new FontItem(baseFont2.getName(), 1, baseFont2.getSize() + 1);
        this.report.setJustification(PFAlignment.LEFT_JUSTIFIED);
        this.dateFormat = new DateParser().getDateFormat();
    }

    /**
     * Call this between reports; otherwise keys and values printed earlier stay in seenKeys and
     * silently suppress the same entries in the next report.
     */
    public static void reset() {
        seenKeys.clear();
        userAction = null;
    }

    /** Sets the width of the label column in percent of the page width; only 20 to 50 is accepted. */
    static void setScale(double scale) {
        // A value outside the range leaves the previous width in place; for example, 60 is ignored
        // and 25 gives the label column a quarter of the page.
        if (scale >= 20.0d && scale <= 50.0d) {
            columnPercent = scale;
        }
    }

    /**
     * Reads the entry id, the condition text and the heading text id from the node's attributes.
     * An entry counts as a group unless the boolean attribute is set, and a group is printed only
     * when ChartSetRecord knows its id.
     */
    public void print(Node node) {
        if (userAction == null) {
            userAction = new UserAction();
        }
        AttributeMap map = new AttributeMap(node.getAttributes());
        int id = map.getInt(strings[15]);
        boolean group = !map.getBoolean(strings[46]);
        if (group && !ChartSetRecord.hasRecordId(id)) {
            return;
        }
        printEntry(id, map.getString(strings[4]), map.getInt(strings[14]), group);
    }

    /**
     * Checks in order whether the entry is hidden, whether its condition holds and whether it has
     * a heading. It then prints the entry's own block children and, for groups, recurses into
     * every record of the set, passing each record's name as the condition and 0 for the heading.
     * Any exception is reported through ErrorReport and ends only this entry.
     */
    private void printEntry(int id, String text, int dna, boolean group) {
        if (userAction.isHidden(id)) {
            return;
        }
        try {
            if (text != null) {
                // When the lowercased condition contains strings[45] and
                // checkCurrentUserAccess(25) returns true, the entry is skipped before its
                // condition is evaluated.
                if (text.toLowerCase().indexOf(strings[45]) >= 0) {
                    if (AGlobal.checkCurrentUserAccess(25)) {
                        return;
                    }
                }
                // A condition that evaluates to false suppresses the whole entry, including its
                // heading and its set children.
                if (!this.reportPrinter.calculator.eval(text).isTrue()) {
                    return;
                }
            }
            // An empty heading text, or one of only whitespace, prints no title line; otherwise
            // the title font is used just for that line and the base font restored.
            String lead = Text.get(dna).trim();
            if (lead.length() > 0) {
                this.report.setFont(this.titleFont);
                this.report.addText(lead);
                this.report.addNewLine();
                this.report.setFont(this.baseFont);
            }
            SequenceBlock block = new SequenceBlock();
            // The blocks the user action lists for this id are added first and the user block
            // last, and the combined node holds all their children.
            int[] blocks = userAction.getBlocks(id);
            for (int blockId : blocks) {
                block.block(blockId);
            }
            block.userBlock(id);
            Node node = block.getNode();
            if (node == null) {
                return;
            }
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // Only children whose node name equals strings[16] are printed here; other
                // children of the block node are ignored.
                if (strings[16].equals(child.getNodeName())) {
                    printChild(child);
                }
            }
            // For a non-group entry the recursion into set records stops here.
            if (!group) {
                return;
            }
            // Set members are printed in the order ChartSetRecord returns them, each through the
            // same hidden and condition checks.
            ArrayList children2 = ChartSetRecord.getBySetId(id);
            for (int i = 0; i < children2.size(); i++) {
                ChartSetRecord record = (ChartSetRecord) children2.get(i);
                printEntry(record.id, record.name, 0, true);
            }
        } catch (Exception e) {
            ErrorReport.process(e, strings[6]);
        }
    }

    /**
     * Prints one block by id after an optional filter, sending every child to printChild without
     * filtering by node name, unlike printEntry.
     */
    public void printBlock(Node node) {
        if (userAction == null) {
            userAction = new UserAction();
        }
        try {
            AttributeMap map = new AttributeMap(node.getAttributes());
            int blockId = map.getInt(strings[15]);
            String filter = map.getString(strings[4]);
            // A missing filter prints the block unconditionally; a filter that evaluates to false
            // skips it entirely.
            if (filter != null && !this.reportPrinter.calculator.eval(filter).isTrue()) {
                return;
            }
            SequenceBlock block = new SequenceBlock();
            block.block(blockId);
            Node node2 = block.getNode();
            if (node2 == null) {
                return;
            }
            NodeList children = node2.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                printChild(children.item(i));
            }
        } catch (Exception e) {
            ErrorReport.process(e, strings[6]);
        }
    }

    /**
     * Each top-level child gets a fresh ReportTab, so collected rows, column table and tab labels
     * never carry over between children.
     */
    private boolean printChild(Node node) {
        return printNode(node, true, new ReportTab(this));
    }

    /**
     * Returns true when any row, group or nested node reported printed content. A nested call gets
     * isChild false and adds its rows to the same tab items, so only the outermost call lays the
     * table out. Errors are reported and the flag gathered so far is returned.
     */
    private boolean printNode(Node item, boolean isChild, ReportTab tab) {
        boolean printed = false;
        // The tab name is cleared first so a label from an earlier node is not reused when this
        // node has no tag.
        tab.setTabName(null);
        Vector items = tab.getItems();
        try {
            AttributeMap map = new AttributeMap(item.getAttributes());
            String filter = map.getString(strings[4]);
            if (filter != null && filter.length() > 0) {
                // With several columns, the filter is tried against each column record in turn,
                // because the node must stay when any one column qualifies.
                if (tab.getColumnCount() != 1 && tab.getColumnTable() != null) {
                    // shown when the filter holds for at least one column record
                    boolean shown = false;
                    int currentRecord = this.reportPrinter.recordTree.getCurrentRecord(tab.getColumnTable());
                    for (int column = 0; column < tab.getColumnCount(); column++) {
                        this.reportPrinter.recordTree.setCurrentRecord(tab.getColumnTable(), column);
                        if (this.reportPrinter.calculator.eval(filter).isTrue()) {
                            shown = true;
                            break;
                        }
                    }
                    // The current record is put back whatever the outcome, so evaluating the
                    // filter never moves the record cursor seen by later code.
                    this.reportPrinter.recordTree.setCurrentRecord(tab.getColumnTable(), currentRecord);
                    if (!shown) {
                        return false;
                    }
                } else if (!this.reportPrinter.calculator.eval(filter).isTrue()) {
                    return false;
                }
            }
            int keyId = map.getInt(strings[15]);
            if (keyId > 0) {
                Integer key = new Integer(keyId);
                // a keyed node is printed only once per report
                if (seenKeys.contains(key)) {
                    // A repeat counts as printed, so the parent still lays out the rows it already
                    // has.
                    return true;
                }
                seenKeys.add(key);
            }
            int dna = map.getInt(strings[14]);
            int fetusId = map.getInt(strings[13]);
            String lead = Text.get(dna).trim();
            // Number of blank lines added before the table; it is consumed by the layout step
            // below.
            int tabCount = map.getInt(strings[8]);
            String tagName = map.getString(strings[11]);
            if (tagName != null) {
                // Only the first match of strings[9] within the tag attribute is used as the
                // column table name.
                tagName = StringHlpr.extractFirstFind(tagName, strings[9]);
            }
            // One pass by default; only a nested node with a column table repeats over records.
            this.recordCount = 1;
            int saveCurrentIndex = -1;
            if (tagName != null && tagName.length() > 0) {
                tab.setColumnTable(tagName);
                // For a top-level child the records of the table become table columns; for a
                // nested node they become repeated passes, and the current record is saved for
                // restoring at the end.
                if (isChild) {
                    tab.setColumnCount(this.reportPrinter.recordTree.getRecordCount(tab.getColumnTable()));
                } else {
                    this.recordCount = this.reportPrinter.recordTree.getRecordCount(tab.getColumnTable());
                    saveCurrentIndex = this.reportPrinter.recordTree.getCurrentRecord(tab.getColumnTable());
                }
                tab.setTabName(Text.get(map.getInt(strings[7])));
            } else if (isChild) {
                // A top-level child without a tag clears any column table left in the tab, so its
                // rows have a single value column.
                tab.setColumnTable(null);
            }
            int tabNameIndex = -1;
            this.recordIndex = 0;
            while (this.recordIndex < this.recordCount) {
                // The cursor is moved only when there is more than one pass, and tabNameIndex
                // records where this pass's first row will land so a record label can be inserted
                // before it.
                if (this.recordCount > 1) {
                    this.reportPrinter.recordTree.setCurrentRecord(tab.getColumnTable(), this.recordIndex);
                    if (tab.tabNameExists()) {
                        tabNameIndex = items.size();
                    }
                }
                // Stays true until the first row of the current pass has been added to the tab.
                boolean isRepeating = true;
                int itemsCheckSize = items.size();
                NodeList children = item.getChildNodes();
                for (int m = 0; m < children.getLength(); m++) {
                    Node child = children.item(m);
                    if (child.getNodeName().equalsIgnoreCase(strings[2])) {
                        Vector<HtmlTableCell> cellRow = buildCells(child, null, tab);
                        if (cellRow != null) {
                            printRow(cellRow, tab);
                        }
                        if (this.chartPrinted) {
                            printed = true;
                        }
                    } else if (child.getNodeName().equalsIgnoreCase(strings[12])) {
                        if (printGroup(child, tab)) {
                            printed = true;
                        }
                    } else if (child.getNodeName().equalsIgnoreCase(strings[16])) {
                        // The nested printNode overwrites recordIndex, recordCount, the column
                        // table and the tab name, so all four are saved here and restored after
                        // the call.
                        int saveCurrentIndex2 = this.recordIndex;
                        int cntSave = this.recordCount;
                        String tagSave = tab.getColumnTable();
                        String tabName = tab.getTabName();
                        // The report printer stays disabled for the whole nested call and is
                        // enabled again right after it.
                        this.reportPrinter.setEnabled(false);
                        if (printNode(child, false, tab)) {
                            printed = true;
                        }
                        this.reportPrinter.setEnabled(true);
                        tab.setTabName(tabName);
                        tab.setColumnTable(tagSave);
                        this.recordCount = cntSave;
                        this.recordIndex = saveCurrentIndex2;
                    }
                    // the first row added for this record may get the record number in front
                    if (isRepeating && items.size() > itemsCheckSize) {
                        isRepeating = false;
                        // With fetusId 1, the first cell of the newest row gets the one-based
                        // record number in front and the bold font; on the third pass that is 3
                        // followed by strings[5] and the old text.
                        if (fetusId == 1) {
                            HtmlTableCell cell = (HtmlTableCell) ((Vector) items.get(items.size() - 1)).get(0);
                            if (cell != null) {
                                String text = cell.getText();
                                cell.setText(this.recordIndex + 1 + strings[5] + text);
                                cell.setFont(this.boldFont);
                            }
                        }
                    }
                }
                // Layout happens only for a top-level child that collected rows and printed
                // something; since such a child always makes a single pass, the table is laid out
                // once.
                if (isChild && items.size() > 0 && printed) {
                    // Post-decrement leaves tabCount at -1, so the blank lines are added only
                    // once.
                    while (tabCount-- > 0) {
                        this.report.addNewLine();
                    }
                    boolean addHeading = false;
                    // The heading goes into the first row's empty label cell when there is one;
                    // otherwise it is printed as its own line above the table.
                    if (lead.length() > 0) {
                        Vector firstRow = (Vector) items.get(0);
                        if (firstRow.get(0) == null) {
                            HtmlTableCell headingCell = new HtmlTableCell(lead, this.titleFont);
                            headingCell.setAlign(PFAlignment.LEFT_JUSTIFIED);
                            firstRow.set(0, headingCell);
                        } else {
                            addHeading = true;
                        }
                    }
                    // Estimated row height is the current line height plus 0.02 cm, about 0.567
                    // pt; with a 12 pt line, ten rows need about 125.7 pt.
                    float rowHeight = (float) (this.report.getHeight() + new PFCmUnit(0.02d).getPoints());
                    float needed = rowHeight * items.size();
                    if (addHeading) {
                        this.report.setFont(this.titleFont);
                        needed += this.report.getHeight();
                        this.report.setFont(this.baseFont);
                    }
                    // Room left is the page height minus the current vertical position.
                    PFUnit available = this.report.getPageHeight().subtract(this.report.getPosition().getY());
                    if (available.getPoints() < needed) {
                        // short tables move to a new page, long ones only when hardly any room is left
                        if (items.size() <= 8) {
                            this.report.addNewPage();
                        } else if (available.getPoints() < rowHeight * 5.0F) {
                            this.report.addNewPage();
                        }
                    }
                    if (addHeading) {
                        this.report.setFont(this.titleFont);
                        // Property strings[3], true by default, adds a blank line before the
                        // separate heading.
                        if (AProperties.getBool(strings[3], true)) {
                            this.report.addNewLine();
                        }
                        this.report.addText(lead);
                        this.report.setFont(this.baseFont);
                    }
                    // The number of value columns is the widest row minus its label cell, with at
                    // least 1; rows of sizes 2 and 4 give 3 value columns.
                    int valueColumns = 1;
                    for (Object rowObject : items) {
                        Vector row = (Vector) rowObject;
                        if (row.size() > valueColumns + 1) {
                            valueColumns = row.size() - 1;
                        }
                    }
                    PFTable table = this.report.addTable();
                    PFUnit pageWidth = this.report.getPageWidth();
                    PFUnit columnWidth = (PFUnit) pageWidth.clone();
                    // The label column takes columnPercent of the page width, so a 600 pt page at
                    // one third gives 200 pt.
                    columnWidth.setPoints(columnWidth.getPoints() * columnPercent / 100.0d);
                    // Labels are right-aligned unless property strings[10] is set.
                    if (!AProperties.getBool(strings[10])) {
                        table.addColumn(columnWidth, PFAlignment.RIGHT_JUSTIFIED);
                    } else {
                        table.addColumn(columnWidth, PFAlignment.LEFT_JUSTIFIED);
                    }
                    // The remaining width is split evenly; with 600 pt, 200 pt for the label and
                    // three value columns, each value column gets about 133.3 pt.
                    columnWidth.setPoints((pageWidth.getPoints() - columnWidth.getPoints()) / valueColumns);
                    for (int k = 0; k < valueColumns; k++) {
                        table.addColumn(columnWidth, PFAlignment.LEFT_JUSTIFIED);
                    }
                    ArrayList<Object> cells = new ArrayList<>();
                    for (Object rowObject : items) {
                        Vector row = (Vector) rowObject;
                        boolean textRow = false;
                        for (Object cellObject : row) {
                            HtmlTableCell cell = (HtmlTableCell) cellObject;
                            // A selected cell (from an R field or a marked T text) makes the whole
                            // row print as free text between tables.
                            if (cell != null && cell.selected) {
                                textRow = true;
                                break;
                            }
                        }
                        if (textRow) {
                            this.report.addNewLine();
                            printCellText(row);
                            this.report.addNewLine();
                            // Rows after a free-text row go into the table returned by this new
                            // addTable call.
                            table = this.report.addTable();
                        } else {
                            for (Object cellObject : row) {
                                HtmlTableCell cell = (HtmlTableCell) cellObject;
                                // Empty or missing cells are passed as null, leaving the table
                                // cell blank.
                                if (cell == null || cell.getText() == null || cell.getText().length() == 0) {
                                    cells.add(null);
                                } else if (!Double.isNaN(cell.fixedWidth)) {
                                    cells.add(new DeltaPainter(cell));
                                } else if (cell.stripHtmlBreaks()) {
                                    cells.add(new DeltaPainter(cell));
                                } else {
                                    cells.add(cell);
                                }
                            }
                            table.addRow(cells.iterator());
                        }
                        // The list is cleared after each row, including free-text rows, so no row
                        // receives cells left over from the one before.
                        cells.clear();
                    }
                }
                // With at most one column, each record of a repeated pass gets an italic label row
                // before its first row. The label is Fetus.format with the zero-based index when
                // the tab name equals Text.get(559), otherwise the name plus the one-based number,
                // so "X" on the second pass gives "X 2".
                if (tabNameIndex >= 0 && items.size() > tabNameIndex && tab.getColumnCount() < 2
                        && tab.tabNameExists()) {
                    Vector labelRow = new Vector<>();
                    String columnLabel = tab.getTabName();
                    if (columnLabel.equals(Text.get(559))) {
                        String fstring = Fetus.format(tab.getTabName() + " ", this.recordIndex);
                        labelRow.add(new HtmlTableCell(fstring, this.italicFont));
                    } else {
                        columnLabel = tab.getTabName() + " " + (this.recordIndex + 1);
                        labelRow.add(new HtmlTableCell(columnLabel, this.italicFont));
                    }
                    items.insertElementAt(labelRow, tabNameIndex);
                }
                this.recordIndex++;
            }
            // Only a nested pass saved a record, and it puts the cursor back to where the caller
            // had it.
            if (saveCurrentIndex >= 0) {
                this.reportPrinter.recordTree.setCurrentRecord(tab.getColumnTable(), saveCurrentIndex);
            }
            return printed;
        } catch (Exception ex) {
            ErrorReport.process(ex, strings[6]);
        }
        return printed;
    }

    /**
     * One cell, or two with the second null, prints the first cell's text. Two cells print the
     * first text bold on its own line and then the second. Text starting with strings[47] goes to
     * PFHtmlParser; any other text is printed line by line.
     */
    private void printCellText(Vector<HtmlTableCell> row) {
        String text = "";
        if (row.size() == 1 || (row.size() == 2 && row.get(1) == null)) {
            text = row.get(0).getText();
        } else if (row.size() == 2) {
            String first = row.get(0).getText();
            if (first != null && !"".equals(first)) {
                this.report.setBold(true);
                this.report.addText(first);
                this.report.setBold(false);
                this.report.addNewLine();
            }
            text = row.get(1).getText();
        }
        if (text.startsWith(strings[47])) {
            new PFHtmlParser(text, this.report, this.report.getFont()).print();
            return;
        }
        // plain text is printed line by line
        while (text.length() > 0) {
            // Each line is cut at '\n' with a trailing '\r' removed, so CRLF text works;
            // "a\r\n\nb" prints "a", a new line, another new line, and then "b".
            int newline = text.indexOf('\n');
            if (newline < 0) {
                this.report.addText(text);
                break;
            }
            String line = text.substring(0, newline);
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            text = text.substring(newline + 1);
            // Empty lines add only the line break, which keeps blank lines visible.
            if (line.length() > 0) {
                this.report.addText(line);
            }
            this.report.addNewLine();
        }
    }

    private boolean printGroup(Node node, ReportTab tab) {
        // The separator stays on the instance after this group and is used by later buildCells
        // calls until the next group sets it again.
        this.separator = new AttributeMap(node.getAttributes()).getString(strings[1]);
        if (this.separator == null) {
            this.separator = " ";
        }
        Vector<HtmlTableCell> row = null;
        boolean printed = false;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().equalsIgnoreCase(strings[2])) {
                // Each matching child passes the row it got back into the next call, so all fields
                // of the group end up in one row.
                row = buildCells(child, row, tab);
                if (this.chartPrinted) {
                    printed = true;
                }
            }
        }
        // The row is added only when at least one field produced content; otherwise the collected
        // labels are dropped.
        if (printed) {
            printRow(row, tab);
        }
        return printed;
    }

    /**
     * Adds a row to the tab's items, but a row without a heading instead fills a preceding row
     * that has no values yet. Before the first row of a multi-column tab it adds one italic header
     * row of column labels.
     */
    private void printRow(Vector<HtmlTableCell> newRow, ReportTab tab) {
        Vector items = tab.getItems();
        HtmlTableCell headingCell = newRow.get(0);
        if (headingCell == null || headingCell.isEmpty()) {
            // a row without heading fills the previous row if that one has no values yet
            if (items.size() > 0) {
                boolean emptyCells = true;
                Vector row = (Vector) items.get(items.size() - 1);
                // Only the value cells from index 1 on are checked; the previous row's label does
                // not count.
                for (int j = 1; j < row.size(); j++) {
                    HtmlTableCell cell = (HtmlTableCell) row.get(j);
                    if (cell != null && !cell.isEmpty()) {
                        emptyCells = false;
                        break;
                    }
                }
                if (emptyCells) {
                    // The previous row is resized to the new row's length and takes its values
                    // while keeping its own label, so ["Weight", null] and [null, "3 kg"] become
                    // ["Weight", "3 kg"].
                    row.setSize(newRow.size());
                    for (int j = 1; j < newRow.size(); j++) {
                        row.set(j, newRow.get(j));
                    }
                    return;
                }
            }
        }
        if (!tab.getTabNameDone()) {
            tab.setTabNameDone(true);
            // The header row starts with null for the label column; with three columns and the
            // name "X" it reads [null, "X 1", "X 2", "X 3"], or uses Fetus.format with zero-based
            // indexes when the name equals Text.get(559).
            if (tab.getColumnCount() > 1 && tab.tabNameExists()) {
                Vector<HtmlTableCell> row2 = new Vector<>(tab.getColumnCount() + 1);
                row2.add(null);
                if (tab.getTabName().equals(Text.get(559))) {
                    for (int k = 1; k <= tab.getColumnCount(); k++) {
                        String fstring = Fetus.format(tab.getTabName() + " ", k - 1);
                        row2.add(new HtmlTableCell(fstring, this.italicFont));
                    }
                } else {
                    for (int k = 1; k <= tab.getColumnCount(); k++) {
                        String label = tab.getTabName() + " " + k;
                        row2.add(new HtmlTableCell(label, this.italicFont));
                    }
                }
                items.add(row2);
            }
        }
        items.add(newRow);
    }

    /**
     * Builds a new row or extends the given one, where index 0 holds the label and indexes 1
     * through the column count hold values. The type letter chooses the branch: T for text, X for
     * a week and day count, Z for expressions over linked records, and the field letters S, E, R,
     * M, D, N, B and L. Only the Z and field branches set chartPrinted, and when the node is
     * skipped the row comes back unchanged.
     */
    private Vector<HtmlTableCell> buildCells(Node node, Vector<HtmlTableCell> row, ReportTab tab) {
        this.chartPrinted = false;
        AttributeMap map = new AttributeMap(node.getAttributes());
        String filter = map.getString(strings[4]);
        String type = map.getString(strings[39]);
        if (type == null) {
            return row;
        }
        if (type.equals("")) {
            System.out.println();
        }
        int level = map.getInt(strings[17]);
        // Only level 0 and level 3 nodes are printed; any other positive level is skipped.
        if (level > 0 && level != 3) {
            return row;
        }
        String field = map.getString(strings[44]);
        if (field != null && field.equalsIgnoreCase(strings[43])) {
            System.out.println();
        }
        // The hidden-field check applies only on the first pass, where recordIndex is 0.
        if (field != null && this.recordIndex < 1 && this.reportPrinter.isFieldHidden(field)) {
            return row;
        }
        int dna = map.getInt(strings[14]);
        // When the node gives no unit text id, the unit defined for the field in the Dictionary
        // can supply one.
        int unitDna = map.getInt(strings[40]);
        if (unitDna == 0 && type.equals("")) {
            Unit units = Dictionary.getUnits(field);
            if (units != null) {
                unitDna = units.getDna();
            }
        }
        String format = map.getString(strings[33]);
        // a field of the column table, or of one of its ancestors, is printed once per column
        boolean perColumn = false;
        int savedRecord = 0;
        // Only on a single pass: a field named "table.column" whose table prefix matches the
        // column table case-insensitively, or is an ancestor of it, is printed once per column.
        if (field != null && this.recordCount == 1) {
            int dot = field.indexOf('.');
            if (dot > 0) {
                String fieldTable = field.substring(0, dot);
                if (fieldTable.equalsIgnoreCase(tab.getColumnTable())) {
                    perColumn = true;
                } else if (this.reportPrinter.recordTree.isAncestor(fieldTable, tab.getColumnTable())) {
                    // In the ancestor case the column table's current record is saved, because the
                    // per-column loop moves it.
                    savedRecord = this.reportPrinter.recordTree.getCurrentRecord(tab.getColumnTable());
                    perColumn = true;
                }
            }
        }
        // Column index into the value cells; value cells sit at column + 1 because index 0 is the
        // label.
        int column = 0;
        try {
            char kind = type.charAt(0);
            if (kind == 'T') {
                if (filter != null) {
                    // The T filter works like the node filter in printNode: in multi-column tabs
                    // it is tried per column record and the cursor restored.
                    if (tab.getColumnCount() <= 1) {
                        if (!this.reportPrinter.calculator.eval(filter).isTrue()) {
                            return row;
                        }
                    } else {
                        int currentRecord = this.reportPrinter.recordTree.getCurrentRecord(tab.getColumnTable());
                        boolean shown = false;
                        for (int i = 0; i < tab.getColumnCount(); i++) {
                            this.reportPrinter.recordTree.setCurrentRecord(tab.getColumnTable(), i);
                            if (this.reportPrinter.calculator.eval(filter).isTrue()) {
                                shown = true;
                                break;
                            }
                        }
                        this.reportPrinter.recordTree.setCurrentRecord(tab.getColumnTable(), currentRecord);
                        if (!shown) {
                            return row;
                        }
                    }
                }
                String text = "";
                String expression = map.getString(strings[18]);
                if (expression != null) {
                    Variable value = this.reportPrinter.calculator.eval(expression);
                    if (value != null) {
                        text = value.toString();
                    }
                }
                // An expression result takes priority; the static text id is used only when the
                // expression is missing or gives empty text, and if both are empty nothing is
                // added.
                if (text.length() == 0) {
                    text = Text.get(dna).trim();
                }
                if (text.length() == 0) {
                    return row;
                }
                if (row == null) {
                    row = new Vector<>();
                    // A new T row is [label, null]. Formats strings[34] and strings[21] make the
                    // label bold; otherwise strings[25] is appended when property strings[32] is
                    // positive, and text containing strings[19] from an expression is marked
                    // selected so it prints as free text.
                    if (format != null && (format.equals(strings[34]) || format.equals(strings[21]))) {
                        row.add(new HtmlTableCell(text, this.boldFont));
                    } else {
                        if (AProperties.getInt(strings[32]) > 0) {
                            text = text + strings[25];
                        }
                        HtmlTableCell cell = new HtmlTableCell(text);
                        if (expression != null && text.contains(strings[19])) {
                            cell.selected = true;
                        }
                        row.add(cell);
                    }
                    row.add(null);
                    return row;
                }
                // A one-cell row gets this text as its first value.
                if (row.size() < 2) {
                    row.add(new HtmlTableCell(text));
                    return row;
                }
                HtmlTableCell cell = row.get(1);
                if (cell == null) {
                    // Inserting before the null value cell makes the row grow by one, so [h, null]
                    // becomes [h, text, null].
                    row.add(1, new HtmlTableCell(text));
                    return row;
                }
                cell.append(this.separator);
                cell.append(text);
                return row;
            }
            if (kind == 'X') {
                // The X branch replaces any passed row with a new one only when the variable has
                // type 1; otherwise the row is returned as it came.
                Variable days = this.reportPrinter.recordTree.get(strings[23], null);
                if (days == null) {
                    return row;
                }
                if (days.getType() == 1) {
                    row = new Vector<>(2);
                    String label = ReportPrinter.getResource().getString(strings[41]);
                    if (AProperties.getInt(strings[32]) > 0) {
                        label = label + strings[25];
                    }
                    row.add(new HtmlTableCell(label));
                    int dayCount = days.toInt();
                    // The count is split into whole weeks and remaining days, so 45 gives 45 / 7 =
                    // 6 and 45 % 7 = 3, joined by the two resource strings.
                    String value = "" + dayCount / 7 + ReportPrinter.getResource().getString(strings[27])
                            + dayCount % 7 + ReportPrinter.getResource().getString(strings[20]);
                    row.add(new HtmlTableCell(value));
                }
                return row;
            }
            if (kind == 'Z') {
                while (column < tab.getColumnCount()) {
                    if (perColumn) {
                        this.reportPrinter.recordTree.setCurrentRecord(tab.getColumnTable(), column);
                    }
                    // the spec reads <multiple>:<table>:<expression list>
                    String spec = map.getString(strings[31]);
                    int colon = spec.indexOf(':');
                    if (colon <= 0) {
                        System.err.println(strings[30] + spec);
                        return row;
                    }
                    // Only a leading '1' means multiple, so "1:T:a,b" gives multiple true, table
                    // "T" and the expression "a,b". A spec with a missing or leading colon is
                    // reported to stderr and stops the branch.
                    boolean multiple = spec.charAt(0) == '1';
                    String rest = spec.substring(colon + 1);
                    colon = rest.indexOf(':');
                    if (colon <= 0) {
                        System.err.println(strings[30] + rest);
                        return row;
                    }
                    String tableName = rest.substring(0, colon);
                    String expression = rest.substring(colon + 1);
                    // An override attribute replaces the expression list taken from the spec, but
                    // the table name still comes from the spec.
                    String override = map.getString(strings[22]);
                    if (override != null) {
                        expression = override;
                    }
                    // Only the text before the first ';' is used; a ';' at position 0 leaves the
                    // expression unchanged.
                    int semicolon = expression.indexOf(';');
                    if (semicolon > 0) {
                        expression = expression.substring(0, semicolon);
                    }
                    // The loop count is the number of records in the field's table prefix, or in
                    // the spec table when there is no field, and only when multiple is set;
                    // otherwise it is one.
                    int count = 1;
                    String countTable = field;
                    if (field == null) {
                        countTable = tableName;
                    } else {
                        int dot = countTable.indexOf('.');
                        if (dot > 0) {
                            countTable = countTable.substring(0, dot);
                        }
                    }
                    if (multiple) {
                        count = this.reportPrinter.recordTree.getRecordCount(countTable);
                    }
                    // split at top level commas; a quoted part is the pattern for the part before it
                    ArrayList<Object> parts = new ArrayList<>();
                    int depth = 0;
                    boolean quoted = false;
                    int start = 0;
                    int pos = 0;
                    // Depth counts parentheses so commas inside calls do not split. For "x,'$
                    // kg',y" the parts become a QuotedPair built from "x" and "'$ kg'", then "y".
                    while (++pos < expression.length()) {
                        char c = expression.charAt(pos);
                        if (c == '(') {
                            depth++;
                        } else if (c == ')') {
                            depth--;
                        }
                        if (c == '\'') {
                            quoted = !quoted;
                        }
                        if (c == ',' && depth == 0 && !quoted) {
                            String part = expression.substring(start, pos);
                            if (part.charAt(0) != '\'') {
                                parts.add(part);
                            } else {
                                int previous = parts.size() - 1;
                                if (previous < 0) {
                                    System.err.println(strings[28] + expression);
                                    continue;
                                }
                                String previousPart = (String) parts.remove(previous);
                                parts.add(new QuotedPair(this, previousPart, part));
                            }
                            start = pos + 1;
                        }
                    }
                    // The text after the last top-level comma is handled the same way as the parts
                    // inside the loop.
                    String part = expression.substring(start);
                    if (part.charAt(0) != '\'') {
                        parts.add(part);
                    } else {
                        int previous = parts.size() - 1;
                        if (previous < 0) {
                            System.err.println(strings[28] + expression);
                        } else {
                            String previousPart = (String) parts.remove(previous);
                            parts.add(new QuotedPair(this, previousPart, part));
                        }
                    }
                    for (int record = 0; record < count; record++) {
                        /**
                         * With a field, its value (taken per record when multiple is set) is the
                         * key for loading the spec table; a missing key or a failed load skips
                         * that record. Without a field, the cursor of the count table moves
                         * instead.
                         */
                        if (field != null) {
                            Variable key;
                            if (multiple) {
                                key = this.reportPrinter.recordTree.get(field, record);
                            } else {
                                key = this.reportPrinter.recordTree.get(field, null);
                            }
                            if (key == null || !this.reportPrinter.recordTree.loadRecord(tableName, key.toInt())) {
                                continue;
                            }
                        } else {
                            this.reportPrinter.recordTree.setCurrentRecord(countTable, record);
                        }
                        StringBuffer buffer = new StringBuffer();
                        for (Object entry : parts) {
                            String name = null;
                            String pattern = null;
                            if (entry instanceof String) {
                                name = (String) entry;
                            } else if (entry instanceof QuotedPair) {
                                name = ((QuotedPair) entry).name;
                                pattern = ((QuotedPair) entry).value;
                            }
                            String value = null;
                            // Plain variable names are read straight from the record tree, and
                            // anything else is evaluated by the calculator.
                            if (Calculator.isVariable(name)) {
                                Variable variable = this.reportPrinter.recordTree.get(name, null);
                                if (variable != null) {
                                    value = variable.toString();
                                }
                            } else {
                                value = this.reportPrinter.calculator.eval(name).toString();
                            }
                            if (value != null && value.length() > 0) {
                                // An unpatterned value is followed by a space; in a pattern the
                                // first '$' is replaced by the value, so 5 with "$ kg" gives "5
                                // kg", and a pattern without '$' adds nothing.
                                if (pattern == null) {
                                    buffer.append(value);
                                    buffer.append(" ");
                                } else {
                                    // '$' in the pattern marks where the value goes
                                    int dollar = pattern.indexOf('$');
                                    if (dollar >= 0) {
                                        buffer.append(pattern.substring(0, dollar));
                                        buffer.append(value);
                                        buffer.append(pattern.substring(dollar + 1));
                                    }
                                }
                            }
                        }
                        if (buffer.length() > 0) {
                            // A new row gets the label from the text id and one empty cell per
                            // column, and the joined text goes into column + 1; an existing row
                            // gets it as a new line in that cell.
                            if (row == null) {
                                row = new Vector<>(tab.getColumnCount() + 1);
                                row.add(new HtmlTableCell(Text.get(dna)));
                                for (int k = 1; k < tab.getColumnCount() + 1; k++) {
                                    row.add(new HtmlTableCell());
                                }
                                row.setElementAt(new HtmlTableCell(buffer.toString()), column + 1);
                            } else {
                                row.get(column + 1).appendLine(buffer.toString());
                            }
                            this.chartPrinted = true;
                        }
                    }
                    // Without per-column mode the branch runs once, for column 0.
                    if (!perColumn) {
                        return row;
                    }
                    column++;
                }
                return row;
            }
            if (field == null) {
                return row;
            }
            // Stays true while adding to a row passed in by the caller, where label and value are
            // appended together; a freshly made row instead sets the label cell and the value text
            // separately.
            boolean appending = true;
            while (column < tab.getColumnCount()) {
                if (perColumn) {
                    this.reportPrinter.recordTree.setCurrentRecord(tab.getColumnTable(), column);
                }
                Variable variable = null;
                if (field.length() > 0) {
                    variable = this.reportPrinter.recordTree.get(field, null);
                }
                // A false filter drops the value but still lets the per-column loop go on.
                if (filter != null && !this.reportPrinter.calculator.eval(filter).isTrue()) {
                    variable = null;
                }
                if (variable != null) {
                    // a value is printed only once per report
                    if (seenKeys.contains(variable)) {
                        variable = null;
                    } else {
                        seenKeys.add(variable);
                    }
                }
                if (variable != null) {
                    this.chartPrinted = true;
                    String label = Text.get(dna);
                    // A fresh row holds one null per column plus the label slot.
                    if (row == null) {
                        row = new Vector<>(tab.getColumnCount() + 1);
                        for (int k = 0; k <= tab.getColumnCount(); k++) {
                            row.add(null);
                        }
                        appending = false;
                    }
                    if (perColumn) {
                        // In per-column mode the row is widened when a passed row is narrower than
                        // the column count plus one.
                        while (row.size() < tab.getColumnCount() + 1) {
                            row.add(null);
                        }
                    }
                    HtmlTableCell cell = row.get(column + 1);
                    // An existing cell with text gets the separator before the new value;
                    // otherwise a new empty cell takes the slot.
                    if (cell != null && cell.getText().length() > 0) {
                        cell.append(this.separator);
                    } else {
                        cell = new HtmlTableCell("");
                        row.set(column + 1, cell);
                    }
                    // A Dictionary special value of 1 makes the value bold.
                    if (Dictionary.getSpecial(field) == 1) {
                        cell.setFont(this.boldFont);
                    }
                    char valueKind = type.charAt(0);
                    // S, E, R and M print the value as text, and R also marks the cell selected,
                    // so printNode prints that row as free text.
                    if (valueKind == 'S' || valueKind == 'E' || valueKind == 'R' || valueKind == 'M') {
                        if (!appending) {
                            if (label.length() > 0 && AProperties.getInt(strings[32]) > 0) {
                                label = label + strings[25];
                            }
                            row.set(0, new HtmlTableCell(label));
                            cell.setText(variable.toString());
                        } else {
                            if (label.length() > 0) {
                                label = label + " ";
                            }
                            cell.append(label + variable.toString());
                        }
                        String list = Dictionary.getList(field);
                        // A value that its Dictionary list highlights is shown bold.
                        if (list != null && Lists.isTextHighlighted(cell.getText(), list)) {
                            cell.setFont(this.boldFont);
                        }
                        if (type.charAt(0) == 'R') {
                            cell.selected = true;
                        }
                    } else if (valueKind == 'D') {
                        try {
                            // java.sql.Date.valueOf accepts only year-month-day text and throws
                            // IllegalArgumentException for anything else.
                            Date date = Date.valueOf(variable.toString());
                            String value = this.dateFormat.format(date);
                            if (!appending) {
                                if (label.length() > 0 && AProperties.getInt(strings[32]) > 0) {
                                    label = label + strings[25];
                                }
                                row.set(0, new HtmlTableCell(label));
                                cell.setText(value);
                            } else {
                                if (label.length() > 0) {
                                    label = label + " ";
                                }
                                cell.append(label + value);
                            }
                        } catch (IllegalArgumentException e1) {
                            // not a date value; the cell keeps its text
                        }
                    } else if (valueKind == 'N') {
                        String digits = map.getString(strings[29]);
                        int chartFlag = map.getInt(strings[24]);
                        String value = variable.toString();
                        // Format strings[38] uses decimalFormat on the integer value; otherwise a
                        // digits attribute like "3,1" caps the integer digits at 3 and fixes
                        // exactly one fraction digit, so 12.34 prints as 12.3 in a locale using a
                        // point.
                        if (format != null && format.equals(strings[38])) {
                            value = this.decimalFormat.format(variable.toInt());
                        } else if (digits != null) {
                            // "<integer digits>,<fraction digits>"
                            int comma = digits.indexOf(',');
                            if (comma > 0) {
                                int intValue = Integer.valueOf(digits.substring(0, comma));
                                int intValue1 = Integer.valueOf(digits.substring(comma + 1));
                                NumberFormat numberInstance = NumberFormat.getNumberInstance();
                                numberInstance.setMaximumIntegerDigits(intValue);
                                numberInstance.setMaximumFractionDigits(intValue1);
                                numberInstance.setMinimumFractionDigits(intValue1);
                                value = numberInstance.format(variable.toDouble());
                            }
                        }
                        if (!appending) {
                            if (label.length() > 0 && AProperties.getInt(strings[32]) > 0) {
                                label = label + strings[25];
                            }
                            row.set(0, new HtmlTableCell(label));
                            cell.setText(value);
                        } else {
                            if (label.length() > 0) {
                                label = label + " ";
                            }
                            cell.append(label + value);
                        }
                        // With fewer than three columns and a named chart, the chart delta for the
                        // value sets fixedWidth, which makes printNode draw the cell through a
                        // DeltaPainter.
                        if (chartFlag > 0 && tab.getColumnCount() < 3) {
                            String chartName = map.getString(strings[42]);
                            if (chartName != null) {
                                Chart chart = Chart.getChart(chartName, this.reportPrinter.calculator);
                                if (chart != null) {
                                    cell.fixedWidth = chart.adjustDelta(chart.Delta(
                                            this.reportPrinter.calculator.eval(chart.yUnit).toDouble(),
                                            variable.toDouble(), this.reportPrinter.calculator));
                                }
                            }
                        }
                    } else if (valueKind == 'B') {
                        // Only true values print. A fresh row puts the label in the label cell
                        // (format null) or bold (strings[34]), or makes the label the value text
                        // (strings[35]); a passed row gets the label appended.
                        if (variable.isTrue()) {
                            if (!appending) {
                                if (format == null) {
                                    if (label.length() > 0 && AProperties.getInt(strings[32]) > 0) {
                                        label = label + strings[25];
                                    }
                                    row.set(0, new HtmlTableCell(label));
                                } else if (format.equals(strings[35])) {
                                    cell.setText(label);
                                } else if (format.equals(strings[34])) {
                                    row.set(0, new HtmlTableCell(label, this.boldFont));
                                }
                            } else {
                                cell.append(label);
                            }
                        }
                    } else if (valueKind == 'L') {
                        String listName = map.getString(strings[37]);
                        ListItem listItem = Lists.getItem(listName, variable.toInt());
                        // A value with no list item returns at once, leaving the empty cell
                        // already placed and skipping the unit.
                        if (listItem == null) {
                            return row;
                        }
                        String value = Text.get(listItem.getDna());
                        if (!appending) {
                            if (label.length() > 0 && AProperties.getInt(strings[32]) > 0) {
                                label = label + strings[25];
                            }
                            row.set(0, new HtmlTableCell(label));
                            cell.setText(value);
                        } else {
                            if (label.length() > 0) {
                                label = label + " ";
                            }
                            cell.append(label + value);
                        }
                        // An alert list item makes the value bold.
                        if (listItem.getAlertItem()) {
                            cell.setFont(this.boldFont);
                        }
                    }
                    // The unit text, when present, follows the value after strings[26] for every
                    // field kind.
                    String unit = Text.get(unitDna);
                    if (unit.length() > 0) {
                        cell.append(strings[26] + unit);
                    }
                }
                if (!perColumn) {
                    return row;
                }
                column++;
            }
            // Puts back the record saved in the ancestor case, so the per-column loop does not
            // move the caller's cursor.
            if (perColumn) {
                this.reportPrinter.recordTree.setCurrentRecord(tab.getColumnTable(), savedRecord);
            }
            return row;
        } catch (Exception e) {
            // The error message gets the field name appended, and the row built up to that point
            // is still returned.
            ErrorReport.process(e, strings[36] + field);
        }
        return row;
    }
}
