package com.miroria.api.print.framework;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds a PFDocument the way text is written: a cursor moves over the printable area of the current page, text,
 * tables, images and components are placed at it, and a new page is started when the space runs out. Frames opened
 * with startFrame take what is added until endFrame.
 */
public class Report {

    public enum PageType {
        ALL
    }

    private static boolean rtl;
    private static PFUnit leftMargin = new PFCmUnit(0.0);

    private PFDocument document;
    private PFPageFormat pageFormat = new PFPageFormat();

    /** The current page, and the cursor on it (relative to its printable area, or to the open frame). */
    PFPage page;
    PFPoint cursor = new PFPoint();
    /** The height of the current line below the cursor. */
    double yOffset;
    /** The character attributes of the text added next. */
    HashMap<AttributedCharacterIterator.Attribute, Object> attributes =
            new HashMap<AttributedCharacterIterator.Attribute, Object>();

    private PFUnit topMargin = new PFCmUnit(0.0);
    private PFUnit rightMargin = new PFCmUnit(0.0);
    private PFUnit bottomMargin = new PFCmUnit(0.0);
    private PFUnit subsequentLeftMargin;
    private PFUnit leftIndent = new PFCmUnit(0.0);
    private PFUnit leftSubIndent = new PFCmUnit(0.0);
    private PFUnit rightIndent = new PFCmUnit(0.0);
    private FontItem baseFont = PFTableCell.DEFAULT_FONT;
    private FontItem font;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean superscript;
    private boolean subscript;
    private float lineSpacing = 1.0f;
    private PFAlignment justification = rtl ? PFAlignment.RIGHT_JUSTIFIED : PFAlignment.LEFT_JUSTIFIED;
    private final ArrayList<PFTab> tabs = new ArrayList<PFTab>();

    /** The open frames, innermost last, with the cursor and line height each one interrupted. */
    private final ArrayList<PFFrame> frames = new ArrayList<PFFrame>();
    private final ArrayList<PFPoint> savedCursors = new ArrayList<PFPoint>();
    private final ArrayList<Double> savedOffsets = new ArrayList<Double>();

    public Report() {
        this(new PFDocument(), PFPageFormat.Orientation.PORTRAIT);
    }

    public Report(PFDocument document, PFPageFormat.Orientation orientation) {
        this.document = document;
        document.setParent(this);
        pageFormat.setPageOrientation(orientation);
        updateAttributes();
        addNewPage();
    }

    // ----------------{{ Static settings }}----------------

    public static boolean isRTL() {
        return rtl;
    }

    public static void setRTL(boolean value) {
        rtl = value;
    }

    public static PFUnit getLeftMargin() {
        return leftMargin;
    }

    // ----------------{{ Document and pages }}----------------

    public PFDocument getDocument() {
        return document;
    }

    public PFDocument read(InputStream in) throws Exception {
        PFDocument read = PFDocument.readXML(in);
        if (read != null) {
            document = read;
            document.setParent(this);
            page = document.getPageCount() > 0 ? document.getPage(document.getPageCount() - 1) : null;
        }
        return read;
    }

    public void write(OutputStream out) throws Exception {
        document.writeXML(out);
    }

    /** Closes the open frames and continues at the top of a new page. */
    public void addNewPage() {
        while (!frames.isEmpty())
            endFrame();
        if (page != null && subsequentLeftMargin != null)
            leftMargin = subsequentLeftMargin;
        page = new PFPage();
        page.setPageFormat((PFPageFormat) pageFormat.clone());
        document.addPage(page);
        cursor = new PFPoint(new PFInchUnit().setPoints(lineStart()), new PFInchUnit().setPoints(topMargin.getPoints()));
        yOffset = 0;
    }

    /** Sets the orientation of the current page and of the pages added next. */
    public void setOrientation(PFPageFormat.Orientation orientation) {
        pageFormat.setPageOrientation(orientation);
        if (page != null)
            page.getPageFormat().setPageOrientation(orientation);
    }

    public void newPage() {
        addNewPage();
    }

    public PFHeader addHeader(PageType type) {
        PFHeader header = new PFHeader();
        header.setHorizontalFill(true);
        document.setHeader(header);
        return header;
    }

    public PFFooter addFooter(PageType type) {
        PFFooter footer = new PFFooter();
        footer.setHorizontalFill(true);
        document.setFooter(footer);
        return footer;
    }

    // ----------------{{ Margins and sizes }}----------------

    public void setMargins(PFUnit left, PFUnit right, PFUnit top, PFUnit bottom) {
        setLeftMargin(left);
        setRightMargin(right);
        setTopMargin(top);
        setBottomMargin(bottom);
    }

    public void setLeftMargin(PFUnit margin) {
        leftMargin = margin;
        if (frames.isEmpty() && yOffset == 0)
            cursor.getX().setPoints(lineStart());
    }

    public void setLeftMarginSubsequent(PFUnit margin) {
        subsequentLeftMargin = margin;
    }

    public void setRightMargin(PFUnit margin) {
        rightMargin = margin;
    }

    public void setTopMargin(PFUnit margin) {
        double old = topMargin.getPoints();
        topMargin = margin;
        if (frames.isEmpty() && cursor.getY().getPoints() == old)
            cursor.getY().setPoints(margin.getPoints());
    }

    public void setBottomMargin(PFUnit margin) {
        bottomMargin = margin;
    }

    public void setLeftIndent(PFUnit indent) {
        leftIndent = indent == null ? new PFCmUnit(0.0) : indent;
    }

    public void setLeftSubIndent(PFUnit indent) {
        leftSubIndent = indent == null ? new PFCmUnit(0.0) : indent;
    }

    public void setRightIndent(PFUnit indent) {
        rightIndent = indent == null ? new PFCmUnit(0.0) : indent;
    }

    private PFFrame frame() {
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    /** Where a line starts, in the coordinates of the cursor. */
    private double lineStart() {
        return (frames.isEmpty() ? leftMargin.getPoints() : 0.0) + leftIndent.getPoints();
    }

    /** The x coordinate of the right end of the lines. */
    private double lineEnd() {
        PFFrame f = frame();
        if (f != null) {
            return f.getSize().getWidth().getPoints() - f.getLeftMargin().getPoints() - f.getRightMargin().getPoints()
                    - rightIndent.getPoints();
        }
        return page.getPrintableAreaSize().getWidth().getPoints() - rightMargin.getPoints() - rightIndent.getPoints();
    }

    /** The y coordinate below which nothing is placed on the page. */
    private double pageBottom() {
        return page.getPrintableAreaSize().getHeight().getPoints() - bottomMargin.getPoints();
    }

    /** The width between the margins. */
    public PFUnit getPageWidth() {
        return new PFInchUnit().setPoints(lineEnd() + rightIndent.getPoints() - (frames.isEmpty() ? leftMargin.getPoints() : 0.0));
    }

    /** The y coordinate of the bottom margin, comparable with the y of getPosition. */
    public PFUnit getPageHeight() {
        return new PFInchUnit().setPoints(pageBottom());
    }

    /** The size of the area between the margins. */
    public PFSize getPrintSize() {
        return new PFSize(getPageWidth(), new PFInchUnit().setPoints(pageBottom() - topMargin.getPoints()));
    }

    /** The space from the cursor to the right and bottom margins. */
    public PFSize getSpaceLeft() {
        return new PFSize(new PFInchUnit().setPoints(lineEnd() - cursor.getX().getPoints()),
                new PFInchUnit().setPoints(pageBottom() - cursor.getY().getPoints()));
    }

    public PFPoint getPosition() {
        return (PFPoint) cursor.clone();
    }

    public boolean isAtMargin() {
        return Math.abs(cursor.getX().getPoints() - lineStart()) < 0.01;
    }

    /** Moves the cursor to the given distance (in points) from the left margin on the current line. */
    public void moveAnchor(int x) {
        cursor.getX().setPoints(lineStart() + x);
    }

    // ----------------{{ Character attributes }}----------------

    public FontItem getBaseFont() {
        return baseFont;
    }

    public void setBaseFont(FontItem font) {
        baseFont = font;
        updateAttributes();
    }

    public FontItem getFont() {
        return font == null ? baseFont : font;
    }

    /** Sets the font of the text added next; null returns to the base font. */
    public void setFont(FontItem font) {
        this.font = font;
        updateAttributes();
    }

    public boolean getBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        updateAttributes();
    }

    public boolean getItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        updateAttributes();
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
        updateAttributes();
    }

    public void setSuperscript(boolean superscript) {
        this.superscript = superscript;
        updateAttributes();
    }

    public void setSubscript(boolean subscript) {
        this.subscript = subscript;
        updateAttributes();
    }

    public HashMap<AttributedCharacterIterator.Attribute, Object> getAttributes() {
        return attributes;
    }

    public void setJustification(PFAlignment alignment) {
        justification = alignment;
    }

    public void setLineSpacing(float spacing) {
        lineSpacing = spacing;
    }

    private Font currentFont() {
        Font f = getFont();
        int style = (bold || f.isBold() ? Font.BOLD : 0) | (italic || f.isItalic() ? Font.ITALIC : 0);
        return f.getStyle() == style ? f : f.deriveFont(style);
    }

    private void updateAttributes() {
        attributes.clear();
        attributes.put(TextAttribute.FONT, currentFont());
        if (getFont().colour != null)
            attributes.put(TextAttribute.FOREGROUND, getFont().colour);
        if (underline)
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        if (superscript)
            attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
        else if (subscript)
            attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
    }

    /** The height of a line of the current font, in points. */
    public double getHeight() {
        LineMetrics m = currentFont().getLineMetrics("X", new FontRenderContext(null, true, true));
        return lineSpacing * (m.getAscent() + m.getDescent() + m.getLeading());
    }

    // ----------------{{ Adding content }}----------------

    private void place(PFPrintObject object) {
        PFFrame f = frame();
        if (f != null)
            f.add(object);
        else
            page.add(object);
    }

    /** Starts a new page when an object of this height does not fit below the cursor. */
    private void makeRoom(double height) {
        if (frames.isEmpty() && cursor.getY().getPoints() + height > pageBottom()
                && cursor.getY().getPoints() > topMargin.getPoints()) {
            double x = cursor.getX().getPoints();
            addNewPage();
            cursor.getX().setPoints(x);
        }
    }

    /** Adds text at the cursor; it wraps between the margins and the cursor ends behind it. */
    public void addText(String text) {
        if (text == null || text.length() == 0)
            return;
        makeRoom(getHeight());
        double start = Math.min(cursor.getX().getPoints(), lineStart() + leftSubIndent.getPoints());
        PFParagraph p = new PFParagraph();
        p.setPosition(new PFPoint(new PFInchUnit().setPoints(start), (PFUnit) cursor.getY().clone()));
        p.getSize().getWidth().setPoints(Math.max(1.0, lineEnd() - start));
        p.setInitialPosition(new PFInchUnit().setPoints(cursor.getX().getPoints() - start));
        p.setHorizontalAlignment(justification);
        p.setLineSpacing(lineSpacing);
        place(p);
        p.setText(text, attributes);
        p.setHeight(p.getTextHeight());
        PFPoint next = p.getNextPosition();
        double top = next.getY().getPoints();
        double lineHeight = p.getSize().getHeight().getPoints() - (top - cursor.getY().getPoints());
        cursor.getX().setPoints(start + next.getX().getPoints());
        cursor.getY().setPoints(top);
        yOffset = Math.max(top == p.getPosition().getY().getPoints() ? yOffset : 0, Math.max(lineHeight, getHeight()));
    }

    public void addNewLine() {
        double step = yOffset > 0 ? yOffset : getHeight();
        cursor.getY().setPoints(cursor.getY().getPoints() + step);
        cursor.getX().setPoints(lineStart());
        yOffset = 0;
        if (frames.isEmpty() && cursor.getY().getPoints() > pageBottom())
            addNewPage();
    }

    public void addNewLine(int count) {
        for (int i = 0; i < count; i++)
            addNewLine();
    }

    /** Moves the cursor to the next tab stop, or by one centimetre when there is none further. */
    public void addTab() {
        double x = cursor.getX().getPoints() - lineStart();
        for (PFTab tab : tabs) {
            if (tab.getPosition().getPoints() > x + 0.01) {
                cursor.getX().setPoints(lineStart() + tab.getPosition().getPoints());
                return;
            }
        }
        cursor.getX().setPoints(cursor.getX().getPoints() + new PFCmUnit(1.0).getPoints());
    }

    public void setTabs(Iterator<PFTab> stops) {
        tabs.clear();
        while (stops.hasNext())
            tabs.add(stops.next());
    }

    /** Draws a line between the margins under the current line. */
    public void addSeparator() {
        if (yOffset > 0 || !isAtMargin())
            addNewLine();
        PFLine line = new PFLine();
        line.setPosition(new PFPoint(new PFInchUnit().setPoints(lineStart()), new PFInchUnit().setPoints(cursor.getY().getPoints() + 2.0)));
        line.getSize().getWidth().setPoints(lineEnd() - lineStart());
        place(line);
        cursor.getY().setPoints(cursor.getY().getPoints() + 4.0);
    }

    /** Places an object at the cursor, on a new page if it does not fit; the cursor moves behind it. */
    private void addObject(PFPrintObject object, double width, double height) {
        makeRoom(height);
        object.setPosition((PFPoint) cursor.clone());
        object.getSize().getWidth().setPoints(width);
        object.getSize().getHeight().setPoints(height);
        place(object);
        cursor.getX().setPoints(cursor.getX().getPoints() + width);
        yOffset = Math.max(yOffset, height);
    }

    public void addPainter(PFPainter painter) {
        painter.setAttributes(attributes);
        java.awt.Dimension d = painter.getPreferredSize();
        addObject(painter, d.width, d.height);
    }

    public void addComponent(PFVisualComponent component, boolean outline) {
        PFSize size = component.getSize();
        double w = size.getWidth().getPoints();
        double h = size.getHeight().getPoints();
        if (outline) {
            PFFrame f = new PFFrame();
            f.setStyle(1);
            addObject(f, w, h);
            f.add(component);
            component.getPosition().setLocation(new PFInchUnit(0.0), new PFInchUnit(0.0));
        } else {
            addObject(component, w, h);
        }
    }

    public void addImage(String path) {
        PFImage image = new PFImage();
        image.setFile(path);
        addObject(image, image.getSize().getWidth().getPoints(), image.getSize().getHeight().getPoints());
    }

    public void addImage(String path, PFSize size) {
        PFImage image = new PFImage();
        image.setFile(path);
        image.setImageSize(size);
        addObject(image, size.getWidth().getPoints(), size.getHeight().getPoints());
    }

    /** Adds an image of the given size with a comment printed under it. */
    public void addImage(BufferedImage bufferedImage, PFSize size, String comment) {
        PFImage image = new PFImage();
        image.setImage(bufferedImage);
        image.setSize((PFSize) size.clone());
        double height = size.getHeight().getPoints();
        if (comment != null && comment.length() > 0) {
            PFParagraph p = new PFParagraph(comment, attributes);
            image.setComment(p);
            height += p.getSize().getHeight().getPoints();
            image.getSize().getHeight().setPoints(height);
        }
        addObject(image, size.getWidth().getPoints(), height);
    }

    /** A table whose rows are placed at the cursor on the pages. */
    public PFTable addTable() {
        if (yOffset > 0 || !isAtMargin())
            addNewLine();
        return new PFTable(this);
    }

    /** A table whose rows are placed in the frame. */
    public PFTable addTable(PFFrame frame) {
        return new PFTable(this, frame);
    }

    /**
     * Opens a frame at the given offsets (in millimetres) from the left margin and the cursor; a width or height of 0
     * takes the rest of the line, or the height of the content. What is added next goes into the frame.
     */
    public PFFrame startFrame(int left, int top, int width, int height, int style) {
        double mm = new PFCmUnit(0.1).getPoints();
        if (yOffset > 0 || !isAtMargin())
            addNewLine();
        PFFrame f = new PFFrame();
        f.setStyle(style);
        double x = lineStart() + left * mm;
        double w = width > 0 ? width * mm : lineEnd() - x;
        makeRoom(height * mm);
        f.setPosition(new PFPoint(new PFInchUnit().setPoints(x), new PFInchUnit().setPoints(cursor.getY().getPoints() + top * mm)));
        f.getSize().getWidth().setPoints(w);
        f.getSize().getHeight().setPoints(height * mm);
        place(f);
        frames.add(f);
        savedCursors.add(cursor);
        savedOffsets.add(Double.valueOf(yOffset));
        cursor = new PFPoint();
        yOffset = 0;
        return f;
    }

    /** Closes the innermost frame, grows it to its content and puts the cursor under it. */
    public void endFrame() {
        if (frames.isEmpty())
            return;
        PFFrame f = frames.remove(frames.size() - 1);
        double content = cursor.getY().getPoints() + yOffset + f.getTopMargin().getPoints() + f.getBottomMargin().getPoints();
        if (f.getSize().getHeight().getPoints() < content)
            f.getSize().getHeight().setPoints(content);
        cursor = savedCursors.remove(savedCursors.size() - 1);
        savedOffsets.remove(savedOffsets.size() - 1);
        cursor.getX().setPoints(lineStart());
        cursor.getY().setPoints(f.getPosition().getY().getPoints() + f.getSize().getHeight().getPoints());
        yOffset = 0;
    }
}
