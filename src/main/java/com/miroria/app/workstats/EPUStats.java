/*
 * Builds a spreadsheet report with two sheets of monthly counts read from the database, then opens
 * the file. doReport asks for a target file and sets up the sheets and cell formats. It loads
 * three item lists, then runs queryRecords once per item of two further lists and once with no
 * filter, writing each filled month table through writeRow. It then clears the map, lets
 * queryTotals refill it with twelve-slot counters, and has writeSummarySheet write those to the
 * second sheet. monthlyStats and row are shared by all these steps, so the item lists must be
 * loaded before any query.
 */
package com.miroria.app.workstats;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.ExtensionFileFilter;
import com.miroria.app.mainframe.AuditPlugin;
import com.miroria.app.workstats.resource.Resource;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.Pattern;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Audit plugin: toString supplies its display text and doReport runs the whole report, keeping
 * sheets, formats, item lists, the month map and the row cursor in fields between the private
 * steps.
 */
public class EPUStats implements AuditPlugin
{

    /**
     * Resource keys, file name parts, sheet titles, SQL fragments and messages, filled once by the
     * static block. Every use reads a fixed index.
     */
    private static final String[] strings;
    /**
     * Sheet at index 0. writeRow adds one block to it per successful queryRecords run.
     */
    private WritableSheet summarySheet;
    /**
     * Sheet at index 1. Only writeSummarySheet writes to it, from the queryTotals counters.
     */
    private WritableSheet detailSheet;
    /**
     * Bold 12-point dark blue Arial, used only for the title in cell A1 of each sheet.
     */
    private WritableCellFormat titleFormat;
    /**
     * Bold 7-point, grey-patterned and right-aligned, used for item names under the header row in
     * writeRow.
     */
    private WritableCellFormat valueFormat;
    /**
     * Bold white 7-point on light blue, used for every header cell.
     */
    private WritableCellFormat headerFormat;
    /**
     * Same font as valueFormat but with no background or alignment; used for month names, labels
     * and all numbers.
     */
    private WritableCellFormat plainFormat;
    /**
     * Month key to counters, kept in key order. During queryRecords and writeRow the values are
     * MonthStats; during queryTotals and writeSummarySheet they are int[12]. Each query method
     * clears it first, and a cast in the wrong phase would throw ClassCastException.
     */
    private TreeMap monthlyStats = new TreeMap();
    /**
     * Non-deleted items with id below 10000 from list strings[6]. Their positions index
     * MonthStats.primaryCounts and fix the column order in writeRow.
     */
    private ArrayList primaryItems = new ArrayList();
    /**
     * Same rule for list strings[10]. Positions index secondaryCounts and the matching columns.
     */
    private ArrayList secondaryItems = new ArrayList();
    /**
     * Same rule for list strings[1]. Positions index tertiaryCounts and the matching columns.
     */
    private ArrayList tertiaryItems = new ArrayList();
    /**
     * Next free row on the sheet being written. writeRow advances it block by block;
     * writeSummarySheet resets it to 0.
     */
    private int row = 1;

    /**
     * Runs decode over each stored text once at class load, so strings keeps the length and order
     * of encoded.
     */
    static
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for ( int i = 0 ; i < encoded.length ; i++ )
        {
            strings[i] = decode(encoded[i]);
        }
    }

    // Stored texts are XOR-masked with a five character cycle.
    private static String decode(String encoded)
    {
        // Works on a copy of the characters. Position i uses the mask picked by i mod 5; for
        // example, position 7 uses the case 2 mask. Applying the same XOR twice gives back the
        // input.
        char[] chars = encoded.toCharArray();
        for ( int i = 0 ; i < chars.length ; i++ )
        {
            int mask;
            switch ( i % 5 )
            {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

    /**
     * Counters for one month within one queryRecords run. passed and failed count rows. The three
     * *Count fields count reviews by result class. Each *Counts array has one slot per item of the
     * matching item list.
     */
    private class MonthStats
    {
        int passed;
        int failed;
        int primaryCount;
        int primaryCounts[];
        int secondaryCount;
        int secondaryCounts[];
        int tertiaryCount;
        int tertiaryCounts[];

        /**
         * Array sizes come from the current list sizes, so instances made before the lists are
         * filled would have too few slots for countItem and writeRow.
         */
        MonthStats(int numberPrimary, int numberSecondary, int numberTertiary)
        {
            primaryCounts = new int[numberPrimary];
            secondaryCounts = new int[numberSecondary];
            tertiaryCounts = new int[numberTertiary];
            // New int arrays already hold zeros in Java; these loops only make that explicit.
            for ( int i = 0 ; i < primaryCounts.length ; i++ )
            {
                primaryCounts[i] = 0;
            }
            for ( int i = 0 ; i < secondaryCounts.length ; i++ )
            {
                secondaryCounts[i] = 0;
            }
            for ( int i = 0 ; i < tertiaryCounts.length ; i++ )
            {
                tertiaryCounts[i] = 0;
            }
        }
    }

    @Override
    public String toString()
    {
        // Looks up the key strings[0] in the Resource bundle. A missing bundle or key throws
        // MissingResourceException.
        return ResourceBundle.getBundle(
            Resource.class.getName()
        ).getString(strings[0]);
    }

    @Override
    public boolean doReport()
        throws Exception
    {
        // Returns true once a workbook has been written. Since APPROVE_OPTION is 0, a cancelled or
        // failed dialog returns false before any file is created. Exceptions from creating,
        // writing or closing the workbook reach the caller.
        AFileChooser fileChooser = new AFileChooser();
        // Preselects the default file name and limits the listing to the filter's extension.
        fileChooser.setSelectedFile(new File(strings[2]));
        ExtensionFileFilter extensionFileFilter =
            new ExtensionFileFilter(strings[3]);
        extensionFileFilter.setDescription(strings[4]);
        fileChooser.setFileFilter(extensionFileFilter);
        int optionSelected =
            fileChooser.showSaveDialog(AGlobal.getFrame());
        if ( optionSelected != JFileChooser.APPROVE_OPTION )
        {
            return optionSelected == 0;
        }
        String fileName = fileChooser.getSelectedFile().getAbsolutePath();
        // Takes the last separator of either kind so that only the bare file name is checked for a
        // dot. For example, C:\reports.v2\out has no dot after its last backslash and gets the
        // extension, while /tmp/out.xls is kept as is.
        int slashIndex = fileName.lastIndexOf('\\');
        int separatorIndex = fileName.lastIndexOf('/');
        if ( separatorIndex > slashIndex ) slashIndex = separatorIndex;
        if ( slashIndex < 0 ) slashIndex = 0;
        // the extension is appended when the bare file name has none
        if ( fileName.substring(slashIndex + 1).indexOf('.') < 0 ) fileName += strings[7];
        // The target file is fixed here; nothing reaches disk until write() near the end.
        WritableWorkbook writableWorkbook =
            Workbook.createWorkbook(new File(fileName));
        // The sheet at index 0 takes the per-item blocks and the one at index 1 the totals table.
        this.summarySheet = writableWorkbook.createSheet(strings[15], 0);
        this.detailSheet = writableWorkbook.createSheet(strings[13], 1);
        WritableFont font1 = new WritableFont(
            WritableFont.ARIAL, 12, WritableFont.BOLD, false,
            UnderlineStyle.NO_UNDERLINE, Colour.DARK_BLUE
        );
        this.titleFormat = new WritableCellFormat(font1);
        WritableFont font2 = new WritableFont(
            WritableFont.ARIAL, 7, WritableFont.BOLD, false
        );
        this.valueFormat = new WritableCellFormat(font2);
        this.valueFormat.setBackground(Colour.WHITE, Pattern.GRAY_75);
        this.valueFormat.setAlignment(Alignment.RIGHT);
        WritableFont font3 = new WritableFont(
            WritableFont.ARIAL, 7, WritableFont.BOLD, false,
            UnderlineStyle.NO_UNDERLINE, Colour.WHITE
        );
        this.headerFormat = new WritableCellFormat(font3);
        this.headerFormat.setBackground(Colour.LIGHT_BLUE);
        // plainFormat reuses font2 without valueFormat's background and right alignment.
        this.plainFormat = new WritableCellFormat(font2);
        // Each sheet gets its title in A1. writeRow starts writing at row 2 and writeSummarySheet
        // at row 2, so the title is never overwritten.
        Label label1 = new Label(0, 0, strings[12], this.titleFormat);
        this.summarySheet.addCell(label1);
        Label label2 = new Label(0, 0, strings[17], this.titleFormat);
        this.detailSheet.addCell(label2);
        // Order of insertion here fixes the counter slots and column order used later. Deleted
        // items and ids of 10000 or more are skipped.
        Iterator iterator1 = Lists.iterator(strings[6]);
        ListItem listItem = null;
        int column = 0;
        while ( iterator1.hasNext() )
        {
            listItem = (ListItem)iterator1.next();
            if ( listItem.getDeleted() ) continue;
            // column holds the item id here, not a sheet column.
            column = listItem.getItemId();
            if (column < 10000)
            {
                primaryItems.add(listItem);
            }
        }
        // Same filtering for the second item list.
        Iterator iterator2 = Lists.iterator(strings[10]);
        while ( iterator2.hasNext() )
        {
            listItem = (ListItem)iterator2.next();
            if ( listItem.getDeleted() ) continue;
            column = listItem.getItemId();
            if (column < 10000)
            {
                secondaryItems.add(listItem);
            }
        }
        // Same filtering for the third item list.
        Iterator iterator3 = Lists.iterator(strings[1]);
        while ( iterator3.hasNext() )
        {
            listItem = (ListItem)iterator3.next();
            if ( listItem.getDeleted() ) continue;
            column = listItem.getItemId();
            if (column < 10000)
            {
                tertiaryItems.add(listItem);
            }
        }
        // One block per non-deleted item of list strings[5], with records filtered by the item id
        // as the second filter. A block is written only if the query succeeded and at least one
        // row passed its date and status checks.
        Iterator iterator4 = Lists.iterator(strings[5]);
        listItem = null;
        while ( iterator4.hasNext() )
        {
            listItem = (ListItem)iterator4.next();
            if ( listItem.getDeleted() ) continue;
            // getDna gives the text id whose Text.get value labels the block.
            int i = listItem.getDna();
            String recordDescription = Text.get(i);
            if (this.queryRecords(0, listItem.getItemId()) &&
                this.monthlyStats.size() > 0)
            {
                // A null first argument makes writeRow take its ca label branch.
                this.writeRow(null, recordDescription);
            }
        }
        // Same for list strings[9], this time filtering by the first id; writeRow(desc, null)
        // takes the dna label branch.
        Iterator iterator5 = Lists.iterator(strings[9]);
        while ( iterator5.hasNext() )
        {
            listItem = (ListItem)iterator5.next();
            if ( listItem.getDeleted() ) continue;
            int i = listItem.getDna();
            String recordDescription = Text.get(i);
            if ( queryRecords(listItem.getItemId(), 0) &&
                this.monthlyStats.size() > 0 )
            {
                this.writeRow(recordDescription, null);
            }
        }
        // A last block with no filter covers every record that passes the row checks;
        // writeRow(null, null) labels it with strings[30].
        if (this.queryRecords(0, 0) &&
            this.monthlyStats.size() > 0)
        {
            this.writeRow(null, null);
        }
        // Drops the MonthStats values before the int[12] phase starts.
        this.monthlyStats.clear();
        // The second sheet gets its table only when both totals queries succeed; otherwise only
        // its title is saved.
        if ( this.queryTotals() )
        {
            writeSummarySheet();
        }
        // write must come before close for the cells to reach the file.
        writableWorkbook.write();
        writableWorkbook.close();
        this.monthlyStats.clear();
        // Opens the saved file with the desktop's default application. If that fails, the error is
        // reported with the file name and the method still returns true.
        if ( Desktop.isDesktopSupported() )
        {
            Desktop desktop = Desktop.getDesktop();
            try
            {
                desktop.open(new File(fileName));
            }
            catch ( IOException ioE )
            {
                ErrorReport.process(
                    ioE, strings[8], strings[14] + fileName
                );
            }
        }
        else
        {
            // Without Desktop support only a message is shown; the file is already written.
            JOptionPane.showMessageDialog(
                AGlobal.getFrame(), strings[11],
                strings[16], JOptionPane.ERROR_MESSAGE
            );
        }
        return true;
    }

    /**
     * Clears monthlyStats and refills it with one MonthStats per month from a single query. It
     * returns false only on SQLException. A nonzero reviewId1 or reviewId2 appends a filter
     * fragment with the id joined into the text; zero adds no filter. strings[19] always closes
     * the query text.
     */
    private boolean queryRecords(int reviewId1, int reviewId2)
    {
        monthlyStats.clear();
        try
        {
            Connection connection = AGlobal.getConnection();
            ResultSet rs = null;
            String sql = "";
            // Database type 2 takes base query strings[22]; any other type takes strings[23].
            if (AProperties.DBType() != 2)
            {
                sql = strings[23];
            }
            else
            {
                sql = strings[22];
            }
            if (reviewId1 != 0)
                sql += strings[21] + reviewId1;

            if (reviewId2 != 0)
                sql += strings[24] + reviewId2 + "";

            sql += strings[19];
            Statement statement = connection.createStatement();
            rs = statement.executeQuery(sql);
            Calendar calendar = Calendar.getInstance();
            MonthStats currMonthStats = null;
            // reviewId, resIdx and itemId describe the review in progress and are flushed when
            // column 4 changes. This relies on rows of one review arriving together; a review
            // whose rows are split is counted once per run of rows.
            int reviewId = -1;
            int resIdx = 0;
            int itemId = 0;
            while ( rs.next() )
            {
                // Rows without a date or with status above 1 are dropped before any counting,
                // including passed and failed.
                Date performedDate = rs.getDate(1);
                if (performedDate == null) continue;
                int protocolStatus = rs.getInt(3);
                if (protocolStatus > 1) continue;
                int reviewIdFromDB = rs.getInt(4);
                if (reviewId != reviewIdFromDB)
                {
                    // a new review starts: count the finished one
                    if (currMonthStats != null && resIdx > 0 && itemId > 0)
                    {
                        countItem(currMonthStats, resIdx, itemId);
                    }
                    reviewId = reviewIdFromDB;
                    resIdx = 0;
                    itemId = 0;
                }
                // Calendar.get(2) is MONTH, counted from 0, and get(1) is YEAR, so a March date
                // gives month 3.
                calendar.setTime(performedDate);
                int month = calendar.get(2) + 1;
                int year = calendar.get(1);
                // The key joins the year, the separator strings[18] and the month number, in the
                // same form as queryTotals uses.
                String key = year + strings[18] + (month < 10 ? "" : "") + month;
                MonthStats monthStats = (MonthStats)monthlyStats.get(key);
                // The first row of a month creates its counters, sized to the current item lists.
                if (monthStats == null)
                {
                    monthStats = new MonthStats(
                        primaryItems.size(),
                        secondaryItems.size(),
                        tertiaryItems.size()
                    );
                    monthlyStats.put(key, monthStats);
                }
                // Column 2 equal to 1 counts as passed. Any other value counts as failed,
                // including SQL NULL, which getInt reads as 0.
                if (rs.getInt(2) == 1)
                {
                    monthStats.passed++;
                }
                else
                {
                    monthStats.failed++;
                }

                // Only result classes 1 to 3 take part in item counting; the row was already
                // counted as passed or failed above.
                int result = rs.getInt(5);
                if ( result < 1 ) continue;
                if ( result > 3 ) continue;
                // The first valid result of a review fixes its class and the month its count goes
                // to. Later rows of the same review only update the item id.
                if ( resIdx == 0 )
                {
                    resIdx = result;
                    currMonthStats = monthStats;
                }
                // The item id comes from column 6, 7 or 8 according to the fixed class; class 2,
                // for example, reads column 7. A zero or negative id keeps the previous one, so
                // the last positive id seen wins.
                int idx = 0;
                if ( resIdx == 1 ) idx = rs.getInt(6);
                if ( resIdx == 2 ) idx = rs.getInt(7);
                if ( resIdx == 3 ) idx = rs.getInt(8);
                itemId = idx > 0 ? idx : itemId;
            }
            // The loop ends without an id change, so the final review is flushed here under the
            // same three conditions.
            if ( currMonthStats != null )
            {
                if (resIdx > 0)
                {
                    if (itemId > 0)
                    {
                        countItem(
                            currMonthStats, resIdx, itemId
                        );
                    }
                }
            }
            rs.close();
            statement.close();
            return true;
        }
        catch ( SQLException sE )
        {
            // On failure the error is reported and false stops the caller from writing a block.
            ErrorReport.process(sE, strings[20]);
            return false;
        }
    }

    /**
     * Adds one to the class total and to the slot of the item whose id equals idx. An id not in
     * the list still raises the total but no slot, and with repeated ids the first match wins.
     * Class 3 falls through to the loop after the if chain; any other class returns without
     * counting.
     */
    private void countItem(
        MonthStats monthStats, int resIdx, int idx)
    {
        ListItem listItem;
        if (resIdx == 1)
        {
            monthStats.primaryCount++;
            for ( int i = 0 ; i < primaryItems.size() ; i++ )
            {
                listItem = (ListItem)primaryItems.get(i);
                if ( idx == listItem.getItemId() )
                {
                    monthStats.primaryCounts[i]++;
                    break;
                }
            }
            return;
        }
        else if (resIdx == 2)
        {
            monthStats.secondaryCount++;
            for ( int i = 0 ; i < secondaryItems.size() ; i++ )
            {
                listItem = (ListItem)secondaryItems.get(i);
                if ( idx == listItem.getItemId() )
                {
                    monthStats.secondaryCounts[i]++;
                    break;
                }
            }
            return;
        }
        else if (resIdx == 3)
        {
            monthStats.tertiaryCount++;
        }
        else
        {
            return;
        }
        for (int i = 0 ; i < tertiaryItems.size() ; i++ )
        {
            listItem = (ListItem)tertiaryItems.get(i);
            if ( idx == listItem.getItemId() )
            {
                monthStats.tertiaryCounts[i]++;
                break;
            }
        }
    }

    /**
     * Writes one block at the current row: a label line, a header row, an item-name row, one row
     * per month and a totals row. Starting at row 1 with two months, the label goes to row 2,
     * headers to 4, names to 5, months to 6 and 7, totals to 8, and row ends at 9.
     */
    private void writeRow(String dna, String ca)
    {
        try
        {
            String recordDescription = "";
            // Exactly one label is used: dna first, then ca, then the unfiltered text.
            if ( dna != null )
            {
                recordDescription += strings[28] + dna;
            }
            else if ( ca != null )
            {
                recordDescription += strings[31] + ca;
            }
            else
            {
                recordDescription += strings[30];
            }
            Label label1 = new Label(
                0, this.row+1, recordDescription, this.plainFormat
            );
            this.summarySheet.addCell(label1);
            // Four fixed headers take columns 0 to 3. Each width is the text length minus 1, but
            // at least 5.
            int dataColumn = 0;
            Label label2 = new Label(
                dataColumn, row + 3, strings[33], this.headerFormat
            );
            this.summarySheet.addCell(label2);
            this.summarySheet.setColumnView(
                dataColumn++, Math.max(5, strings[33].length() - 1)
            );
            Label label3 = new Label(
                dataColumn, row + 3, strings[27], this.headerFormat
            );
            this.summarySheet.addCell(label3);
            this.summarySheet.setColumnView(
                dataColumn++, Math.max(5, strings[27].length() - 1)
            );
            Label label4 = new Label(
                dataColumn, row + 3, strings[32], this.headerFormat
            );
            this.summarySheet.addCell(label4);
            this.summarySheet.setColumnView(
                dataColumn++, Math.max(5, strings[32].length() - 1)
            );
            Label label5 = new Label(
                dataColumn, row + 3, strings[34], this.headerFormat
            );
            this.summarySheet.addCell(label5);
            this.summarySheet.setColumnView(
                dataColumn++, Math.max(5, strings[34].length() - 1)
            );
            // Each primary item gets a blank header cell and its name one row lower, in the column
            // that will hold its count. With 2 primary items they take columns 4 and 5, and the
            // next header lands in column 6. Widths here are the name length minus 5, but at least
            // 5.
            Iterator iterator1 = primaryItems.iterator();
            while ( iterator1.hasNext() )
            {
                ListItem listItem = (ListItem)iterator1.next();
                Label label6 = new Label(
                    dataColumn, row + 3, "", this.headerFormat
                );
                this.summarySheet.addCell(label6);
                Label label7 = new Label(
                    dataColumn, row + 4, listItem.toString(), this.valueFormat
                );
                this.summarySheet.addCell(label7);
                this.summarySheet.setColumnView(
                    dataColumn++, Math.max(5, listItem.toString().length() - 5)
                );
            }
            // This header sits over the secondaryCount column, just as strings[34] sits over
            // primaryCount in column 3.
            Label label8 = new Label(
                dataColumn, row + 3, strings[13], this.headerFormat
            );
            this.summarySheet.addCell(label8);
            this.summarySheet.setColumnView(
                dataColumn++, Math.max(5, strings[13].length() - 5)
            );
            Iterator iterator2 = secondaryItems.iterator();
            while ( iterator2.hasNext() )
            {
                ListItem listItem = (ListItem)iterator2.next();
                Label label9 = new Label(
                    dataColumn, row + 3, "", this.headerFormat
                );
                this.summarySheet.addCell(label9);
                Label label10 = new Label(
                    dataColumn, row + 4, listItem.toString(), this.valueFormat
                );
                this.summarySheet.addCell(label10);
                this.summarySheet.setColumnView(
                    dataColumn++, Math.max(5, listItem.toString().length() - 5)
                );
            }
            // This header sits over the tertiaryCount column, followed by one column per tertiary
            // item.
            Label label11 = new Label(
                dataColumn, row + 3, strings[29], this.headerFormat
            );
            this.summarySheet.addCell(label11);
            this.summarySheet.setColumnView(
                dataColumn++, Math.max(5, strings[29].length() - 5)
            );
            Iterator iterator3 = tertiaryItems.iterator();
            while ( iterator3.hasNext() )
            {
                ListItem listItem = (ListItem)iterator3.next();
                Label label12 = new Label(
                    dataColumn, row + 3, "", this.headerFormat
                );
                this.summarySheet.addCell(label12);
                Label label13 = new Label(
                    dataColumn, row + 4, listItem.toString(), this.valueFormat
                );
                this.summarySheet.addCell(label13);
                this.summarySheet.setColumnView(
                    dataColumn++, Math.max(5, listItem.toString().length() - 5)
                );
            }
            // Month rows start directly below the item-name row.
            row += 5;
            // Sums only the months of this block; a fresh instance is made on each call.
            MonthStats totals = new MonthStats(
                primaryItems.size(), secondaryItems.size(), tertiaryItems.size()
            );
            // TreeMap key order gives the order of the month rows.
            Iterator iterator4 = monthlyStats.keySet().iterator();
            while ( iterator4.hasNext() )
            {
                String month = (String)iterator4.next();
                MonthStats monthStats = (MonthStats)monthlyStats.get(month);
                totals.passed += monthStats.passed;
                totals.failed += monthStats.failed;
                totals.primaryCount += monthStats.primaryCount;
                totals.secondaryCount += monthStats.secondaryCount;
                totals.tertiaryCount += monthStats.tertiaryCount;
                Label label14 = new Label(0, row, month, this.plainFormat);
                this.summarySheet.addCell(label14);
                // Value columns follow the header layout: 1 passed, 2 failed, 3 primary total,
                // then one column per primary item, and likewise for the other two classes, so
                // counts line up under the item names.
                int valueColumn = 1;
                jxl.write.Number number1 = new jxl.write.Number(
                    valueColumn++, row, monthStats.passed, this.plainFormat
                );
                this.summarySheet.addCell(number1);
                jxl.write.Number number2 = new jxl.write.Number(
                    valueColumn++, row, monthStats.failed, this.plainFormat
                );
                this.summarySheet.addCell(number2);
                jxl.write.Number number3 = new jxl.write.Number(
                    valueColumn++, row, monthStats.primaryCount, this.plainFormat
                );
                this.summarySheet.addCell(number3);
                for ( int i = 0 ; i < monthStats.primaryCounts.length ; i++ )
                {
                    jxl.write.Number number4 = new jxl.write.Number(
                        valueColumn++, row, monthStats.primaryCounts[i],
                        this.plainFormat
                    );
                    this.summarySheet.addCell(number4);
                    totals.primaryCounts[i] += monthStats.primaryCounts[i];
                }
                jxl.write.Number number5 = new jxl.write.Number(
                    valueColumn++, row, monthStats.secondaryCount,
                    this.plainFormat
                );
                this.summarySheet.addCell(number5);
                for ( int i = 0 ; i < monthStats.secondaryCounts.length ; i++ )
                {
                    jxl.write.Number number6 = new jxl.write.Number(
                        valueColumn++, row, monthStats.secondaryCounts[i],
                        this.plainFormat
                    );
                    this.summarySheet.addCell(number6);
                    totals.secondaryCounts[i] += monthStats.secondaryCounts[i];
                }
                jxl.write.Number number7 = new jxl.write.Number(
                    valueColumn++, row, monthStats.tertiaryCount,
                    this.plainFormat
                );
                this.summarySheet.addCell(number7);
                for ( int i = 0 ; i < monthStats.tertiaryCounts.length ; i++ )
                {
                    jxl.write.Number number8 = new jxl.write.Number(
                        valueColumn++, row, monthStats.tertiaryCounts[i],
                        this.plainFormat
                    );
                    this.summarySheet.addCell(number8);
                    totals.tertiaryCounts[i] += monthStats.tertiaryCounts[i];
                }
                row++;
            }
            // The totals row uses the same column layout, with strings[35] in column 0.
            Label label15 = new Label(
                0, row, strings[35], this.plainFormat
            );
            this.summarySheet.addCell(label15);
            int totalColumn = 1;
            jxl.write.Number number9 = new jxl.write.Number(
                totalColumn++, row, totals.passed, this.plainFormat
            );
            this.summarySheet.addCell(number9);
            jxl.write.Number number10 = new jxl.write.Number(
                totalColumn++, row, totals.failed, this.plainFormat
            );
            this.summarySheet.addCell(number10);
            jxl.write.Number number11 = new jxl.write.Number(
                totalColumn++, row, totals.primaryCount, this.plainFormat
            );
            this.summarySheet.addCell(number11);
            for ( int i = 0 ; i < totals.primaryCounts.length ; i++ )
            {
                jxl.write.Number number12 = new jxl.write.Number(
                    totalColumn++, row, totals.primaryCounts[i],
                    this.plainFormat
                );
                this.summarySheet.addCell(number12);
            }
            jxl.write.Number number13 = new jxl.write.Number(
                totalColumn++, row, totals.secondaryCount,
                this.plainFormat
            );
            this.summarySheet.addCell(number13);
            for ( int i = 0 ; i < totals.secondaryCounts.length ; i++ )
            {
                jxl.write.Number number14 = new jxl.write.Number(
                    totalColumn++, row, totals.secondaryCounts[i],
                    this.plainFormat
                );
                this.summarySheet.addCell(number14);
            }
            jxl.write.Number number15 = new jxl.write.Number(
                totalColumn++, row, totals.tertiaryCount,
                this.plainFormat
            );
            this.summarySheet.addCell(number15);
            for ( int i = 0 ; i < totals.tertiaryCounts.length ; i++ )
            {
                jxl.write.Number number16 = new jxl.write.Number(
                    totalColumn++, row, totals.tertiaryCounts[i],
                    this.plainFormat
                );
                this.summarySheet.addCell(number16);
            }
            // Leaves one empty row before the next block's label, which is written at row+1.
            row++;
        }
        catch ( Exception e )
        {
            // Any exception, including write errors from addCell, is reported and the rest of the
            // block is skipped.
            ErrorReport.process(e, strings[20]);
        }
    }

    /**
     * Runs two queries and fills monthlyStats with int[12] counters per month. Slots 0 to 5 count
     * protocols by the final state reached in the first query. Slots 6 and 8 to 11 count rows of
     * the second query. Slot 7 is never written here. Returns false only on SQLException.
     */
    private boolean queryTotals()
    {
        monthlyStats.clear();
        try
        {
            Connection connection = AGlobal.getConnection();
            ResultSet rs = null;
            Calendar calendar = Calendar.getInstance();
            Statement statement = connection.createStatement();
            String sql = strings[26];
            rs = statement.executeQuery(sql);
            // Rows are taken as grouped by protocol id in column 2. The first row of each protocol
            // picks its month and starting state; later rows may move the state on.
            int lastProtocolId = 0;
            int state = 0;
            int[] monthStats = null;
            while ( rs.next() )
            {
                Date performedDate = rs.getDate(1);
                if (performedDate == null) continue;
                int protocolId = rs.getInt(2);
                if ( protocolId != lastProtocolId )
                {
                    // the previous protocol is counted under its final state
                    if ( monthStats != null && state > 0 )
                    {
                        monthStats[state - 1]++;
                    }
                    lastProtocolId = protocolId;
                    // A protocol's month comes only from the date on its first row.
                    calendar.setTime(performedDate);
                    int monthNumber = calendar.get(2) + 1;
                    int year = calendar.get(1);
                    String sMonth = year + strings[18] + (monthNumber < 10 ? "" : "") + monthNumber;
                    monthStats = (int[])monthlyStats.get(sMonth);
                    if ( monthStats == null )
                    {
                        monthStats = new int[12];
                        for ( int i = 0 ; i < monthStats.length ; i++ )
                        {
                            monthStats[i] = 0;
                        }
                        monthlyStats.put(sMonth, monthStats);
                    }
                    // Starting state: column 3 equal to 1 gives 6; otherwise status 3 gives 4,
                    // status 4 gives 6, and anything else gives 1.
                    if ( rs.getInt(3) == 1 )
                    {
                        state = 6;
                        continue;
                    }
                    int protocolStatus = rs.getInt(4);
                    if ( protocolStatus == 3 )
                    {
                        state = 4;
                        continue;
                    }
                    if ( protocolStatus == 4 )
                    {
                        state = 6;
                        continue;
                    }
                    state = 1;
                    continue;
                }
                // States 6, 5 and 3 are final, so later rows of that protocol are ignored.
                if ( state == 6 ) continue;
                if ( state == 5 ) continue;
                if ( state == 3 ) continue;
                // On later rows, status 3 moves state 1 to 2, and status 4 moves 1 or 2 to 3 and 4
                // to 5. A protocol with statuses 1, 3 and 4 goes from 1 to 2 to 3 and counts in
                // slot 2.
                int protocolStatus = rs.getInt(4);
                if ( protocolStatus == 3 )
                {
                    if ( state == 1 )
                    {
                        state = 2;
                    }
                }
                else if ( protocolStatus == 4 )
                {
                    if ( state == 1 || state == 2 )
                    {
                        state = 3;
                    }
                    else if ( state == 4 )
                    {
                        state = 5;
                    }
                }
            }
            // The last protocol has no following id change, so it is counted here.
            if ( monthStats != null )
            {
                if ( state > 0 )
                {
                    monthStats[state - 1]++;
                }
            }
            rs.close();
            statement.close();
            // The second query counts each dated row once in slot 6, again in slot 8 when column 3
            // is true, and in one of slots 9, 10 or 11 for status 1, 2 or anything else.
            sql = strings[25];
            statement = connection.createStatement();
            rs = statement.executeQuery(sql);
            while ( rs.next() )
            {
                Date performedDate = rs.getDate(1);
                if (performedDate == null) continue;
                calendar.setTime(performedDate);
                int monthNumber = calendar.get(2) + 1;
                String sMonth = calendar.get(1) + strings[18] + (monthNumber < 10 ? "" : "") + monthNumber;

                // A month with no protocol in the first query gets a fresh zeroed array here.
                monthStats = (int[])monthlyStats.get(sMonth);
                if ( monthStats == null )
                {
                    monthStats = new int[12];
                    for ( int i = 0 ; i < monthStats.length ; i++ )
                    {
                        monthStats[i] = 0;
                    }
                    monthlyStats.put(sMonth, monthStats);
                }
                monthStats[6]++;
                if ( rs.getBoolean(3) )
                {
                    monthStats[8]++;
                }
                int protocolStatus = rs.getInt(2);
                if (protocolStatus == 1) monthStats[9]++;
                else if (protocolStatus == 2)
                {
                    monthStats[10]++;
                }
                else
                {
                    monthStats[11]++;
                }
            }
            rs.close();
            statement.close();
            return true;
        }
        catch ( SQLException sE )
        {
            ErrorReport.process(sE, strings[20]);
            return false;
        }
    }

    /**
     * Writes the queryTotals counters to detailSheet: two header rows at 2 and 3, one row per
     * month from row 4, then a totals row. Slot values land in columns 1 to 6 and 8 to 13.
     */
    private void writeSummarySheet()
    {
        row = 0;
        try {
            Label label1 = new Label(
                0, row + 2, strings[33], this.headerFormat
            );
            this.detailSheet.addCell(label1);
            // Widths on this sheet use the full text length, but at least 5.
            this.detailSheet.setColumnView(0, Math.max(5, strings[33].length()));

            Label label1A = new Label(
                    1, row + 2, strings[44], this.headerFormat
            );
            this.detailSheet.addCell(label1A);
            this.detailSheet.setColumnView(1, Math.max(5, strings[44].length()));

            Label label2A = new Label(
                1, row + 3, strings[36], this.headerFormat
            );
            this.detailSheet.addCell(label2A);

            Label label3A = new Label(
                2, row + 3, strings[42], this.headerFormat
            );
            this.detailSheet.addCell(label3A);

            Label label4A = new Label(
                3, row + 3, strings[45], this.headerFormat
            );
            this.detailSheet.addCell(label4A);

            Label label2B = new Label(
                4, row + 2, strings[42], this.headerFormat
            );
            this.detailSheet.addCell(label2B);
            this.detailSheet.setColumnView(4, Math.max(5, strings[42].length()));

            Label label3B = new Label(
                4, row + 3, strings[36], this.headerFormat
            );
            this.detailSheet.addCell(label3B);

            Label label4B = new Label(
                5, row + 3, strings[45], this.headerFormat
            );
            this.detailSheet.addCell(label4B);

            Label label5 = new Label(
                6, row + 2, strings[38], this.headerFormat
            );
            this.detailSheet.addCell(label5);

            Label label6 = new Label(
                6, row + 3, strings[45], this.headerFormat
            );
            this.detailSheet.addCell(label6);

            Label label3 = new Label(
                8, row + 2, strings[45], this.headerFormat
            );
            this.detailSheet.addCell(label3);
            this.detailSheet.setColumnView(1, Math.max(5, strings[45].length()));

            Label label4 = new Label(
                8, row + 3, strings[39], this.headerFormat
            );
            this.detailSheet.addCell(label4);

            Label label5A = new Label(
                9, row + 3, strings[41], this.headerFormat
            );
            this.detailSheet.addCell(label5A);

            Label label6A = new Label(
                10, row + 3, strings[46], this.headerFormat
            );
            this.detailSheet.addCell(label6A);

            Label label3C = new Label(
                11, row + 3, strings[37], this.headerFormat
            );
            this.detailSheet.addCell(label3C);

            Label label4C = new Label(
                12, row + 3, strings[43], this.headerFormat
            );
            this.detailSheet.addCell(label4C);

            Label label5C = new Label(
                13, row + 3, strings[40], this.headerFormat
            );
            this.detailSheet.addCell(label5C);

            // Data starts at row 4, below both header rows.
            row += 4;
            // Column sums over every month of the map, one per slot.
            int[] totals = new int[12];
            Iterator iterator = monthlyStats.keySet().iterator();
            while ( iterator.hasNext() )
            {
                String month = (String)iterator.next();
                int[] monthStats = (int[])monthlyStats.get(month);
                Label label7 = new Label(0, row, month, this.plainFormat);
                this.detailSheet.addCell(label7);
                int valueColumn = 1;
                for ( int i = 0 ; i < monthStats.length ; i++ )
                {
                    jxl.write.Number number = new jxl.write.Number(
                        valueColumn++, row, monthStats[i],
                        this.plainFormat
                    );
                    // After the sixth slot valueColumn reaches 7 and is bumped to 8, so slots 6 to
                    // 11 land in columns 8 to 13 and column 7 stays empty.
                    if (valueColumn == 7) valueColumn++;
                    this.detailSheet.addCell(number);
                    totals[i] += monthStats[i];
                }
                row++;
            }
            Label label8 = new Label(
                0, row, strings[35], this.plainFormat
            );
            this.detailSheet.addCell(label8);
            int totalColumn = 1;
            for ( int i = 0 ; i < totals.length ; i++ )
            {
                jxl.write.Number number = new jxl.write.Number(
                    totalColumn++, row, totals[i], this.plainFormat
                );
                // Same skip as the month rows, so totals line up with their columns.
                if (totalColumn == 7) totalColumn++;
                this.detailSheet.addCell(number);
            }
        }
        catch ( Exception e )
        {
            // Any exception is reported and the rest of the table is skipped; the workbook is
            // still written by doReport.
            ErrorReport.process(e, strings[20]);
        }
    }
}
