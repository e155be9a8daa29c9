/*
 * Collects the content of one printed table cell in the order it is added, then turns it into a
 * print frame. Text goes into lines of font chunks, while images, painters and components stand on
 * their own. getObject stacks all of them top to bottom, each starting where the previous one
 * ended, so the frame's height is the total of what it holds.
 */
package com.miroria.app.print;

import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFFrame;
import com.miroria.api.print.framework.PFImage;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFPoint;
import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFSize;
import com.miroria.api.print.framework.PFString;
import com.miroria.api.print.framework.TextChunk;
import com.miroria.api.utils.AttributeMap;

import java.util.ArrayList;

/**
 * The content of one cell of a template table: lines of text, images, painters and components,
 * one under the other, laid out in a frame of the cell's width.
 */
class CellContent {
    final TableNodePrinter printer;
    final FontItem font;
    final int column;
    final int colspan;
    /**
     * Applied to every text line of the cell when the frame is built.
     */
    PFAlignment alignment = PFAlignment.LEFT_JUSTIFIED;
    /** Text lines (lists of chunks) and print objects, in order. */
    private final ArrayList<Object> entries = new ArrayList<>();

    CellContent(TableNodePrinter printer, FontItem font, int column, int colspan) {
        this.printer = printer;
        this.font = font;
        this.column = column;
        this.colspan = colspan;
    }

    void addText(String text, AttributeMap format) {
        if (text == null || text.length() == 0) {
            return;
        }
        // Text joins the last entry when that entry is a line. After an image, painter or
        // component it starts a new line, so text never continues across an object.
        ArrayList<TextChunk> line = currentLine();
        line.add(new TextChunk(text, FontItem.getFont(font, format)));
    }

    @SuppressWarnings("unchecked")
    private ArrayList<TextChunk> currentLine() {
        Object last = entries.isEmpty() ? null : entries.get(entries.size() - 1);
        if (last instanceof ArrayList) {
            return (ArrayList<TextChunk>) last;
        }
        ArrayList<TextChunk> line = new ArrayList<>();
        entries.add(line);
        return line;
    }

    /**
     * When addText follows, the text lands in this new line, so one call acts as a plain line
     * break. Two calls in a row leave the first line empty, and getObject prints it as blank
     * space.
     */
    void newLine() {
        entries.add(new ArrayList<TextChunk>());
    }

    void addImage(String path, int width, int height) {
        PFImage image = new PFImage();
        image.setFile(path);
        PFInchUnit imageWidth = new PFInchUnit();
        PFInchUnit imageHeight = new PFInchUnit();
        imageWidth.setPoints(width);
        imageHeight.setPoints(height);
        // The image size is given in points and set directly; it does not depend on the file.
        image.setImageSize(new PFSize(imageWidth, imageHeight));
        entries.add(image);
    }

    void addPainter(PFPrintObject painter) {
        entries.add(painter);
    }

    void addComponent(PFPrintObject component) {
        entries.add(component);
    }

    /** The frame of the cell, of the given width in points, or null when the cell is empty. */
    @SuppressWarnings("unchecked")
    PFFrame getObject(double width) {
        if (entries.isEmpty()) {
            return null;
        }
        PFFrame frame = new PFFrame();
        frame.getSize().getWidth().setPoints(width);
        frame.computePositionAndSize();
        frame.setHorizontalFill(true);
        PFPoint end = new PFPoint();
        for (Object entry : entries) {
            if (entry instanceof ArrayList) {
                ArrayList<TextChunk> line = (ArrayList<TextChunk>) entry;
                if (line.isEmpty()) {
                    // An empty line places nothing and only moves the running position down by the
                    // report's height.
                    end.getY().setPoints(end.getY().getPoints() + printer.reportPrinter.getReport().getHeight());
                    continue;
                }
                PFString text = new PFString();
                frame.add(text);
                text.setHorizontalFill(true);
                text.getSize().getWidth().setPoints(width);
                // Each object gets its own copy of the running position. end is advanced in place
                // below, so a shared point would also move objects that are already placed.
                text.setInitialPosition((PFPoint) end.clone());
                text.setHorizontalAlignment(alignment);
                text.setAutoAdjustHeight(true);
                text.setText(line);
                // The wrapped height of the text decides where the next entry starts.
                end = text.getNextParagraphPosition();
            } else {
                PFPrintObject object = (PFPrintObject) entry;
                object.setPosition((PFPoint) end.clone());
                frame.add(object);
                // Objects that are not text advance the position by their own fixed height.
                end.getY().setPoints(end.getY().getPoints() + object.getSize().getHeight().getPoints());
            }
        }
        // The frame is exactly as tall as its content, that is, the final y of the running
        // position.
        frame.getSize().getHeight().setPoints(end.getY().getPoints());
        return frame;
    }
}
