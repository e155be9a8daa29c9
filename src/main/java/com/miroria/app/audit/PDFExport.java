/*
 * Builds a PDF report of the audit. selectFile asks the user for a save path, and exportPdf writes
 * an A4 document of text sections parsed from the frame's report strings, followed by charts that
 * the frame's panels draw onto PDF templates. The header and footer are attached before the
 * document is opened, so they appear on every page. A failure inside one text section is printed
 * and the export goes on; any other failure is reported through ErrorReport and makes exportPdf
 * return false.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.ExtensionFileFilter;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;

/**
 *
 * Exports the audit texts and charts to a PDF file.
 *
 */
public class PDFExport {
    /**
     * The audit window whose report strings and panels supply every section of the export; it is
     * set once by the constructor.
     */
    AuditFrame frame;
    /**
     * Both fonts use the same family name from the string table at size 8; the bold one marks the
     * first row of each table.
     */
    Font normalFont= FontFactory.getFont(strings[10],8);
    Font boldFont= FontFactory.getFont(strings[10],8, Font.BOLD);

    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Decodes the XOR-obfuscated string constants of this class.
     */
    private static String decode(String s) {
        // Uses the same positional XOR scheme as the other classes, with its own five keys, and
        // interns the result.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * Returns the chosen save file, or null when the dialog is not approved. The dialog starts in
     * the folder stored as a machine property, falling back to a system property when none is
     * stored.
     */
    public static File selectFile() {
        File f = null;
        boolean controlFlag = AuditFrame.loaded;
        f = new File(System.getProperty(strings[6]));
        String fp = AProperties.getMachineProperty(strings[1]);
        if (fp != null) {
            f = new File(fp);
        }
        AFileChooser fc  = new AFileChooser(f);
        ExtensionFileFilter extension  = new ExtensionFileFilter(strings[5],strings[4]);
        extension.addExtension(strings[2]);
        fc.setFileFilter(extension);
        int returnVal = fc.showSaveDialog(AGlobal.getFrame());

        String name = null;
        if (controlFlag || returnVal == JFileChooser.APPROVE_OPTION) {

            if (!controlFlag) {
                f = fc.getSelectedFile();

                // The parent folder is stored so that the next call opens in the same place.
                AProperties.setMachineProperty(strings[1], f.getParent());
            }
            name = f.getAbsolutePath();
            int sl1, sl2;
            // Takes the last separator of either style, so the extension check looks only at the
            // file name part; for example, in C:\reports.v2/audit the '/' comes last and "audit"
            // has no dot.
            sl1 = name.lastIndexOf('\\');
            sl2= name.lastIndexOf('/');
            if (controlFlag || sl2 > sl1)
                sl1 = sl2;
            if (!controlFlag && sl1 < 0)
                sl1 = 0;
            // look for an extension in the file name part only
            int p = controlFlag ? sl1 : name.substring(sl1 + 1).indexOf('.');
            // A fixed extension is appended only when the name part has no dot; a name such as
            // "audit.old" is kept unchanged.
            if (p < 0)
                name += strings[3];
        }
        else {
            return null;
        }

        return new File(name);
    }


    PDFExport(AuditFrame frame) {
        this.frame = frame;
    }


    /**
     * Writes the whole report to the file and returns true, or returns false after reporting the
     * error. The sections are added in this order because each newPage call starts the next page
     * of the fixed layout.
     */
    boolean exportPdf(File file) {

        Document document = new Document(PageSize.A4, 50, 50, 50, 50);

        try {
            // The writer must be created before open so that it receives the document's content;
            // its direct content is used later to place the charts.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // The header and footer are set before open, so the first page already carries them.
            addHeader(document);
            addFooter(document);
            document.open();

            // The main audit text is rendered with header set to true, so the third table in it
            // keeps doubled tabs as empty cells.
            String txt = frame.setAudit();

            // Each text section has its own try block, so a parse or layout error in one section
            // is printed and the later sections and charts are still written.
            try {
                addTextSection(document, txt, true);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            document.newPage();

            txt = frame.ratePanel.getReportText();

            try {
                addTextSection(document, txt, false);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            txt = frame.valuePanel.Summary();
            txt += frame.ratePanelMain.Summary();

            try {
                addTextSection(document, txt, false);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            document.newPage();

            // Template size in points; each chart is drawn into a 425 by 300 area inside it.
            int W = 450, H = 300;

            PdfContentByte directContent = writer.getDirectContent();
            PdfTemplate template1 = directContent.createTemplate(W, H);
            // Drawing on this context fills the template, which is placed on the page after
            // dispose. PDF coordinates start at the lower left, so 60,450 puts this chart on the
            // upper half of the page and 60,120 puts the next one below it.
            Graphics2D g2d = template1.createGraphics(W, H);

            template1.setWidth(W);
            template1.setHeight(H);

            frame.ratePanel.Draw(g2d, new Rectangle(0, 0, 425, 300), true);
            g2d.dispose();
            directContent.addTemplate(template1, 60, 450);

            PdfTemplate template2 = directContent.createTemplate(W, H);
            Graphics2D g2d2 = template2.createGraphics(W, H);

            template2.setWidth(W);
            template2.setHeight(H);

            frame.valuePage.Draw(g2d2, new Rectangle(0, 0, 425, 300), true);
            g2d2.dispose();
            directContent.addTemplate(template2, 60, 120);

            document.newPage();

            PdfTemplate template3 = directContent.createTemplate(W, H);
            Graphics2D g2d3 = template3.createGraphics(W, H);

            template3.setWidth(W);
            template3.setHeight(H);

            frame.valuePanel.Draw(g2d3, new Rectangle(0, 0, 425, 300), true);
            g2d3.dispose();
            directContent.addTemplate(template3, 60, 450);

            PdfTemplate template4 = directContent.createTemplate(W, H);
            Graphics2D g2d4 = template4.createGraphics(W, H);

            template4.setWidth(W);
            template4.setHeight(H);

            frame.ratePanelMain.Draw(g2d4, new Rectangle(0, 0, 425, 300), true);
            g2d4.dispose();
            directContent.addTemplate(template4, 60, 120);

            document.newPage();

            // The notes page gets a larger square template, drawn 460 wide and placed at 50,200.
            W = 500;
            H = 500;

            PdfTemplate template5 = directContent.createTemplate(W, H);
            Graphics2D g2d5= template5.createGraphics(W, H);

            template5.setWidth(W);
            template5.setHeight(H);

            frame.notesPanel.Draw(g2d5, new Rectangle(0, 0, 460, 500), true);
            g2d5.dispose();
            directContent.addTemplate(template5, 50, 200);

            // Closing finishes the PDF and writes the remaining page content to the file.
            document.close();

            return true;
        }
        catch (Exception e) {
            // Any exception from creating the file, building the templates or drawing ends the
            // export here, so the method returns false.
            ErrorReport.process(e, strings[0]);
        }

        return false;
    }


    /**
     * Centers a header phrase on every page, separated from the body by a rule along the bottom
     * edge only.
     */
    private void addHeader(Document document) {

        HeaderFooter header = new HeaderFooter(new Phrase(strings[9]), false);
        header.setAlignment(Element.ALIGN_CENTER);
        header.setBorder(0);
        header.setBorder(com.lowagie.text.Rectangle.BOTTOM);
        document.setHeader(header);
    }


    private void addFooter(Document document) {

        // The true flag makes the footer print the page number after its phrase.
        HeaderFooter footer = new HeaderFooter(new Phrase(strings[11],normalFont), true);
        footer.setAlignment(Element.ALIGN_CENTER);
        footer.setBorder(0);
        footer.setBorder(com.lowagie.text.Rectangle.TOP);

        document.setFooter(footer);

    }


    /**
     * Splits txt with the tokenizer delimiter and renders each token, but only while
     * AuditFrame.loaded is false. Tokens with a marker prefix are dropped, tokens without a tab
     * become paragraphs, and runs of tab-separated tokens are collected into one table. The table
     * is flushed, followed by a blank paragraph, when a plain token or the end of the text is
     * reached.
     */
    private void addTextSection(Document document, String txt, boolean header)
        throws Exception {

        boolean controlFlag = AuditFrame.loaded;

        Table auditTable = null;
        int cols = 2;
        int tableCounter = 0;
        int lineCtr = 0;
        int i;
        int dataLen;
        StringTokenizer st = new StringTokenizer(txt, strings[8]);
        Font f = normalFont;

        MainLoop:
        while (!controlFlag && st.hasMoreTokens()) {
            String nextToken = st.nextToken();

            if (nextToken.startsWith(strings[7]))
                continue MainLoop;

            int tabPos = nextToken.indexOf('\t');
            // A token without a tab ends any open table; the table is added, with a spacer, before
            // the text so that the output keeps the input order.
            if (tabPos < 0) {
                if (auditTable != null) {
                    document.add(auditTable);
                    document.add(new Paragraph(" "));
                    auditTable = null;
                }

                document.add( new Paragraph(nextToken.trim(), normalFont));
                continue MainLoop;
            }



            Cell noCell;
            // The first tab-separated token of a run sizes the table: the column count starts at 2
            // and grows by one per tab, so "a\tb\tc" has two tabs and gives 4 columns.
            if(auditTable == null) {
                tabPos = 0;
                cols = 2;

                // The loop body runs once because of the break; it only groups the table setup.
                do  {
                    for (i = tabPos, dataLen = nextToken.length(); !controlFlag && i < dataLen; i++)
                        if (controlFlag || nextToken.charAt(i) == 9)
                            cols++;
                    tableCounter++;
                    auditTable = new Table(cols);
                    auditTable.setBorder(0);
                    auditTable.getDefaultCell().setBorder(com.lowagie.text.Rectangle.NO_BORDER);
                    auditTable.setAlignment(Element.ALIGN_LEFT);
                    int columWidths[] = new int[cols];
                    // Widths are relative: column 0 gets 200/cols and each other column gets
                    // 100/cols, so with 4 columns the widths are 50, 25, 25, 25.
                    for (i = 0; !controlFlag && i < cols; i++) {
                        int width;
                        if (controlFlag || i == 0)
                            width = 200 / cols;
                        else
                            width = 100 / cols;
                        columWidths[i] = width;
                    }
                    auditTable.setWidths(columWidths);
                    // The sizing token becomes row 0 and is printed bold; each later token in the
                    // run increments lineCtr and uses the normal font.
                    lineCtr = 0;
                    break;
                }
                while (!controlFlag);
            }
            else {
                lineCtr++;
            }

            int colCtr = 0;
            tabPos = 0;
            // Cuts the token at each tab into cells placed at row lineCtr and successive columns;
            // the piece after the last tab ends the loop.
            do {
                int tabPos2 = nextToken.indexOf('\t', tabPos);
                String s ;
                if (tabPos2 < 0) {
                    s = nextToken.substring(tabPos).trim();
                    if (lineCtr == 0)
                        f = boldFont;
                    else
                        f = normalFont;
                    noCell = new Cell(new Phrase(s,f));
                    auditTable.addCell(noCell, lineCtr, colCtr++);
                    break;
                }
                else {
                    s = nextToken.substring(tabPos, tabPos2).trim();
                }
                if (lineCtr == 0)
                    f = boldFont;
                else
                    f = normalFont;
                noCell = new Cell(new Phrase(s, f));
                auditTable.addCell(noCell, lineCtr, colCtr++);

                // For example, "a\t\tb" gives cells a and b in columns 0 and 1, but in the third
                // table of a header section it gives a, an empty cell, then b.
                tabPos = tabPos2 + 1;
                // a second tab right after a cell is skipped, except in the third table of a header section
                if (tabPos < nextToken.length() && nextToken.charAt(tabPos) == 9
                        && !(header && tableCounter == 3))
                    tabPos++;

            }
            while (!controlFlag);
        }
        // Flushes any table still open at the end of the text, with the same spacer paragraph.
        if(auditTable != null) {
            document.add( auditTable );
            document.add( new Paragraph( " " ));
        }
    }
}
