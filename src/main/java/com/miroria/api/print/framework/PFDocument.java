/*
 * Collects PFPage objects in order and renders them to several outputs: Java printing through a
 * Book handed to a PrintService job or a PrinterJob, fax through FaxModem with this class as the
 * FaxProducer, PDF, HTML, plain text, XML, and raster images. Most output methods first call
 * cleanTrailingPage, so a final empty page is dropped before page counts and ranges are used.
 * Header and footer lookup depends on a page's position, with separate frames for the first and
 * last page. The static htmlImages list, the inlineImages flag and lastPreview are shared by every
 * document: the HTML and text writers clear the list, and the image helpers append to it while
 * pages are written. Many branches depend on PFPrintObject.printFlag being zero.
 */
package com.miroria.api.print.framework;

import com.miroria.api.data.RecordTree;
import com.miroria.api.print.framework.preview.PFAbstractPreview;
import com.miroria.api.print.framework.preview.PFEditablePreview;
import com.miroria.api.print.framework.resource.Resource;
import com.miroria.api.print.framework.undoableedits.RemovedPageEdit;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.xml.XMLOutputStream;
import com.peltanor.rfax.FaxModem;
import com.peltanor.rfax.FaxProducer;
import com.peltanor.rfax.FaxStatusListener;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.renderable.ParameterBlock;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.ColorCube;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.IntegerSyntax;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Sides;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEdit;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PFDocument implements FaxProducer {

    /**
     * Used as the PrinterJob job name, as a line in the HTML preamble, as the title line of the
     * text output and as an attribute in XML; it starts empty rather than null.
     */
    private String documentName = "";
    /**
     * Read only by the static print(Iterator) method, which preselects the available printer whose
     * name matches it ignoring case; across several documents the last non-null name wins.
     */
    private String printerName;
    /**
     * When true, print(int, int, HashPrintRequestAttributeSet) shows a printer dialog; when false
     * it prints at once through specialDefaultPS or a plain PrinterJob.
     */
    private boolean printDialogEnabled = true;
    /**
     * When true, every printed page is appended with one shared default PFPageFormat instead of
     * the page's own format.
     */
    private boolean pageDialogEnabled = false;
    /**
     * Target for printing without a dialog; null makes print(int, int,
     * HashPrintRequestAttributeSet) fall back to PrinterJob.getPrinterJob().
     */
    private PrintService specialDefaultPS = null;

    /**
     * General header and footer, returned by getHeader(PFPage) and getFooter(PFPage) whenever no
     * first-page or last-page frame applies.
     */
    private PFFrame header = null;
    private PFFrame footer = null;
    /**
     * Frames used in place of header and footer for page number 1, but only when printFlag is
     * zero.
     */
    private PFFrame firstPageHeader = null;
    private PFFrame firstPageFooter = null;
    /**
     * Frames used for the page whose number equals the page count; writeXML does not write them
     * and readXML does not read them, so they are lost in an XML round trip.
     */
    private PFFrame lastPageHeader = null;
    private PFFrame lastPageFooter = null;

    /**
     * Page order defines page numbers (index plus one); package visibility lets the static
     * print(Iterator) method walk other documents' pages directly.
     */
    Vector<PFPage> pages = new Vector<>();
    private Report parent;
    /**
     * Shared by all documents; cleared at the start of printHTML(OutputStream) and
     * printTXT(OutputStream) and appended to by createHTMLImage, createTXTImage and writeImage
     * while pages write themselves.
     */
    public static ArrayList<HTMLImage> htmlImages;

    /**
     * Chooses the form of image references returned by createHTMLImage and writeImage: true gives
     * strings[32] followed by the image cid, false gives the file path or file URI; printHTML()
     * sets it to true, printHTML(boolean) to the argument.
     */
    private static boolean inlineImages;

    /**
     * Holds the preview created by the most recent printPreview or editPreview call, across all
     * documents, until resetLastPreview clears it.
     */
    static PFAbstractPreview lastPreview;
    /**
     * Message, property-key and markup texts indexed by position; filled once by the static
     * initializer below.
     */
    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        // Seventy-two slots are filled in order, index 0 through 71, one per pass of the loop
        // below.
        String[] table = new String[72];
        String[] target = table;
        int index = 0;
        int step = -1;
        String s = "";
        // Each pass transforms the current character data, stores it at index, then the switch on
        // step sets the next index and restarts; step begins at -1 so the default branch stores
        // slot 0 first.
        while (true) {
            char[] chars = s.toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                // The key for each character depends only on its position modulo 5, so the five
                // keys repeat; a character at position 7 uses the key of case 2.
                switch (pos % 5) {
                    case 0:
                        key = 96;
                        break;

                    case 1:
                        key = 124;
                        break;

                    case 2:
                        key = 51;
                        break;

                    case 3:
                        key = 76;
                        break;

                    default:
                        key = 110;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            switch (step) {
                default:
                    // The result is interned before it is stored.
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 1;
                    s = "";
                    step = 0;
                    continue;
                case 0:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 2;
                    s = "";
                    step = 1;
                    continue;
                case 1:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 3;
                    s = "";
                    step = 2;
                    continue;
                case 2:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 4;
                    s = "";
                    step = 3;
                    continue;
                case 3:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 5;
                    s = "";
                    step = 4;
                    continue;
                case 4:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 6;
                    s = "";
                    step = 5;
                    continue;
                case 5:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 7;
                    s = "";
                    step = 6;
                    continue;
                case 6:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 8;
                    s = "";
                    step = 7;
                    continue;
                case 7:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 9;
                    s = "";
                    step = 8;
                    continue;
                case 8:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 10;
                    s = "";
                    step = 9;
                    continue;
                case 9:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 11;
                    s = "";
                    step = 10;
                    continue;
                case 10:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 12;
                    s = "";
                    step = 11;
                    continue;
                case 11:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 13;
                    s = "";
                    step = 12;
                    continue;
                case 12:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 14;
                    s = "";
                    step = 13;
                    continue;
                case 13:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 15;
                    s = "";
                    step = 14;
                    continue;
                case 14:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 16;
                    s = "";
                    step = 15;
                    continue;
                case 15:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 17;
                    s = "";
                    step = 16;
                    continue;
                case 16:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 18;
                    s = "";
                    step = 17;
                    continue;
                case 17:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 19;
                    s = "";
                    step = 18;
                    continue;
                case 18:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 20;
                    s = "";
                    step = 19;
                    continue;
                case 19:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 21;
                    s = "";
                    step = 20;
                    continue;
                case 20:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 22;
                    s = "";
                    step = 21;
                    continue;
                case 21:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 23;
                    s = "";
                    step = 22;
                    continue;
                case 22:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 24;
                    s = "";
                    step = 23;
                    continue;
                case 23:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 25;
                    s = "";
                    step = 24;
                    continue;
                case 24:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 26;
                    s = "";
                    step = 25;
                    continue;
                case 25:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 27;
                    s = "";
                    step = 26;
                    continue;
                case 26:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 28;
                    s = "";
                    step = 27;
                    continue;
                case 27:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 29;
                    s = "";
                    step = 28;
                    continue;
                case 28:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 30;
                    s = "";
                    step = 29;
                    continue;
                case 29:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 31;
                    s = "";
                    step = 30;
                    continue;
                case 30:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 32;
                    s = "";
                    step = 31;
                    continue;
                case 31:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 33;
                    s = "";
                    step = 32;
                    continue;
                case 32:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 34;
                    s = "";
                    step = 33;
                    continue;
                case 33:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 35;
                    s = "";
                    step = 34;
                    continue;
                case 34:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 36;
                    s = "";
                    step = 35;
                    continue;
                case 35:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 37;
                    s = "";
                    step = 36;
                    continue;
                case 36:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 38;
                    s = "";
                    step = 37;
                    continue;
                case 37:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 39;
                    s = "";
                    step = 38;
                    continue;
                case 38:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 40;
                    s = "";
                    step = 39;
                    continue;
                case 39:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 41;
                    s = "";
                    step = 40;
                    continue;
                case 40:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 42;
                    s = "";
                    step = 41;
                    continue;
                case 41:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 43;
                    s = "";
                    step = 42;
                    continue;
                case 42:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 44;
                    s = "";
                    step = 43;
                    continue;
                case 43:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 45;
                    s = "";
                    step = 44;
                    continue;
                case 44:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 46;
                    s = "";
                    step = 45;
                    continue;
                case 45:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 47;
                    s = "";
                    step = 46;
                    continue;
                case 46:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 48;
                    s = "";
                    step = 47;
                    continue;
                case 47:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 49;
                    s = "";
                    step = 48;
                    continue;
                case 48:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 50;
                    s = "";
                    step = 49;
                    continue;
                case 49:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 51;
                    s = "";
                    step = 50;
                    continue;
                case 50:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 52;
                    s = "";
                    step = 51;
                    continue;
                case 51:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 53;
                    s = "";
                    step = 52;
                    continue;
                case 52:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 54;
                    s = "";
                    step = 53;
                    continue;
                case 53:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 55;
                    s = "";
                    step = 54;
                    continue;
                case 54:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 56;
                    s = "";
                    step = 55;
                    continue;
                case 55:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 57;
                    s = "";
                    step = 56;
                    continue;
                case 56:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 58;
                    s = "";
                    step = 57;
                    continue;
                case 57:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 59;
                    s = "";
                    step = 58;
                    continue;
                case 58:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 60;
                    s = "";
                    step = 59;
                    continue;
                case 59:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 61;
                    s = "";
                    step = 60;
                    continue;
                case 60:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 62;
                    s = "";
                    step = 61;
                    continue;
                case 61:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 63;
                    s = "";
                    step = 62;
                    continue;
                case 62:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 64;
                    s = "";
                    step = 63;
                    continue;
                case 63:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 65;
                    s = "";
                    step = 64;
                    continue;
                case 64:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 66;
                    s = "";
                    step = 65;
                    continue;
                case 65:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 67;
                    s = "";
                    step = 66;
                    continue;
                case 66:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 68;
                    s = "";
                    step = 67;
                    continue;
                case 67:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 69;
                    s = "";
                    step = 68;
                    continue;
                case 68:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 70;
                    s = "";
                    step = 69;
                    continue;
                case 69:
                    target[index] = new String(chars).intern();
                    target = table;
                    index = 71;
                    s = "";
                    step = 70;
                    continue;
                // Case 70 stores the last slot, 71, and leaves the switch; the following break
                // ends the loop.
                case 70:
                    target[index] = new String(chars).intern();
                    break;
            }
            break;
        }
        // The remaining static fields are set here, after the table, so they start with an empty
        // image list, inline image references and no preview.
        strings = table;
        htmlImages = new ArrayList<>();
        inlineImages = true;
        lastPreview = null;
    }

    /**
     * When printFlag is zero a null page is ignored and any other page is appended; otherwise the
     * page is not appended. In both cases a page that reaches the last line gets this document as
     * its owner.
     */
    public void addPage(PFPage page) {
        if (PFPrintObject.printFlag == 0) {
            if (page == null) {
                return;
            }
            pages.add(page);
        }
        page.setDocument(this);
    }

    /**
     * Inserts at position i, shifting later pages up; Vector.insertElementAt throws
     * ArrayIndexOutOfBoundsException when i is negative or greater than the page count.
     */
    public void addPage(PFPage page, int i) {
        if (PFPrintObject.printFlag == 0) {
            if (page == null) {
                return;
            }
            pages.insertElementAt(page, i);
        }
        page.setDocument(this);
    }

    /**
     * A negative index returns early only when printFlag is zero; an index at or past the page
     * count is ignored, so with three pages removePage(3) does nothing.
     */
    public void removePage(int i) {
        if (PFPrintObject.printFlag == 0 && i < 0) {
            return;
        }
        if (i < pages.size()) {
            pages.remove(i);
        }
    }

    public void setParent(Report report) {
        parent = report;
    }

    public Report getParent() {
        return parent;
    }

    /**
     * Removes the first page equal to the argument; a null page is ignored.
     */
    public void removePage(PFPage page) {
        if (page != null)
            pages.remove(page);
    }

    /**
     * Returns null instead of throwing for an index past the end, and for a negative index when
     * printFlag is zero.
     */
    public PFPage getPage(int i) {
        if (PFPrintObject.printFlag == 0 && i < 0) {
            return null;
        }
        if (i < pages.size()) {
            return pages.get(i);
        } else {
            return null;
        }
    }

    public int getPageCount() {
        return pages.size();
    }

    public void setDocumentName(String s) {
        documentName = s;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String s) {
        printerName = s;
    }

    public void showPrintDialog(boolean flag) {
        printDialogEnabled = flag;
    }

    public boolean isShowPrintDialog() {
        return printDialogEnabled;
    }

    public void showPageDialog(boolean flag) {
        pageDialogEnabled = flag;
    }

    /**
     * Prints every page with a fresh attribute set; the range is clamped after the trailing empty
     * page is removed.
     */
    public void print() {
        print(0, pages.size(), new HashPrintRequestAttributeSet());
    }

    public void print(HashPrintRequestAttributeSet attributeset) {
        print(0, pages.size(), attributeset);
    }

	/**
	 * Prints the pages from the current document, showing the print dialog if enabled.
	 *
	 * @param i    index of the first page to print
	 * @param j    index after the last page to print
	 * @param attributeset     for Printer properties.
	 */
    public void print(int i, int j, HashPrintRequestAttributeSet attributeset) {
        // Only used when pageDialogEnabled is true, as the format for every page in the book.
        PFPageFormat pfpageformat = new PFPageFormat();

		//Get requested number of copies
        int k = 1;
        // Requested copies default to 1; the count is applied to PrinterJob paths and re-added as
        // a Copies attribute for specialDefaultPS, while the dialog path relies on the attribute
        // set itself.
        IntegerSyntax integersyntax = (IntegerSyntax) attributeset.get(javax.print.attribute.standard.Copies.class);
        if (PFPrintObject.printFlag == 0) {
            if (integersyntax != null)
                k = integersyntax.getValue();

			//Remove trailing empty page
            cleanTrailingPage();

			//Get number of last page to print.
			if (j > pages.size())
                j = pages.size();
            if (i < 0)
                i = 0;
        }

		//Append all pages to be printed to Book object.
		Book book = new Book();
        // Appends pages i to j - 1; when printFlag is not zero the range is used unclamped.
        for (int l = i; l < j; l++) {
			//Retrieve current page
			PFPage pfpage = pages.get(l);
			//Append current page to book object.
			if(!pageDialogEnabled)
				book.append(pfpage, pfpage.getPageFormat().getPageFormat());
			else
				book.append(pfpage, pfpageformat.getPageFormat());
        }

		//Invoke printing dialog
        try {
			PrintService printService;
			if (printDialogEnabled) {
				// A property value of zero selects the PrintService dialog path; any other value
				// uses the native PrinterJob dialog.
				if(AProperties.getInt(strings[17]) == 0) {
					//Get list of all available printers
					PrintService avaiablePS[] = PrintServiceLookup.lookupPrintServices(
						javax.print.DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);

					//Look for default printer.
					PrintService defaultPS = PrintServiceLookup.lookupDefaultPrintService();
					// The system default printer is kept as the dialog's preselection only if it
					// is among the services that accept pageable documents; otherwise null is
					// passed and no printer is preselected.
					boolean defaultPrinterFound = false;
					for (int m = 0; m < avaiablePS.length; m++) {
						if (avaiablePS[m].equals(defaultPS)) {
							defaultPrinterFound = true;
							break;
						}
					}
					if (!defaultPrinterFound) {
						defaultPS = null;
					}
					//Print dialog which lists all printers is displayed
					attributeset.add(new JobName(strings[18], null));
					// ServiceUI.printDialog returns null when the user cancels, in which case
					// nothing is printed.
					printService = ServiceUI.printDialog(null, 100, 100, avaiablePS, defaultPS, null, attributeset);
					System.out.println(strings[19]);
					//If dialog was canceled, terminate.
					if (printService == null) {
						return;
					}
					//Print the pages
					DocPrintJob docprintjob = printService.createPrintJob();
					try {
						javax.print.DocFlavor.SERVICE_FORMATTED docflavor = javax.print.DocFlavor.SERVICE_FORMATTED.PAGEABLE;
						SimpleDoc simpledoc = new SimpleDoc(book, docflavor, null);
						// The updated attribute set, holding the user's choices from the dialog,
						// is passed to the job.
						docprintjob.print(simpledoc, attributeset);
					} catch (PrintException printexception) {
						ErrorReport.process(printexception, strings[16]);
					}
					// Returns so the non-dialog printing below is not also run.
					return;
				} else {
					// PrinterJob path: the job is printed only when the native dialog is
					// confirmed, and the caller's attribute set is passed to print.
					PrinterJob printerjob = PrinterJob.getPrinterJob();
					printerjob.setJobName(documentName);
					printerjob.setCopies(k);
					printerjob.setPageable(book);
					if (printerjob.printDialog())
						printerjob.print(attributeset);
					return;
				}
			}
			// No-dialog path: a preset service gets a DocPrintJob, otherwise the default
			// PrinterJob prints without asking.
			printService = specialDefaultPS;
			if(printService == null) {
				PrinterJob printerjob = PrinterJob.getPrinterJob();
				printerjob.setJobName(documentName);
				printerjob.setCopies(k);
				printerjob.setPageable(book);
				printerjob.print(attributeset);
			} else {
				DocPrintJob docprintjob;
				docprintjob = printService.createPrintJob();
				try {
					javax.print.DocFlavor.SERVICE_FORMATTED docflavor = javax.print.DocFlavor.SERVICE_FORMATTED.PAGEABLE;
					SimpleDoc simpledoc = new SimpleDoc(book, docflavor, null);
					// Copies(k) replaces any copies value in the set, which here is the same value
					// read from it above, or 1 if none was present.
					attributeset.add(new Copies(k));
					docprintjob.print(simpledoc, attributeset);
				} catch (PrintException printexception) {
					ErrorReport.process(printexception, strings[16]);
				}
			}
        } catch(Exception exception) {
            // Any other failure, including PrinterException from PrinterJob, is reported through
            // ErrorReport rather than thrown.
            ErrorReport.process(exception, strings[16]);
        }
    }

    /**
     * Prints the page range from i up to but not including j with a fresh attribute set.
     */
    public void print(int i, int j) {
        print(i, j, new HashPrintRequestAttributeSet());
    }

	/**
	 * Invokes print dialog, then prints the pages from the documents in the iterator.
	 *
	 * @param iterator iterator over the documents to print.
	 */
	public static boolean print(java.util.Iterator<PFDocument> iterator) {
		// Always shows the print dialog when printers are available.
		return print(iterator, false);
	}

	/**
	 * Invokes print dialog, then prints the pages from the documents in the iterator.
	 *
	 * @param iterator                   iterator over the documents to print.
	 * @param dontShowPropertiesWelcome if true the print dialog is only shown when no printer was preselected.
	 */
    public static boolean print(java.util.Iterator<PFDocument> iterator, boolean dontShowPropertiesWelcome) {
		// Becomes 1 once a job has been handed to the printer without an exception; it decides the
		// return value.
		int k = 0;
		boolean flag1 = false;

		//Append all pages to be printed to Book object.
		Book book = new Book();
		// Holds the same pages as book, plus a blank page after each document with an odd page
		// count, so each document starts on a new sheet when printed double-sided.
		Book duplexBook = new Book();
		System.out.println(strings[39]);
		// One blank page instance is reused for every padding entry.
		PFPage blankPage = new PFPage();
		int nbDocs = 0;
		// When several documents name a printer, the last non-null name wins.
		String printerInTemplate = null;
		for (; iterator.hasNext(); ) {
			nbDocs++;
			PFDocument pfdocument = iterator.next();
			if (PFPrintObject.printFlag == 0) {
				if (pfdocument.getPrinterName() != null)
					printerInTemplate = pfdocument.getPrinterName();
				pfdocument.cleanTrailingPage();
			}
			int nbPages = 0;
			// nbPages is counted by the loop's update step, so it equals the number of pages
			// appended for this document.
			for (Iterator<PFPage> iterator2 = pfdocument.pages.iterator(); iterator2.hasNext(); nbPages++) {
				PFPage pfpage = iterator2.next();
				book.append(pfpage, pfpage.getPageFormat().getPageFormat());
				duplexBook.append(pfpage, pfpage.getPageFormat().getPageFormat());
				if (PFPrintObject.printFlag != 0)
					break;
			}

			// Example: a three-page document adds three entries to book and four to duplexBook.
			if (nbPages % 2 == 1) {
				duplexBook.append(blankPage, blankPage.getPageFormat().getPageFormat());
			}

			if (PFPrintObject.printFlag != 0)
				break;
		}

		//Check whether the new JavaAPI should be used
		int printMode = AProperties.getInt(strings[17]);
		if (PFPrintObject.printFlag != 0 || printMode == 0) {
			//Get list of all available physical printers
			if (printMode == 0)
				System.out.println(strings[41]);
			PrintService avaiablePS[] = PrintServiceLookup.lookupPrintServices(
					javax.print.DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);
			// With no usable printer a localized message is shown and false is returned without
			// printing.
			if (PFPrintObject.printFlag == 0 && avaiablePS == null)
            {
                ResourceBundle resourcebundle2 = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
                JOptionPane.showMessageDialog(AGlobal.getFrame(), resourcebundle2.getString(strings[47]), strings[16], JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			if (avaiablePS.length == 0) {
                ResourceBundle resourcebundle2 = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
                JOptionPane.showMessageDialog(AGlobal.getFrame(), resourcebundle2.getString(strings[47]), strings[16], JOptionPane.INFORMATION_MESSAGE);
				return false;
			}

			//Get default printer
			System.out.println(strings[40]);
			PrintService defaultPS = PrintServiceLookup.lookupDefaultPrintService();

			//Check whether physical printer from template is available, if so, use it as default printer
			boolean defaultPrinterFound = false;
			// With a printer name from a template, the first service whose name matches ignoring
			// case becomes the default and ends the search; otherwise a service equal to the
			// system default marks the default as found.
			for (int m = 0; m < avaiablePS.length; m++) {
				if (printerInTemplate == null) {
					flag1 = avaiablePS[m].equals(defaultPS);
				} else {
					flag1 = avaiablePS[m].getName().equalsIgnoreCase(printerInTemplate);
					if (flag1) {
						defaultPS = avaiablePS[m];
						defaultPrinterFound = true;
						System.out.println(strings[43]);
						break;
					}
					flag1 = avaiablePS[m].equals(defaultPS);
				}
				if (flag1) {
					defaultPrinterFound = true;
					System.out.println(strings[38]);
				}
			}
			// A default that is not among the listed services is dropped so the dialog opens with
			// nothing preselected.
			if (!defaultPrinterFound) {
				defaultPS = null;
			}

			//Print dialog which lists all printers is displayed
			HashPrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
			attr.add(new JobName(strings[18], null));

			PrintService printService = defaultPS;
			if (PFPrintObject.printFlag == 0) {
				// With dontShowPropertiesWelcome true and a preselected printer found, the dialog
				// is skipped and that printer is used directly.
				if (dontShowPropertiesWelcome) {
					if (printService == null) {
						System.out.println(strings[46]);
						printService = ServiceUI.printDialog(null, 100, 100, avaiablePS, defaultPS, null, attr);
					}
				} else {
					System.out.println(strings[46]);
					printService = ServiceUI.printDialog(null, 100, 100, avaiablePS, defaultPS, null, attr);
				}
			} else {
				printService = ServiceUI.printDialog(null, 100, 100, avaiablePS, defaultPS, null, attr);
			}

			//If dialog was canceled, terminate.
			if (PFPrintObject.printFlag == 0 && printService == null) {
				return false;
			} else {
				if (PFPrintObject.printFlag == 0)
					System.out.println(strings[44]);
			}

			//Print the pages
			try {
				DocPrintJob docprintjob = printService.createPrintJob();
				Sides side = (Sides) attr.get(Sides.class);

				// The padded duplexBook is used only when the attribute set holds a Sides value
				// other than ONE_SIDED and more than one document was given; when the dialog was
				// skipped the set holds no Sides value, so book is printed.
				if (side != null && side != Sides.ONE_SIDED && nbDocs > 1) {
					System.out.println(strings[42]);
					javax.print.DocFlavor.SERVICE_FORMATTED docflavor1 = javax.print.DocFlavor.SERVICE_FORMATTED.PAGEABLE;
					SimpleDoc simpledoc1 = new SimpleDoc(duplexBook, docflavor1, null);
					docprintjob.print(simpledoc1, attr);
				} else {
					javax.print.DocFlavor.SERVICE_FORMATTED docflavor = javax.print.DocFlavor.SERVICE_FORMATTED.PAGEABLE;
					SimpleDoc simpledoc = new SimpleDoc(book, docflavor, null);
					docprintjob.print(simpledoc, attr);
				}
				k = 1;
			} catch (PrintException printexception) {
				ErrorReport.process(printexception, strings[16]);
			}
        } else {
        	// PrinterJob path: the padded book is chosen by the boolean property read with key
        	// strings[45], and only for more than one document.
        	PrinterJob printerjob = PrinterJob.getPrinterJob();
			if (PFPrintObject.printFlag == 0) {
				printerjob.setJobName(strings[18]);
				if (AProperties.getBool(strings[45])) {
					if (nbDocs > 1)
						printerjob.setPageable(duplexBook);
					else
						printerjob.setPageable(book);
				} else
					printerjob.setPageable(book);
            } else {
                printerjob.setPageable(book);
            }
            try
            {
				// Printing runs only when the native dialog is confirmed; an exception leaves k at
				// 0 so the method returns false.
				boolean performPrint = printerjob.printDialog();
				if (PFPrintObject.printFlag != 0 || performPrint) {
                    printerjob.print();
					k = 1;
				}
            }
            catch (Exception exception)
			{
                ErrorReport.process(exception, strings[16]);
            }
        }
		// Focus returns to the main application frame whether or not printing happened.
		AGlobal.getFrame().requestFocus();
		return k != 0;
	}

    /**
     * Returns null when the fax was sent; otherwise the modem's error text from its s field if
     * non-empty, or strings[13]. The modem is closed on each of these paths. Machine properties
     * supply the port and other settings, and this document is handed to open as the FaxProducer,
     * whose interface method getFaxPage is implemented below.
     */
    public String printFax(String source, FaxStatusListener faxstatuslistener) {
        cleanTrailingPage();

        //Init fax modem.
        FaxModem faxmodem = new FaxModem();
        faxmodem.setPortName(AProperties.getMachineProperty(strings[8], strings[14]));
        String s = AProperties.getMachineProperty(strings[10], "");
        // An empty property value, a value equal to strings[7] and any other value each select a
        // different setting.
        if (s.equals(""))
            faxmodem.J = 2;
        else if (s.equals(strings[7]))
            faxmodem.J = 20;
        else
            faxmodem.J = 1;
        faxmodem.K = AProperties.getMachineProperty(strings[15], strings[12]);
        faxmodem.getEncoder().h = false;
        faxmodem.getEncoder().i = 1;
        faxmodem.getEncoder().j = false;
        faxmodem.G = true;
        faxmodem.N = false;
        faxmodem.O = false;
        faxmodem.q = 1;
        // The integer property falls back to 45 when it is not set.
        faxmodem.u = AProperties.getInt(strings[11], 45);
        faxmodem.I = true;
        faxmodem.H = true;
        faxmodem.B = 2;
        faxmodem.E = strings[9];

        //Send fax.
        faxmodem.p = 3;
        faxmodem.U = faxstatuslistener;
        FaxModem faxmodem1 = faxmodem;
        faxmodem1.open(this);
        if (!faxmodem1.sendFax(source)) {
            String s1 = faxmodem1.s;
            if (s1 != null && s1.length() != 0) {
                String s2 = s1;
                faxmodem1.close();
                return s2;
            } else {
                String s3 = strings[13];
                faxmodem1.close();
                return s3;
            }
        } else {
            faxmodem1.close();
            return null;
        }
    }

    /**
     * Returns null for an index past the last page; the page is drawn with a default PFPageFormat
     * rather than the page's own format.
     */
    @Override
    public Image getFaxPage(int i) {
        if (i > pages.size() - 1)
            return null;
        PFPageFormat pfpageformat = new PFPageFormat();
        int j = (int) pfpageformat.getPageSize().getWidth().getPoints();
        int k = (int) pfpageformat.getPageSize().getHeight().getPoints();
        // The page is drawn onto a fixed greyscale raster; the scale per axis is raster size
        // divided by the page size in points, so a page 595 points wide gives an x scale of about
        // 2.90.
        int l = 1728;
        int i1 = 2387;
        BufferedImage bufferedimage = new BufferedImage(l, i1, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics2d1 = bufferedimage.createGraphics();
        graphics2d1.scale((double) l / (double) j, (double) i1 / (double) k);
        graphics2d1.setColor(Color.white);
        graphics2d1.fillRect(0, 0, l, i1);
        pages.get(i).print(graphics2d1, pfpageformat.getPageFormat(), i);
        // The grey image is reduced to two levels with an ordered dither mask and a one-band
        // colour cube of two levels, producing a 1-bit image.
        ParameterBlock parameterblock = new ParameterBlock();
        parameterblock.addSource(bufferedimage);
        int ai[] = {2};
        ColorCube colorcube = ColorCube.createColorCube(0, 0, ai);
        parameterblock.add(colorcube);
        parameterblock.add(KernelJAI.DITHER_MASK_441);
        ImageLayout imagelayout = new ImageLayout();
        // The byte values 0 and -1 give palette entries 0 and 255 in every channel, so the 1-bit
        // output maps to black and white.
        byte abyte0[] = {0, -1};
        IndexColorModel indexcolormodel = new IndexColorModel(1, 2, abyte0, abyte0, abyte0);
        imagelayout.setColorModel(indexcolormodel);
        RenderingHints renderinghints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imagelayout);
        // The JAI operation named by strings[1] is created with the grey image, the cube and the
        // mask as parameters, and with the hint that requests the 1-bit colour model.
        PlanarImage planarimage = JAI.create(strings[1], parameterblock, renderinghints);
        graphics2d1.dispose();
        return planarimage.getAsBufferedImage();
    }

    /**
     * Renders one page into an RGB image using the page's own format; the bounds check and
     * trailing-page cleanup run only when printFlag is zero, so an out-of-range index may
     * otherwise throw from Vector.get.
     */
    public BufferedImage getPageAsImage(int i) {

        if (PFPrintObject.printFlag == 0) {
            cleanTrailingPage();
            if (i > pages.size() - 1)
                return null;
        }
        PFPage page = pages.get(i);

        PageFormat parentPF = page.getPageFormat().getPageFormat();
        int pageWidth = (int) parentPF.getWidth();
        int pageHeight = (int) parentPF.getHeight();
        int imgWidth = 1728;
        int imgHeight = 2444;
        BufferedImage bufferedimage = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2d1 = bufferedimage.createGraphics();
        // Width and height are scaled independently: a 612 by 792 point page gives scales of about
        // 2.82 and 3.09.
        graphics2d1.scale((double) imgWidth / (double) pageWidth, (double) imgHeight / (double) pageHeight);
        graphics2d1.setColor(Color.white);
        graphics2d1.fillRect(0, 0, imgWidth, imgHeight);
        pages.get(i).print(graphics2d1, parentPF, i);
        graphics2d1.dispose();
        return bufferedimage;
    }

    /**
     * Creates the parent directory of a file that does not yet exist, one level only via mkdir;
     * any exception is reported and null is returned.
     */
    public Document printPDF(String filename) {
        Document document = null;
        try {
            File f = new File(filename);
            if (!f.exists()) {
                File f1 = f.getParentFile();
                if (f1 != null && !f1.exists())
                    f1.mkdir();
            }
            document = printPDF(new FileOutputStream(filename));
        } catch (Exception exception) {
            ErrorReport.process(exception);
        }
        return document;
    }

    /**
     * The first page's format sets the PDF page size and is also passed when drawing every page,
     * so all pages share that size; an empty document makes pages.get(0) throw, which is reported.
     */
    public Document printPDF(OutputStream outputstream) {
        cleanTrailingPage();
        Document document = new Document();
        try {
            PdfWriter pdfwriter = PdfWriter.getInstance(document, outputstream);
            document.addCreationDate();
            document.addCreator(AGlobal.getCurrentUser().getUserName());
            document.addSubject(strings[0]);
            // Page numbers passed to print start at 1 here, unlike getFaxPage and getPageAsImage,
            // which pass the zero-based index.
            int i = 1;
            PFPage pfpage = pages.get(0);
            PageFormat pageformat = pfpage.getPageFormat().getPageFormat();
            document.setPageSize(new Rectangle(Double.valueOf(pageformat.getWidth()).floatValue(), Double.valueOf(pageformat.getHeight()).floatValue()));
            document.open();
            PdfContentByte pdfcontentbyte = pdfwriter.getDirectContent();
            PFPage pfpage1;
            for (Iterator<PFPage> iterator = pages.iterator(); ; i++) {
                if (!iterator.hasNext())
                    break;
                pfpage1 = iterator.next();
                // Each page is drawn through a Graphics2D that writes PDF shapes directly onto the
                // current page's content.
                Graphics2D graphics2d = pdfcontentbyte.createGraphicsShapes(document.getPageSize().getWidth(), document.getPageSize().getHeight());
                pfpage1.print(graphics2d, pageformat, i);
                graphics2d.dispose();
                if (PFPrintObject.printFlag != 0)
                    return document;
                // A new page is opened only between pages, so no blank page follows the last one.
                if (PFPrintObject.printFlag == 0 && iterator.hasNext())
                    document.newPage();
            }
        } catch (Exception exception) {
            ErrorReport.process(exception);
        } finally {
            // The document is closed in every case, including after an error or the early return.
            document.close();
        }
        return document;
    }

    /**
     * Forces inline image references, then decodes the captured bytes with the charset named by
     * strings[6], the same charset the stream writer uses; returns null when writing fails.
     */
    public String printHTML() {
        inlineImages = true;
        ByteArrayOutputStream bytearrayoutputstream;
        String s = null;
        try {
            bytearrayoutputstream = new ByteArrayOutputStream();
            printHTML(bytearrayoutputstream);
            s = bytearrayoutputstream.toString(strings[6]);
        } catch (Exception exception) {
            ErrorReport.process(exception);
        }
        return s;
    }

    /**
     * Same as printHTML() but lets the caller choose between inline image references and file
     * references.
     */
    public String printHTML(boolean inLine) {
        inlineImages = inLine;
        String s = null;
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            printHTML(bytearrayoutputstream);
            s = bytearrayoutputstream.toString(strings[6]);
        } catch (Exception exception) {
            ErrorReport.process(exception);
        }
        return s;
    }

    /**
     * Writes a fixed preamble with documentName on its own line, a direction line chosen by
     * Report.isRTL, each page's HTML in order, then closing lines. The shared image list is
     * cleared first so it holds only images referenced by this output. Closing the PrintStream in
     * finally also closes the caller's stream.
     */
    public void printHTML(OutputStream outputstream) throws Exception {
        cleanTrailingPage();
        htmlImages.clear();
        PrintStream printstream = new PrintStream(outputstream, true, strings[6]);
        try {
            printstream.println(strings[68]);
            printstream.println(strings[62]);
            printstream.println(strings[64]);
            printstream.println(documentName);
            printstream.println(strings[59]);
            printstream.println(strings[65]);
            printstream.println(strings[69]);
            printstream.println(strings[66]);
            printstream.println(strings[60]);
            printstream.println(strings[63]);
            printstream.println(strings[67]);
            printstream.println(strings[57]);
            printstream.println(strings[71]);
            if (Report.isRTL())
                printstream.println(strings[56]);
            else
                printstream.println(strings[58]);
			PFPage pfpage;
			for (Iterator<PFPage> iterator = pages.iterator(); iterator.hasNext(); ) {
				pfpage = iterator.next();
				pfpage.writeHtml(printstream);
				// When printFlag is not zero only the first page is written and the closing lines
				// are skipped.
				if (PFPrintObject.printFlag != 0)
					return;
			}

            printstream.println(strings[61]);
            printstream.println(strings[70]);
        } finally {
            printstream.flush();
            printstream.close();
        }
    }

    /**
     * Unlike the HTML variant, failures are printed to standard error instead of going through
     * ErrorReport; the result is null then.
     */
    public String printTXT() {
        ByteArrayOutputStream bytearrayoutputstream;
        String s = null;
        try {
            bytearrayoutputstream = new ByteArrayOutputStream();
            printTXT(bytearrayoutputstream);
            s = bytearrayoutputstream.toString(strings[6]);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return s;
    }

    /**
     * Pages add their text to a spool, and the spool is written to the stream only after all pages
     * are collected. The title line appears only when documentName is non-empty. Any Throwable is
     * printed and not rethrown; the writer, and with it the caller's stream, is closed in finally.
     */
    public void printTXT(OutputStream outputstream) throws Exception {
        cleanTrailingPage();
        htmlImages.clear();
        TextPrintSpool textprintspool = new TextPrintSpool();
        BufferedWriter bufferedwriter = new BufferedWriter(new OutputStreamWriter(outputstream, strings[6]));
        try {
            if (PFPrintObject.printFlag == 0 && documentName != null && documentName.length() > 0) {
                textprintspool.add(new TextComponent(strings[31] + documentName));
            }
			PFPage pfpage;
			for (Iterator<PFPage> iterator = pages.iterator(); iterator.hasNext(); ) {
				pfpage = iterator.next();
				pfpage.writeText(textprintspool);
				if (PFPrintObject.printFlag != 0)
					return;
			}

            textprintspool.print(bufferedwriter);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            bufferedwriter.close();
        }
    }

    /**
     * Registers the file as an image for the current HTML output and returns either its cid
     * reference or the unchanged path, depending on inlineImages; on failure returns an empty
     * string.
     */
    public static String createHTMLImage(String s) {
        try {
            File f = new File(s);
            HTMLImage htmlimage = new HTMLImage(f);
            htmlImages.add(htmlimage);
            if (inlineImages)
                return strings[32] + htmlimage.getCid();
            else
                return s;
        } catch (Exception exception) {
            ErrorReport.process(exception);
            return "";
        }
    }

    /**
     * Registers the file in the shared image list like createHTMLImage, but always returns the
     * path unchanged.
     */
    public static String createTXTImage(String s) {
        try {
            File f = new File(s);
            HTMLImage htmlimage = new HTMLImage(f);
            htmlImages.add(htmlimage);
            return s;
        } catch (Exception exception) {
            ErrorReport.process(exception);
            return "";
        }
    }

    /**
     * Paints onto a white RGB image of the given size with black as the starting colour, writes it
     * to a temporary file deleted when the JVM exits, and returns a reference to it: a cid
     * reference when inlineImages is true, else the file URI; any failure returns an empty string.
     */
    public static String writeImage(PFPainter pfpainter, Dimension dimension) {
        BufferedImage bufferedimage;
        bufferedimage = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2d = bufferedimage.createGraphics();
        graphics2d.setColor(Color.white);
        graphics2d.fillRect(0, 0, dimension.width, dimension.height);
        graphics2d.setColor(Color.black);
        pfpainter.paint(graphics2d);
        graphics2d.dispose();
        String s;
        try {
            File f = File.createTempFile(strings[34], strings[35]);
            f.deleteOnExit();
            // The image is registered in the shared list before its content is written.
            HTMLImage htmlimage = new HTMLImage(f);
            htmlImages.add(htmlimage);
            Object obj = null;
            try {
                obj = ImageIO.createImageOutputStream(f);
            } catch (IOException ioexception) {
                throw new IIOException(strings[37], ioexception);
            }

            ImageWriter imagewriter = null;
            // The first writer found for the format named by strings[36] is used.
            Iterator iterator = ImageIO.getImageWriters(ImageTypeSpecifier.createFromRenderedImage(bufferedimage), strings[36]);
            if (iterator.hasNext())
                imagewriter = (ImageWriter) iterator.next();
            if (PFPrintObject.printFlag == 0 && imagewriter != null) {
                ImageWriteParam imagewriteparam = imagewriter.getDefaultWriteParam();
                // An explicit compression quality of 0.1 on ImageWriteParam's scale of 0 to 1
                // favours small files over image quality.
                imagewriteparam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                imagewriteparam.setCompressionQuality(0.1F);
                imagewriter.setOutput(obj);
                imagewriter.write(bufferedimage);
                ((ImageOutputStream) obj).flush();
                imagewriter.dispose();
            }
            if (inlineImages)
                s = strings[32] + htmlimage.getCid();
            else
                s = f.toURI().toString();
        } catch (Exception exception) {
            ErrorReport.process(exception);
            s = "";
        } finally {
            bufferedimage.flush();
        }
        return s;
    }

    /**
     * Removes the trailing empty page, keeps the new preview in the shared lastPreview field and
     * returns whatever its doPrint returns.
     */
    public boolean printPreview(RecordTree rec) {
        cleanTrailingPage();
        lastPreview = LocalizedPreview.getInstance(this, rec);
        return lastPreview.doPrint();
    }

    public boolean printPreview() {
        return printPreview(null);
    }

    /**
     * Same flow as printPreview, but with an editable preview that receives only this document.
     */
    public boolean editPreview() {
        cleanTrailingPage();
        lastPreview = PFEditablePreview.getInstance(this);
        return lastPreview.doPrint();
    }

    public void setHeader(PFFrame pfframe) {
        header = pfframe;
    }

    public void setFooter(PFFrame pfframe) {
        footer = pfframe;
    }

    public void setFirstPageHeader(PFFrame pfframe) {
        firstPageHeader = pfframe;
    }

    public void setFirstPageFooter(PFFrame pfframe) {
        firstPageFooter = pfframe;
    }

    public void setLastPageHeader(PFFrame pfframe) {
        lastPageHeader = pfframe;
    }

    public void setLastPageFooter(PFFrame pfframe) {
        lastPageFooter = pfframe;
    }

    public PFFrame getHeader() {
        return header;
    }

    public PFFrame getFooter() {
        return footer;
    }

    /**
     * Checks in order: first-page frame for page 1, then last-page frame for the page numbered
     * like the page count, then the general header. A one-page document with both special frames
     * gets the first-page one. A page not in the list has number 0, so it gets the general header,
     * except in an empty document, where 0 equals the count and the last-page frame is tried.
     */
    public PFFrame getHeader(PFPage pfpage) {
        if (PFPrintObject.printFlag == 0 && getPageNo(pfpage) == 1 && firstPageHeader != null)
            return firstPageHeader;
        if (PFPrintObject.printFlag != 0 || getPageNo(pfpage) != pages.size()) {
            return header;
        } else {
            if (lastPageHeader != null)
                return lastPageHeader;
            else
                return header;
        }
    }

    /**
     * Same selection order as getHeader(PFPage), applied to the footer frames.
     */
    public PFFrame getFooter(PFPage pfpage) {
        if (PFPrintObject.printFlag == 0 && getPageNo(pfpage) == 1 && firstPageFooter != null) {
            return firstPageFooter;
        }
        if (PFPrintObject.printFlag != 0 || getPageNo(pfpage) != pages.size()) {
            return footer;
        } else {
            if (lastPageFooter != null)
                return lastPageFooter;
            else
                return footer;
        }
    }

    /**
     * One-based position found with equals; a page not in the document gives 0.
     */
    public int getPageNo(PFPage pfpage) {
        return pages.indexOf(pfpage) + 1;
    }

    public int getPageTotal() {
        return pages.size();
    }

    /**
     * Writes the opening text and name attribute, then each set header, footer and first-page
     * frame wrapped in its own start and end lines, then every page, then the closing line. When
     * printFlag is not zero the frames are skipped and the method returns after the first page
     * without the closing line.
     */
    public void writeXML(OutputStream outputstream) throws Exception {
        XMLOutputStream xmloutputstream = new XMLOutputStream(outputstream);
        xmloutputstream.print(strings[20]);
        xmloutputstream.writeAttr(strings[28], documentName);
        xmloutputstream.println("");
        if (PFPrintObject.printFlag == 0 && header != null) {
            xmloutputstream.println(strings[27]);
            header.writeXml(xmloutputstream);
            xmloutputstream.println(strings[22]);
        }
        if (PFPrintObject.printFlag == 0 && footer != null) {
            xmloutputstream.println(strings[29]);
            footer.writeXml(xmloutputstream);
            xmloutputstream.println(strings[30]);
        }
        if (PFPrintObject.printFlag == 0 && firstPageHeader != null) {
            xmloutputstream.println(strings[25]);
            firstPageHeader.writeXml(xmloutputstream);
            xmloutputstream.println(strings[24]);
        }
        if (PFPrintObject.printFlag == 0 && firstPageFooter != null) {
            xmloutputstream.println(strings[26]);
            firstPageFooter.writeXml(xmloutputstream);
            xmloutputstream.println(strings[23]);
        }
        PFPage pfpage;
        for (Iterator<PFPage> iterator = pages.iterator(); iterator.hasNext(); ) {
            pfpage = iterator.next();
            pfpage.writeXml(xmloutputstream);
            if (PFPrintObject.printFlag != 0)
                return;
        }

        xmloutputstream.println(strings[21]);
    }

    /**
     * Parses the stream, requires the root tag strings[54] or throws an Exception with message
     * strings[55], and builds a new document from the root's children by tag name. The frame tags
     * match those written by writeXML; unknown tags are skipped and a page that reads as null is
     * not added. A null parse result returns null only when printFlag is zero.
     */
    public static PFDocument readXML(InputStream inputstream) throws Exception {
        DocumentReader documentreader = new DocumentReader(strings[48], false);
        org.w3c.dom.Document document = documentreader.readDocument(inputstream);
        if (PFPrintObject.printFlag == 0 && document == null)
            return null;
        Element element = document.getDocumentElement();
        element.normalize();
        if (!element.getTagName().equals(strings[54]))
            throw new Exception(strings[55]);
        PFDocument pfdocument = new PFDocument();
        AttributeMap map = new AttributeMap(element.getAttributes());
        pfdocument.setDocumentName(map.getString(strings[28]));
        NodeList nodelist = element.getChildNodes();
        for (int i = 0; i < nodelist.getLength(); ) {

            Node node = nodelist.item(i);
            String s = node.getNodeName();
            if (s.equals(strings[50])) {
                pfdocument.setHeader((PFFrame) readChildObject(node));
            } else if (s.equals(strings[52])) {
                pfdocument.setFooter((PFFrame) readChildObject(node));
            } else if (s.equals(strings[53])) {
                pfdocument.setFirstPageHeader((PFFrame) readChildObject(node));
            } else if (s.equals(strings[51])) {
                pfdocument.setFirstPageFooter((PFFrame) readChildObject(node));
            } else if (s.equals(strings[49])) {
                PFPage pfpage = PFPage.readXML(node);
                if (pfpage != null)
                    pfdocument.addPage(pfpage);
            }
            i++;
        }

        return pfdocument;
    }

    /**
     * Returns the first child whose name starts with strings[33], created by class name through
     * getObject and filled from that child by readXml; returns null when no child matches or the
     * class cannot be made.
     */
    static PFPrintObject readChildObject(Node node) {
        NodeList nodelist = node.getChildNodes();
        for (int i = 0; i < nodelist.getLength(); ) {

            Node node1 = nodelist.item(i);
            String s = node1.getNodeName();
            if (PFPrintObject.printFlag == 0 && s.startsWith(strings[33])) {
                PFPrintObject pfprintobject = PFDocument.getObject(s);
                if (PFPrintObject.printFlag == 0) {
                    if (pfprintobject != null)
                        pfprintobject.readXml(node1);
                    return pfprintobject;
                } else {
                    return pfprintobject;
                }
            }
            if (PFPrintObject.printFlag != 0)
                break;
            i++;
        }

        return null;
    }

    /**
     * Instantiates a PFPrintObject subclass by name without running its static initializer at
     * lookup. If the class is missing and the name contains strings[5], the miss is logged and
     * null returned; otherwise the lookup retries with strings[4] plus the name's last segment
     * from the dot, so "a.b.Frame" is retried as strings[4] + ".Frame". Other failures, including
     * a class that is not a PFPrintObject, are logged and give null.
     */
    public static PFPrintObject getObject(String s) {
        PFPrintObject pfprintobject = null;
        try {
            Class<?> objectClass = Class.forName(s, false, PFDocument.class.getClassLoader());
            pfprintobject = objectClass.asSubclass(PFPrintObject.class).newInstance();
        } catch (ClassNotFoundException classnotfoundexception) {
            int i = s.indexOf(strings[5]);
            if (i != -1) {
                MiroriaLogger.log(Level.SEVERE, strings[2] + s);
            } else {
                i = s.lastIndexOf('.');
                if (i != -1)
                    return getObject(strings[4] + s.substring(i));
            }
        } catch (Exception exception) {
            MiroriaLogger.log(Level.SEVERE, strings[3], exception);
        }
        return pfprintobject;
    }

    void cleanTrailingPage() {
        cleanPages(null);
    }

    /**
     * Removes at most one page, and only the last: with four pages whose last two are empty, only
     * the fourth goes. A document of one page is never emptied, even when that page is empty. The
     * undo record is added before removal and keeps the page's index.
     */
    public void cleanPages(UndoableEdit undoableedit) {
        int size = pages.size();
        if (size < 2)
            return;
        PFPage pfpage = pages.get(size - 1);
        if (pfpage.isEmpty()) {
            if (undoableedit != null)
                undoableedit.addEdit(new RemovedPageEdit(pages, pfpage, size - 1));
            removePage(size - 1);
        }
    }

    /**
     * Sets the service used by print(int, int, HashPrintRequestAttributeSet) when the print dialog
     * is disabled.
     */
    public void setSpecialDefaultPS(PrintService printService)	{
        specialDefaultPS = printService;
    }

    public PrintService getSpecialDefaultPS() {
        return specialDefaultPS;
    }

    public static PFAbstractPreview getLastPreview() {
        return lastPreview;
    }

    /**
     * Clears the shared preview reference set by printPreview and editPreview.
     */
    public static void resetLastPreview() {
        lastPreview = null;
    }
}
