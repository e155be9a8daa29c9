/*
 * Prints the results of an SQL query as a table report, with a title header and a footer on every
 * page. setSql stores the query and runs it once to collect column names. Names starting with
 * either of two prefixes are dropped, and failures are shown in a dialog. initDialog adds portrait
 * and landscape radio buttons, and adds a column combo box when names are known. createReport sets
 * fonts, margins, header and footer, rewrites the SQL to end in a row limit, and feeds the result
 * set into a PFLargeTable. It relies on the sql field set earlier by setSql. Fixed text comes from
 * the strings array built in the static initializer.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ARadioButton;
import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFFooter;
import com.miroria.api.print.framework.PFHeader;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFLargeTable;
import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFString;
import com.miroria.api.print.framework.PFTableCell;
import com.miroria.api.print.framework.Report;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.app.print.Printer;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.hs.formlayout.FormPanel;

class QueryReportPrinter extends Printer {
    /**
     * Shown centred in the header and used as the print document name.
     */
    String title = "";
    String sql = "";
    /**
     * Null until setSql runs; initDialog adds the combo box only when this is non-null.
     */
    ArrayList<String> columnNames;
    /**
     * Appended to the query in createReport; when QueryFrame.controlFlag is 0, values below 1 are
     * raised to 1 first.
     */
    int rowLimit = 1;
    /**
     * Fourteen text constants read by position, filled once by the static initializer.
     */
    private static final String[] strings;

    public QueryReportPrinter() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Runs the query only for its metadata. Each call replaces columnNames with a fresh list, so
     * names from an earlier query are discarded. It returns true once all columns are read. On any
     * exception it shows the message in an error dialog titled strings[1] and returns false,
     * leaving whatever names were collected so far.
     */
    public boolean setSql(String sql) {
        int controlFlag = QueryFrame.controlFlag;
        this.sql = sql;
        this.columnNames = new ArrayList();

        try {
            Statement statement = AGlobal.getConnection().createStatement();
            ResultSet resultSet = statement.executeQuery(sql);
            ResultSetMetaData metaData = resultSet.getMetaData();

            // JDBC column numbers start at 1, so the zero-based loop index is shifted by one when
            // reading names.
            for (int column = 0; column < metaData.getColumnCount(); ++column) {
                String columnName = metaData.getColumnName(column + 1);
                if (controlFlag == 0) {
                    // Columns whose names start with strings[8] or strings[9] are left out, so
                    // only the remaining names can be picked in the dialog.
                    boolean matches = columnName.startsWith(strings[8]);
                    if (controlFlag != 0) {
                        return matches;
                    }

                    if (matches) {
                        continue;
                    }

                    matches = columnName.startsWith(strings[9]);
                    if (controlFlag == 0 && matches) {
                        continue;
                    }

                    this.columnNames.add(columnName);
                }

                // With a nonzero QueryFrame.controlFlag, the loop stops after the first column
                // without collecting any name.
                if (controlFlag != 0) {
                    break;
                }
            }

            resultSet.close();
            statement.close();
            return true;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(AGlobal.getFrame(), e.getMessage(), strings[1], JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    @Override
    public void initDialog(JDialog dialog) {
        int controlFlag = QueryFrame.controlFlag;
        FormPanel panel = new FormPanel(6, 6, 8, 8);
        dialog.getContentPane().add(panel, strings[11]);
        ARadioButton portraitButton = new ARadioButton(Printer.getResource().getString(strings[13]));
        ARadioButton landscapeButton = new ARadioButton(Printer.getResource().getString(strings[10]));
        panel.add(portraitButton, 1, 1);
        panel.add(landscapeButton, 1, 2);
        ButtonGroup group = new ButtonGroup();
        group.add(portraitButton);
        group.add(landscapeButton);
        portraitButton.setSelected(true);
        portraitButton.addActionListener(new PortraitOptionListener(this));
        landscapeButton.addActionListener(new LandscapeOptionListener(this));
        if (controlFlag == 0) {
            if (this.columnNames != null) {
                AComboBox comboBox = new AComboBox();

                int index;
                for (index = 0; index < this.columnNames.size(); ++index) {
                    comboBox.addItem(this.columnNames.get(index));
                    if (controlFlag != 0) {
                        break;
                    }

                    if (controlFlag != 0) {
                        break;
                    }
                }

                panel.add(new JLabel(QueryFrame.getResource().getString(strings[12])), comboBox, 2, 1);
                // The listener is added after all items are inserted, so filling the box does not
                // fire item events into it.
                comboBox.addItemListener(new SortComboListener(this, comboBox));
            }

            dialog.pack();
        }

    }

    /**
     * Must run after createReport sets baseFont, because the title font is derived from its size:
     * a 10-point base gives a 12-point title. The header repeats on all pages and is 0.2 inch
     * tall, with a separator and the centred title. The same title becomes the document name.
     */
    private void addTitleHeader() {
        report.setJustification(PFAlignment.LEFT_JUSTIFIED);
        report.setFont(new FontItem(strings[5], 1, this.baseFont.getSize() + 2));
        PFHeader header = report.addHeader(Report.PageType.ALL);
        PFString titleString = new PFString(this.title, report.getAttributes());
        titleString.setHorizontalFill(true);
        titleString.setVerticalFill(true);
        titleString.setHorizontalAlignment(PFAlignment.CENTER_JUSTIFIED);
        titleString.setVerticalSticky(PFPrintObject.Sticky.CENTER);
        header.setHeight(new PFInchUnit(0.2D));
        header.setHorizontalFill(true);
        header.addSeparator(0.5D);
        header.add(titleString);
        report.getDocument().setDocumentName(this.title);
    }

    /**
     * Builds a 0.2-inch footer on all pages with a separator, a left-aligned resource text from
     * strings[7] and a right-aligned strings[6]. Justification is switched to right before the
     * second string is created, because PFString takes the report's current attributes at
     * construction.
     */
    private void addFooter() {
        PFFooter footer = report.addFooter(Report.PageType.ALL);
        report.setJustification(PFAlignment.LEFT_JUSTIFIED);
        report.setFont(this.baseFont);
        footer.addSeparator(0.5D);
        PFString leftString = new PFString(Printer.getResource().getString(strings[7]), report.getAttributes());
        leftString.setHorizontalFill(true);
        leftString.setVerticalFill(true);
        leftString.setHorizontalAlignment(PFAlignment.LEFT_JUSTIFIED);
        leftString.setVerticalSticky(PFPrintObject.Sticky.CENTER);
        footer.setHeight(new PFInchUnit(0.2D));
        footer.setHorizontalFill(true);
        footer.add(leftString);
        // Left as right-justified on return; createReport resets justification to left afterwards.
        report.setJustification(PFAlignment.RIGHT_JUSTIFIED);
        PFString rightString = new PFString(strings[6], report.getAttributes());
        rightString.setHorizontalFill(true);
        rightString.setVerticalFill(true);
        rightString.setHorizontalAlignment(PFAlignment.RIGHT_JUSTIFIED);
        rightString.setVerticalSticky(PFPrintObject.Sticky.CENTER);
        footer.setHorizontalFill(true);
        footer.add(rightString);
    }

    @Override
    public Report createReport() {
        int controlFlag = QueryFrame.controlFlag;
        String fontName = AProperties.get(strings[2], strings[5]);
        int fontSize = AProperties.getInt(strings[3], PFTableCell.DEFAULT_FONT.getSize());
        this.baseFont = new FontItem(fontName, 0, fontSize);
        this.setReportMargins();
        this.addTitleHeader();
        this.addFooter();
        report.setJustification(PFAlignment.LEFT_JUSTIFIED);
        report.setFont(this.baseFont);

        try {
            Statement statement = AGlobal.getConnection().createStatement();
            // The marker is searched in a lower-cased copy, so its case in the query does not
            // matter. Only a match at an index above 0 cuts the query, which drops the marker and
            // everything after it. A match at 0 or no match leaves the query whole.
            int index = this.sql.toLowerCase(Locale.ENGLISH).indexOf(strings[4]);
            int value = index;
            limit:
            {
                if (controlFlag == 0) {
                    if (value > 0) {
                        this.sql = this.sql.substring(0, index);
                    }

                    if (controlFlag != 0) {
                        this.rowLimit = 1;
                        break limit;
                    }

                    value = this.rowLimit;
                }

                if (value < 1) {
                    this.rowLimit = 1;
                }
            }

            // this.sql is overwritten with the rewritten text. For example, with rowLimit 0 the
            // limit is raised to 1 before strings[0] and the number are appended.
            this.sql = this.sql + strings[0] + this.rowLimit;
            ResultSet resultSet = statement.executeQuery(this.sql);
            new PFLargeTable(report, resultSet, true);
            // The result set is closed only after the PFLargeTable constructor returns, so the
            // table reads its rows while the set is still open.
            resultSet.close();
            statement.close();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(AGlobal.getFrame(), e.getMessage(), strings[1], JOptionPane.ERROR_MESSAGE);
            return null;
        }

        return report;
    }

    static {
        // Fills all fourteen entries in sequence. The state starts at -1, so the default branch
        // stores index 0 and moves to state 0 and index 1. Each later case stores the current
        // index and advances by one, until case 12 stores index 13 and publishes the array. Each
        // entry is decoded character by character, with an XOR key cycling over five values by
        // position.
        String[] result = new String[14];
        String[] target = result;
        int index = 0;
        String encoded = "";
        int state = -1;
        outer:
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }

            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 18;
                                break;
                            case 1:
                                key = 26;
                                break;
                            case 2:
                                key = 82;
                                break;
                            case 3:
                                key = 6;
                                break;
                            default:
                                key = 52;
                                break;
                        }

                        work[at] = (char) (ch ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }

                        work = buffer;
                        at = limit;
                    }

                    phase = 1;
                    continue;
                }

                if (limit <= position) {
                    String decoded = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = result;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[index] = decoded;
                            target = result;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[index] = decoded;
                            target = result;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            target[index] = decoded;
                            target = result;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            target[index] = decoded;
                            target = result;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            target[index] = decoded;
                            target = result;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            target[index] = decoded;
                            target = result;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        case 7:
                            target[index] = decoded;
                            target = result;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        case 8:
                            target[index] = decoded;
                            target = result;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        case 9:
                            target[index] = decoded;
                            target = result;
                            index = 11;
                            encoded = "";
                            state = 10;
                            continue outer;
                        case 10:
                            target[index] = decoded;
                            target = result;
                            index = 12;
                            encoded = "";
                            state = 11;
                            continue outer;
                        case 11:
                            target[index] = decoded;
                            target = result;
                            index = 13;
                            encoded = "";
                            state = 12;
                            continue outer;
                        case 12:
                            target[index] = decoded;
                            strings = result;
                            break outer;
                        default:
                            target[index] = decoded;
                            target = result;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }

                phase = 0;
            }
        }
    }
}
