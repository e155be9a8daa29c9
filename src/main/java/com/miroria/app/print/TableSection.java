/*
 * Builds a report header or footer table from a DOM node and attaches it to the report's document.
 * print reads the column and row counts and the placement attributes, picks a PFHeader or PFFooter
 * frame and its page slot, adds print flags to the shared ReportPrinter for footers, then walks
 * the child nodes to add columns, spans, record loads and cells. Each cell is filled by renderNode
 * into a PrintElement kept in a column-by-row matrix, and the matrix is then emitted row by row
 * into the table. renderNode recurses through images, text, record fields, conditional blocks and
 * record scopes, using the printer's calculator and record tree.
 */
package com.miroria.app.print;

import com.miroria.api.calculator.Variable;
import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFDocument;
import com.miroria.api.print.framework.PFFooter;
import com.miroria.api.print.framework.PFFrame;
import com.miroria.api.print.framework.PFHeader;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFTable;
import com.miroria.api.print.framework.PFUnit;
import com.miroria.api.print.framework.Report;
import com.miroria.api.utils.AttributeMap;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class TableSection {
    /**
     * Shared with PrintElement through the constructor; supplies the report, the calculator, the
     * record tree and the print flags.
     */
    ReportPrinter printer;
    /**
     * Base font from the report; each cell derives its own font from this plus the cell's
     * attributes.
     */
    private FontItem font;
    /**
     * Chooses between building a footer (true) or a header (false), which changes the frame type,
     * the print flags and where the separator goes.
     */
    private boolean footer;
    private static final String[] strings;

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // XOR with a repeating five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    public TableSection(ReportPrinter printer, boolean footer) {
        this.printer = printer;
        this.footer = footer;
        font = printer.getReport().getBaseFont();
    }

    /**
     * Returns true on success; every invalid count or position ends in an Exception instead, so a
     * false result never occurs.
     */
    public boolean print(Node tn) throws Exception {
        boolean P = Printer.skipChecks;
        // create table
        Report report = this.printer.getReport();
        PFDocument pfd = report.getDocument();
        AttributeMap tnAM = new AttributeMap(tn.getAttributes());
        int colCount = tnAM.getInt(strings[22]);
        int rowCount = tnAM.getInt(strings[26]);
        String footerAttrOnNewPage = tnAM.getString(strings[30]);
        String vSpanHeader = tnAM.getString(strings[28]);

        Object codeOn = null;

        PFFrame frame;

        // For a header the placement attribute selects a first-page header, a last-page header, or
        // the every-page header, which is also used when the attribute is missing or has any other
        // value.
        if (!footer) {
            frame = new PFHeader();
            frame.setHorizontalFill(true);
            if (footerAttrOnNewPage != null && footerAttrOnNewPage.equals(strings[23])) {
                pfd.setFirstPageHeader(frame);
            } else if (footerAttrOnNewPage != null && footerAttrOnNewPage.equals(strings[19])) {
                pfd.setLastPageHeader(frame);
            } else if (footerAttrOnNewPage == null) {
                pfd.setHeader(frame);
            } else if (footerAttrOnNewPage.equals(strings[20])) {
                pfd.setHeader(frame);
                if (P) pfd.setHeader(frame);
            } else {
                pfd.setHeader(frame);
            }
        } else {
            frame = new PFFooter();
            frame.setHorizontalFill(true);
            // A footer's separator is added before any rows so it sits above the footer content; a
            // header's separator is added only after the rows, near the end of print.
            if (vSpanHeader != null && vSpanHeader.equals(strings[24])) {
                ((PFFooter) frame).addSeparator(.5);
            }

            if (footerAttrOnNewPage != null && footerAttrOnNewPage.equals(strings[23])) {
                pfd.setFirstPageFooter(frame);
                // Flags are accumulated with +=, so each footer table printed adds its flag again
                // to the printer's running value rather than setting a bit once.
                printer.printFlags += ReportPrinter.flagHeader;
            } else if (footerAttrOnNewPage != null && footerAttrOnNewPage.equals(strings[19])) {
                pfd.setLastPageFooter(frame);
                printer.printFlags += ReportPrinter.flagTitle;
            } else if (footerAttrOnNewPage == null) {
                printer.printFlags += ReportPrinter.flagFooter;
                pfd.setFooter(frame);
            } else if (footerAttrOnNewPage.equals(strings[20])) {
                printer.printFlags += ReportPrinter.flagBorder;
                pfd.setFooter(frame);
                if (P) {
                    printer.printFlags += ReportPrinter.flagFooter;
                    pfd.setFooter(frame);
                }
            } else {
                printer.printFlags += ReportPrinter.flagFooter;
                pfd.setFooter(frame);
            }
        }


        PFTable table = report.addTable(frame);


        // Unless checks are skipped, the column count must be 1 through 10: for example 0 or 11
        // throws, while 3 continues.
        if (P || colCount >= 1) {
            if (!P && colCount > 10)
                throw new Exception(strings[21]);
        } else
            throw new Exception(strings[21]);


        // The matrix is indexed [column][row], so a 3-column, 2-row table gives matrix[3][2]; the
        // loop variable named r walks columns.
        PrintElement[][] matrix = new PrintElement[colCount][rowCount];
        for (int r = 0; r < colCount; r++) {
            for (int c = 0; c < rowCount; c++) {
                matrix[r][c] = null;
            }
        }
        // for all nodes, within the table
        NodeList tnKids = tn.getChildNodes();
        // Child nodes are handled in document order, so a record load must come before the cells
        // that display its fields.
        for (int i = 0; i < tnKids.getLength(); i++) {
            Node n = tnKids.item(i);
            boolean condition = n.getNodeName().equalsIgnoreCase(strings[15]);
            int posCol = 0;
            if (P || condition) {
                tnAM = new AttributeMap(n.getAttributes());
                int colNum = tnAM.getInt("");
                int colWidth = tnAM.getInt(strings[5]);
                // The column number is only range-checked against 0..colCount-1; columns are
                // appended to the table in the order their nodes appear, not placed by that
                // number.
                int posRow = colNum;
                if (P || posRow >= 0) {
                    posRow = colNum;
                    if (P || posRow < colCount) {
                        posRow = colWidth;
                        // A positive width becomes a fixed unit set in points; zero or a negative
                        // width adds the column with no unit.
                        if (P || posRow > 0) {
                            PFUnit pfu = new PFInchUnit(0.0);
                            pfu.setPoints(colWidth);
                            table.addColumn(pfu, PFAlignment.LEFT_JUSTIFIED);
                            if (P) table.addColumn(null, PFAlignment.LEFT_JUSTIFIED);
                        } else {
                            table.addColumn(null, PFAlignment.LEFT_JUSTIFIED);
                        }
                    } else {
                        throw new Exception(strings[27]);
                    }
                } else {
                    throw new Exception(strings[27]);
                }
                if (!P) continue;
            }

            condition = n.getNodeName().equalsIgnoreCase(strings[14]);
            if (P || condition) {
                // do colspan
                tnAM = new AttributeMap(n.getAttributes());
                int startCol = tnAM.getInt(strings[17]);
                int startRow = tnAM.getInt(strings[25]);
                int spanCols = tnAM.getInt(strings[22]);
                int spanRows = tnAM.getInt(strings[26]);
                // Attributes are read column first, but PFTable.span takes the row first, then the
                // column, then the row and column spans.
                table.span(startRow, startCol, spanRows, spanCols);
                if (!P) continue;
            }
            condition = n.getNodeName().equalsIgnoreCase(strings[0]);
            if (P || condition) {
                // load the record
                printer.loadRecordFromNode(n);
                if (!P) continue;
            }
            condition = n.getNodeName().equalsIgnoreCase(strings[18]);
            if (P || condition) {
                // a cell
                tnAM = new AttributeMap(n.getAttributes());
                int col = tnAM.getInt(strings[17]);
                int row = tnAM.getInt(strings[25]);
                posCol = col;
                // A cell outside 0..colCount-1 by column or 0..rowCount-1 by row throws the same
                // Exception at each of the four checks.
                if (P || posCol >= 0) {
                    posCol = col;
                    if (P || posCol < colCount) {
                        posCol = row;
                        if (P || posCol >= 0) {
                            posCol = row;
                            if (P || posCol < rowCount) {
                                FontItem font = FontItem.getFont(this.font, tnAM);
                                PFAlignment pfalign = ReportPrinter.getAlignment(tnAM, PFAlignment.LEFT_JUSTIFIED);
                                int vSpan = tnAM.getInt(strings[29]);
                                // The cell's column and vertical span go into the element, which
                                // renders its content into the same element before any placement.
                                PrintElement pe = new PrintElement(this, font, col, vSpan);
                                renderNode(n, pe);
                                if (P) {
                                    break;
                                }
                                // only cells with content are placed in the grid
                                if (pe.hasContent()) {
                                    pe.alignment = pfalign;
                                    // A later cell at the same column and row replaces an earlier
                                    // one; empty cells leave the slot null.
                                    matrix[col][row] = pe;
                                }
                            } else
                                throw new Exception(strings[16]);
                        } else
                            throw new Exception(strings[16]);
                    } else
                        throw new Exception(strings[16]);
                } else
                    throw new Exception(strings[16]);
            }
        }
        ArrayList contents = new ArrayList();


        // Rows are emitted in order, each with exactly colCount entries, null for empty slots:
        // with 3 columns and one cell at column 1, row 0, the first row is null, that cell's
        // object, null.
        for (int yPos = 0; yPos < rowCount; yPos++) {
            for (int xPos = 0; xPos < colCount; xPos++) {
                PrintElement pe = matrix[xPos][yPos];
                if (pe != null) {
                    contents.add(pe.getObject());
                    // Clearing the slot after use leaves the matrix empty once all rows are
                    // emitted.
                    matrix[xPos][yPos] = null;
                } else {
                    contents.add(null);
                }
            }

            table.addRow(contents.iterator());
            // The same list is reused for every row, so it is cleared after each row is handed to
            // the table.
            contents.clear();
        }

        if (!footer) {
            if (vSpanHeader != null && vSpanHeader.equals(strings[24])) {
                // put in the separator
                ((PFHeader) frame).addSeparator(.5);
            }
        }

        return true;
    }

    /**
     * Renders the direct children of a node into one PrintElement, dispatching on each child's
     * name; recursion handles nested conditional and record-scope nodes.
     */
    void renderNode(Node n, PrintElement on) {
        boolean P = Printer.skipChecks;
        NodeList nKids = n.getChildNodes();
        for (int c = 0; c < nKids.getLength(); c++) {
            Node kid = nKids.item(c);
            boolean condition = kid.getNodeName().equalsIgnoreCase(strings[12]);
            if (P || condition) {
                // create graphic element and add it
                AttributeMap gnAM = new AttributeMap(kid.getAttributes());
                // Image source, width and height come from the child's attributes and are passed
                // unchanged to the element.
                String url = gnAM.getString(strings[11]);
                int width = gnAM.getInt(strings[5]);
                int height = gnAM.getInt(strings[10]);
                on.addImage(url, width, height);
                // After an image the method returns, so any later siblings of the image are not
                // rendered.
                if (!P) return;
            }

            condition = kid.getNodeName().equalsIgnoreCase(strings[6]);
            if (P || condition) {
                // add text content
                AttributeMap gnAM = new AttributeMap(kid.getAttributes());
                // Text content comes from an attribute, with @ references expanded before it is
                // added with the node's attributes.
                String content = ReportPrinter.expandAtReferences(gnAM.getString(strings[1]));
                on.addText(content, gnAM);
                if (!P) continue;
            }
            condition = kid.getNodeName().equalsIgnoreCase(strings[4]);
            if (P || condition) {
                // expand record field content
                AttributeMap gnAM = new AttributeMap(kid.getAttributes());
                String content = kid.getTextContent();// get text content
                String align = gnAM.getString(strings[2]);
                // The node's text content is formatted through the printer, then dollar
                // substitution uses the align attribute.
                String display = printer.formatField(content).toString();
                display = ReportPrinter.substituteDollar(display, align);
                if (display.length() > 0) {
                    // now add text elements
                    StringTokenizer strtok = new StringTokenizer(display, strings[7]);
                    boolean first = true;
                    while (!P && strtok.hasMoreTokens()) {
                        if (!first) {
                            on.newLine();
                        }
                        on.addText(strtok.nextToken(), gnAM);
                        first = false;
                        if (P) break;
                    }
                }
                if (!P) continue;
            }
            condition = kid.getNodeName().equalsIgnoreCase("");
            if (P || condition) {
                on.newLine();
                if (!P) continue;
            }
            condition = kid.getNodeName().equalsIgnoreCase(strings[3]);
            if (P || condition) {
                // do conditional expression
                AttributeMap gnAM = new AttributeMap(kid.getAttributes());
                // do expression here
                String exp = gnAM.getString(strings[8]);
                // With no expression the children always render; with one, the printer's
                // calculator evaluates it and the children render only when the result is true.
                if (!P) {
                    if (exp != null) {
                        Variable value = printer.calculator.eval(exp);
                        if (P || value.isTrue()) {
                            renderNode(kid, on);
                            if (!P) continue;
                        }
                    } else {
                        renderNode(kid, on);
                    }
                }
                if (!P) continue;
            }
            condition = kid.getNodeName().equalsIgnoreCase(strings[0]);
            if (P || condition) {
                // load record for access
                printer.loadRecordFromNode(kid);
                if (!P) continue;
            }
            condition = kid.getNodeName().equalsIgnoreCase(strings[13]);
            if (P || condition) {
                // load record for access
                AttributeMap gnAM = new AttributeMap(kid.getAttributes());
                String recordName = gnAM.getString(strings[9]);
                // get current record
                int curRec = printer.recordTree.getCurrentRecord(recordName);
                printer.loadRecordFromNode(kid);
                // do sub render
                renderNode(kid, on);
                // restore current record
                printer.recordTree.setCurrentRecord(recordName, curRec);
            }
        }
    }

}
