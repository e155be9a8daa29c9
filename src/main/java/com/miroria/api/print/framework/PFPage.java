/*
 * Holds the page's top-level objects and, when attached to a document, asks it for this page's
 * header and footer bands, whose heights shrink the imageable area to the printable area. Printing
 * runs header, objects and footer in that order, attaching each to this page first. The same
 * object list feeds the HTML, text and XML output, and readXML rebuilds a page from XML by
 * creating objects through PFDocument.getObject.
 */
package com.miroria.api.print.framework;

import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.PrintStream;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One page of a PFDocument: its format and the print objects placed in its printable area, which is the imageable
 * area of the paper less the document's header and footer for this page.
 */
public class PFPage implements Printable {

    /**
     * A new page starts with a new PFPageFormat, which is A4 portrait.
     */
    private PFPageFormat pageFormat = new PFPageFormat();
    private final Vector<PFPrintObject> objects = new Vector<PFPrintObject>();
    /**
     * Without a document there is no header or footer, the page number texts are empty, and
     * printing treats the page as 1 of 1.
     */
    private PFDocument document;

    public PFPageFormat getPageFormat() {
        return pageFormat;
    }

    public void setPageFormat(PFPageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    public void setDocument(PFDocument document) {
        this.document = document;
    }

    public PFDocument getDocument() {
        return document;
    }

    public Vector<PFPrintObject> getObjects() {
        return objects;
    }

    /**
     * The object is first detached from any parent, so it is printed as a top-level object and not
     * also as a child; the contains check keeps a re-added object from appearing twice, and
     * setPage pushes this page down to all its descendants.
     */
    public void add(PFPrintObject object) {
        if (object == null)
            return;
        if (object.getParent() != null)
            object.getParent().remove(object);
        if (!objects.contains(object))
            objects.add(object);
        object.setPage(this);
    }

    public void remove(PFPrintObject object) {
        objects.remove(object);
    }

    public boolean contains(PFPrintObject object) {
        return objects.contains(object);
    }

    public boolean isEmpty() {
        return objects.isEmpty();
    }

    /**
     * Each call builds new units, so a caller such as getPrintableAreaOrigin can change the result
     * without touching the page format.
     */
    PFPoint getImageableOrigin() {
        PageFormat pf = pageFormat.getPageFormat();
        return new PFPoint(new PFInchUnit().setPoints(pf.getImageableX()), new PFInchUnit().setPoints(pf.getImageableY()));
    }

    PFSize getImageableSize() {
        PageFormat pf = pageFormat.getPageFormat();
        return new PFSize(new PFInchUnit().setPoints(pf.getImageableWidth()),
                new PFInchUnit().setPoints(pf.getImageableHeight()));
    }

    /**
     * A missing band counts as zero height, so a page without header or footer gets the whole
     * imageable area.
     */
    private double bandHeight(PFFrame band) {
        return band == null ? 0.0 : band.getSize().getHeight().getPoints();
    }

    private PFFrame header() {
        return document == null ? null : document.getHeader(this);
    }

    private PFFrame footer() {
        return document == null ? null : document.getFooter(this);
    }

    /**
     * The origin moves down by the header height, e.g. an imageable Y of 28.35 with a 50pt header
     * gives 78.35.
     */
    public PFPoint getPrintableAreaOrigin() {
        PFPoint origin = getImageableOrigin();
        origin.getY().setPoints(origin.getY().getPoints() + bandHeight(header()));
        return origin;
    }

    /**
     * Both bands come off the height, e.g. an imageable height of 785 with a 50pt header and a
     * 30pt footer leaves 705.
     */
    public PFSize getPrintableAreaSize() {
        PFSize size = getImageableSize();
        size.getHeight().setPoints(size.getHeight().getPoints() - bandHeight(header()) - bandHeight(footer()));
        return size;
    }

    /**
     * The page number comes from the document; a detached page gives an empty string.
     */
    public String getPageNumberText() {
        return document == null ? "" : String.valueOf(document.getPageNo(this));
    }

    public String getPageSizeText() {
        return document == null ? "" : String.valueOf(document.getPageTotal());
    }

    /**
     * Prints the header, the objects and the footer of this page.
     */
    @Override
    public int print(Graphics g, PageFormat format, int pageIndex) {
        // Geometry comes from this page's own PFPageFormat; the page number and total come from
        // the document, or 1 of 1 without one.
        Graphics2D g2 = (Graphics2D) g;
        PFFrame header = header();
        PFFrame footer = footer();
        int pageNo = document == null ? 1 : document.getPageNo(this);
        int total = document == null ? 1 : document.getPageTotal();
        if (header != null) {
            // Band 1 makes the header place itself in the imageable area, not in the printable
            // area that excludes it; a PFHeader also gets the number and total to lay out, while
            // any other frame is only attached to the page.
            header.band = 1;
            if (header instanceof PFHeader)
                ((PFHeader) header).layoutPage(this, pageNo, total);
            else
                header.setPage(this);
            header.print(g2);
        }
        for (int i = 0; i < objects.size(); i++) {
            PFPrintObject o = objects.get(i);
            // Attaching each object right before printing makes it compute its position against
            // this page, even if it was last attached elsewhere.
            o.setPage(this);
            o.print(g2);
        }
        if (footer != null) {
            // Band 2 makes a parentless footer sit at the bottom of the imageable area, its y
            // being that height minus its own.
            footer.band = 2;
            if (footer instanceof PFFooter)
                ((PFFooter) footer).attachPage(this, pageNo, total);
            else
                footer.setPage(this);
            footer.print(g2);
        }
        // The result is PAGE_EXISTS whatever the index, so which pages get printed is decided by
        // the caller.
        return PAGE_EXISTS;
    }

    void writeHtml(PrintStream out) throws Exception {
        for (int i = 0; i < objects.size(); i++)
            objects.get(i).printHTML(out);
    }

    void writeText(TextPrintSpool spool) throws Exception {
        for (int i = 0; i < objects.size(); i++)
            objects.get(i).printTXT(spool);
    }

    /**
     * Wraps the objects in an element named by the full class name,
     * com.miroria.api.print.framework.PFPage; each object writes its own element inside.
     */
    void writeXml(XMLOutputStream out) throws Exception {
        String tag = getClass().getName();
        out.println("<" + tag + ">");
        for (int i = 0; i < objects.size(); i++)
            objects.get(i).writeXML(out);
        out.println("</" + tag + ">");
    }

    /**
     * Whitespace and other non-element nodes are skipped, as are names for which
     * PFDocument.getObject gives null; the page returned has no document set.
     */
    public static PFPage readXML(Node node) {
        PFPage page = new PFPage();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            PFPrintObject object = PFDocument.getObject(child.getNodeName());
            if (object != null) {
                object.readXML(child);
                page.add(object);
            }
        }
        return page;
    }
}
