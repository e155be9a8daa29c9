/*
 * Objects form a tree through add and remove, with the page pushed down to every descendant and
 * looked up through the parents when unset. computePositionAndSize first recomputes the whole
 * parent chain up to the root, then places this object; print implementations call it, draw, and
 * then call printChildren. The HTML, text, PDF and XML outputs are default chains that recurse
 * into the children, for subclasses to override at whichever step they need. XML reading restores
 * geometry from attributes and rebuilds the children through PFDocument.getObject.
 */
package com.miroria.api.print.framework;

import com.miroria.api.utils.xml.XMLOutputStream;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The base of everything that is laid out on a page: a rectangle placed inside its parent (or inside the printable
 * area of its page), with margins for its children, that prints itself and then its children.
 */
public abstract class PFPrintObject implements Cloneable {

    /** Flags that the print objects test in their loops; they stay 0. */
    public static int flowFlag;
    public static int printFlag;

    /** Where an object keeps to vertically inside its container. */
    public enum Sticky {
        TOP, CENTER, BOTTOM
    }

    /**
     * Children in insertion order, which is also the order they print and write in.
     */
    protected Vector<PFPrintObject> children = new Vector<PFPrintObject>();
    private PFPrintObject parent;
    /**
     * Often null on children; getPage then asks the parents.
     */
    private PFPage page;
    private PFPoint position = new PFPoint();
    private PFSize size = new PFSize();
    /**
     * Both drawing fields are replaced on each computePositionAndSize and hold the last computed
     * values until the next call.
     */
    private PFPoint drawingOrigin = new PFPoint();
    private PFSize drawingSize = new PFSize();
    private boolean horizontalFill;
    private boolean verticalFill;
    /**
     * Null leaves the stored y position as it is.
     */
    private Sticky verticalSticky;
    /**
     * Margins inset the content area in which the children are placed; zero unless set.
     */
    private PFUnit topMargin = new PFCmUnit(0.0);
    private PFUnit leftMargin = new PFCmUnit(0.0);
    private PFUnit rightMargin = new PFCmUnit(0.0);
    private PFUnit bottomMargin = new PFCmUnit(0.0);
    /** Set by the page on its header (1) and footer (2), which lie outside the printable area. */
    int band;

    public abstract void print(Graphics2D g);

    public void printChildren(Graphics2D g) {
        for (int i = 0; i < children.size(); i++)
            children.get(i).print(g);
    }

    // ----------------{{ Tree }}----------------

    public void add(PFPrintObject child) {
        // A child moved from another parent is removed there first; the contains check keeps a
        // re-added child from being listed twice, and the child takes this object's page.
        if (child == null)
            return;
        if (child.parent != null && child.parent != this)
            child.parent.remove(child);
        if (!children.contains(child))
            children.add(child);
        child.setParent(this);
        child.setPage(page);
    }

    public void remove(PFPrintObject child) {
        // The parent is cleared only if the child was actually in the list.
        if (children.remove(child))
            child.setParent(null);
    }

    public Vector<PFPrintObject> getObjects() {
        return children;
    }

    public Iterator<PFPrintObject> children() {
        return children.iterator();
    }

    public PFPrintObject getParent() {
        return parent;
    }

    public void setParent(PFPrintObject parent) {
        this.parent = parent;
    }

    public PFPage getPage() {
        // The page is looked up through the parent chain, so a child several levels down finds the
        // page of the top-level object.
        if (page == null && parent != null)
            return parent.getPage();
        return page;
    }

    /**
     * The page overwrites that of every descendant; passing null clears them all.
     */
    public void setPage(PFPage page) {
        this.page = page;
        for (int i = 0; i < children.size(); i++)
            children.get(i).setPage(page);
    }

    // ----------------{{ Geometry }}----------------

    public PFPoint getPosition() {
        return position;
    }

    public void setPosition(PFPoint position) {
        this.position = position;
    }

    public PFSize getSize() {
        return size;
    }

    public void setSize(PFSize size) {
        this.size = size;
    }

    /**
     * The points are copied into the existing width unit, which keeps its own unit type, instead
     * of replacing it.
     */
    public void setWidth(PFUnit width) {
        size.getWidth().setPoints(width.getPoints());
    }

    public void setHeight(PFUnit height) {
        size.getHeight().setPoints(height.getPoints());
    }

    public void setHorizontalFill(boolean fill) {
        horizontalFill = fill;
    }

    public boolean isHorizontalFill() {
        return horizontalFill;
    }

    public void setVerticalFill(boolean fill) {
        verticalFill = fill;
    }

    public boolean isVerticalFill() {
        return verticalFill;
    }

    public void setVerticalSticky(Sticky sticky) {
        verticalSticky = sticky;
    }

    public Sticky getVerticalSticky() {
        return verticalSticky;
    }

    public void setTopMargin(PFUnit margin) {
        topMargin = margin;
    }

    public void setLeftMargin(PFUnit margin) {
        leftMargin = margin;
    }

    public void setRightMargin(PFUnit margin) {
        rightMargin = margin;
    }

    public void setBottomMargin(PFUnit margin) {
        bottomMargin = margin;
    }

    public PFUnit getTopMargin() {
        return topMargin;
    }

    public PFUnit getLeftMargin() {
        return leftMargin;
    }

    public PFUnit getRightMargin() {
        return rightMargin;
    }

    public PFUnit getBottomMargin() {
        return bottomMargin;
    }

    /** The absolute top left corner on the page, as computed by computePositionAndSize. */
    public PFPoint getDrawingOrigin() {
        return drawingOrigin;
    }

    /** The size used for drawing, as computed by computePositionAndSize. */
    public PFSize getDrawingSize() {
        return drawingSize;
    }

    /** The area of the page in which the children are placed. */
    PFPoint getContentOrigin() {
        // E.g. a drawing origin of (100, 200) with a left margin of 10 and a top margin of 5 gives
        // a content origin of (110, 205).
        return new PFPoint(new PFInchUnit().setPoints(drawingOrigin.getX().getPoints() + leftMargin.getPoints()),
                new PFInchUnit().setPoints(drawingOrigin.getY().getPoints() + topMargin.getPoints()));
    }

    PFSize getContentSize() {
        // E.g. a drawing width of 300 with left and right margins of 10 leaves 280; margins larger
        // than the size give a negative result, which is not clamped.
        return new PFSize(new PFInchUnit().setPoints(drawingSize.getWidth().getPoints() - leftMargin.getPoints()
                - rightMargin.getPoints()), new PFInchUnit().setPoints(drawingSize.getHeight().getPoints()
                - topMargin.getPoints() - bottomMargin.getPoints()));
    }

    /**
     * Places this object: its drawing origin is its position inside the content area of its parent (or the printable
     * area of its page); filling objects take the rest of that area, sticky ones keep to its top, centre or bottom.
     */
    public void computePositionAndSize() {
        // A content width of -1 marks an object with no parent and no page: it is drawn at its raw
        // position, with no fill or sticky.
        double ox = 0, oy = 0, cw = -1, ch = -1;
        PFPage p = getPage();
        if (parent != null) {
            // The parent is recomputed first, so each call walks up to the root and the cost grows
            // with the depth of the tree.
            parent.computePositionAndSize();
            PFPoint o = parent.getContentOrigin();
            PFSize s = parent.getContentSize();
            ox = o.getX().getPoints();
            oy = o.getY().getPoints();
            cw = s.getWidth().getPoints();
            ch = s.getHeight().getPoints();
        } else if (p != null) {
            PFPoint o;
            PFSize s;
            // Header and footer bands use the whole imageable area, since the printable area
            // leaves them out.
            if (band != 0) {
                o = p.getImageableOrigin();
                s = p.getImageableSize();
            } else {
                o = p.getPrintableAreaOrigin();
                s = p.getPrintableAreaSize();
            }
            ox = o.getX().getPoints();
            oy = o.getY().getPoints();
            cw = s.getWidth().getPoints();
            ch = s.getHeight().getPoints();
        }
        double x = position.getX().getPoints();
        double y = position.getY().getPoints();
        // Fill takes what is left after the position, e.g. content width 500 and x 40 give width
        // 460; never below 0.
        if (cw >= 0) {
            if (horizontalFill)
                size.getWidth().setPoints(Math.max(0, cw - x));
            if (verticalFill)
                size.getHeight().setPoints(Math.max(0, ch - y));
            // Fill writes into size itself, so the filled value stays in getSize and is what
            // writeXml writes.
            double h = size.getHeight().getPoints();
            // A parentless footer is always pushed to the bottom, before any sticky setting is
            // looked at, e.g. height 785 and own height 30 give y 755.
            if (band == 2 && parent == null)
                y = ch - h;
            else if (verticalSticky == Sticky.TOP)
                y = 0;
            else if (verticalSticky == Sticky.BOTTOM)
                y = ch - h;
            else if (verticalSticky == Sticky.CENTER)
                y = (ch - h) / 2;
        }
        drawingOrigin = new PFPoint(new PFInchUnit().setPoints(ox + x), new PFInchUnit().setPoints(oy + y));
        // Copied, so later changes to size do not alter the size already computed for drawing.
        drawingSize = (PFSize) size.clone();
    }

    /** The area this object covers on its page, in points. */
    public Rectangle getRectangle() {
        // Recomputes first, and the int casts drop fractions of a point.
        computePositionAndSize();
        return new Rectangle((int) drawingOrigin.getX().getPoints(), (int) drawingOrigin.getY().getPoints(),
                (int) drawingSize.getWidth().getPoints(), (int) drawingSize.getHeight().getPoints());
    }

    @Override
    public PFPrintObject clone() {
        try {
            // super.clone copies fields shallowly, so the margin units, parent and page are shared
            // with the original; the copy is not in its parent's child list.
            PFPrintObject copy = (PFPrintObject) super.clone();
            copy.position = (PFPoint) position.clone();
            copy.size = (PFSize) size.clone();
            copy.drawingOrigin = (PFPoint) drawingOrigin.clone();
            copy.drawingSize = (PFSize) drawingSize.clone();
            copy.children = new Vector<PFPrintObject>();
            for (int i = 0; i < children.size(); i++) {
                // Children are cloned recursively and re-parented to the copy.
                PFPrintObject child = children.get(i).clone();
                child.setParent(copy);
                copy.children.add(child);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    // ----------------{{ Output other than Graphics2D }}----------------
    // The print objects override different ones of these; each default hands on to the next and to the children.

    protected void printHTML(PrintStream out) throws Exception {
        // printHTML calls writeHtml, which calls printHTML on each child, so overriding either
        // step changes only that level.
        writeHtml(out);
    }

    protected void writeHtml(PrintStream out) throws Exception {
        for (int i = 0; i < children.size(); i++)
            children.get(i).printHTML(out);
    }

    /**
     * The text chain runs printTXT, writeText, addToSpool, then printTXT on each child; a subclass
     * may override any step.
     */
    protected void printTXT(TextPrintSpool spool) throws Exception {
        writeText(spool);
    }

    protected void writeText(TextPrintSpool spool) throws Exception {
        addToSpool(spool);
    }

    protected void addToSpool(TextPrintSpool spool) throws Exception {
        for (int i = 0; i < children.size(); i++)
            children.get(i).printTXT(spool);
    }

    /**
     * Separate overload for a plain stream; it recurses through the children's
     * writeText(PrintStream) only.
     */
    protected void writeText(PrintStream out) throws Exception {
        for (int i = 0; i < children.size(); i++)
            children.get(i).writeText(out);
    }

    /**
     * The same page number and height go down to every child.
     */
    protected void drawToPdf(PdfContentByte cb, int pageNum, int pageHeight) {
        for (int i = 0; i < children.size(); i++)
            children.get(i).drawToPdf(cb, pageNum, pageHeight);
    }

    protected void writePdf(PdfContentByte cb, int x, int y) throws Exception {
        for (int i = 0; i < children.size(); i++)
            children.get(i).writePdf(cb, x, y);
    }

    protected void writeXML(XMLOutputStream out) throws Exception {
        writeXml(out);
    }

    /** Writes the geometry as attributes, then the children. */
    protected void writeXml(XMLOutputStream out) throws Exception {
        // The attributes go into a start tag that is already open, and the ">" closes it before
        // the children write their elements.
        out.writeAttr("x", position.getX().getPoints());
        out.writeAttr("y", position.getY().getPoints());
        out.writeAttr("width", size.getWidth().getPoints());
        out.writeAttr("height", size.getHeight().getPoints());
        out.writeAttr("hfill", horizontalFill);
        out.writeAttr("vfill", verticalFill);
        out.println(">");
        for (int i = 0; i < children.size(); i++)
            children.get(i).writeXML(out);
    }

    protected void readXML(Node node) {
        readXml(node);
    }

    protected void readXml(Node node) {
        NamedNodeMap attrs = node.getAttributes();
        if (attrs != null) {
            // A missing or non-numeric attribute gives 0, and a missing hfill or vfill gives false
            // through Boolean.parseBoolean.
            position.getX().setPoints(number(attrs, "x"));
            position.getY().setPoints(number(attrs, "y"));
            size.getWidth().setPoints(number(attrs, "width"));
            size.getHeight().setPoints(number(attrs, "height"));
            horizontalFill = Boolean.parseBoolean(text(attrs, "hfill"));
            verticalFill = Boolean.parseBoolean(text(attrs, "vfill"));
        }
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                continue;
            // Each child element is created by its name, reads its own attributes and children,
            // and is then added, which sets its parent and page.
            PFPrintObject child = PFDocument.getObject(nodes.item(i).getNodeName());
            if (child != null) {
                child.readXML(nodes.item(i));
                add(child);
            }
        }
    }

    private static String text(NamedNodeMap attrs, String name) {
        Node n = attrs.getNamedItem(name);
        return n == null ? null : n.getNodeValue();
    }

    private static double number(NamedNodeMap attrs, String name) {
        String s = text(attrs, name);
        try {
            // E.g. "12.5" gives 12.5, while a missing or unparsable value gives 0.
            return s == null ? 0.0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }
}
