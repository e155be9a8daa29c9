/*
 * Collects the content of one printed cell: either an image with a size in points, or lines of
 * font-styled text chunks built by addText and newLine. getObject turns this into a PFImage when
 * an image path is set, which wins over any text. Otherwise it builds a PFFrame as wide as the
 * report page and stacks one PFString for each non-empty line, with empty lines adding vertical
 * space.
 */
package com.miroria.app.print;

import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFFrame;
import com.miroria.api.print.framework.PFImage;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFPoint;
import com.miroria.api.print.framework.PFSize;
import com.miroria.api.print.framework.PFString;
import com.miroria.api.print.framework.TextChunk;
import com.miroria.api.utils.AttributeMap;

import java.awt.Color;
import java.util.ArrayList;

class PrintElement {
    final TableSection tableSection;

    /**
     * Each inner list is one printed line; an empty inner list stands for a blank line.
     */
    ArrayList<ArrayList<TextChunk>> lines;
    FontItem font;
    PFAlignment alignment;
    String imagePath;
    /**
     * Both sizes are read as points when the image is built.
     */
    int imageWidth, imageHeight;
    int spacing;
    /**
     * A value above zero draws a black border in this style; zero or less draws none.
     */
    int borderStyle;

    public PrintElement(TableSection tableSection, FontItem font, int spacing, int borderStyle) {
        this.tableSection = tableSection;
        lines = new ArrayList<>();
        // Every line string gets this alignment.
        alignment = PFAlignment.LEFT_JUSTIFIED;
        this.font = font;
        this.spacing = spacing;
        this.borderStyle = borderStyle;
    }

    public void addImage(String imagePath, int imageWidth, int imageHeight) {
        this.imagePath = imagePath;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Adds text to the paragraph.
     *
     * @param text   The text to add.
     * @param format The text formatting information.
     */
    public void addText(String text, AttributeMap format) {
        // Empty text adds nothing, so it never opens the first line either.
        if (text.length() == 0)
            return;

        // The chunk's font combines the element's base font with the given format.
        FontItem item = FontItem.getFont(font, format);
        TextChunk chunk = new TextChunk(text, item);
        ArrayList<TextChunk> line;

        // Text always joins the last line, and the first addText on an element with no lines
        // creates line one.
        if (lines.size() != 0)
            line = lines.get(lines.size() - 1);
        else {
            line = new ArrayList<>();
            lines.add(line);
        }
        line.add(chunk);
    }

    /**
     * Called when a new line begins.
     */
    public void newLine() {
        // If this comes before any addText, the first line stays empty and prints only as vertical
        // space.
        lines.add(new ArrayList<TextChunk>());
    }

    /**
     * Tells whether the element has an image or any lines.
     *
     * @return True if there is something to print.
     */
    boolean hasContent() {
        // A list holding only empty lines still counts as content.
        if (imagePath != null)
            return true;

        if (lines.size() > 0)
            return true;

        return false;
    }

    /**
     * Returns the paragraph object.
     *
     * @return The image or paragraph object, or null if there is nothing to print.
     */
    public Object getObject() {
        if (imagePath != null) {
            PFImage image = new PFImage();
            image.setFile(imagePath);
            // The stored ints are passed through setPoints, so they are taken as points, not
            // inches.
            PFInchUnit imageWidthInch = new PFInchUnit();
            PFInchUnit imageHeightInch = new PFInchUnit();
            imageWidthInch.setPoints(imageWidth);
            imageHeightInch.setPoints(imageHeight);
            image.setImageSize(new PFSize(imageWidthInch, imageHeightInch));
            return image;
        }

        if (lines.size() > 0) {
            PFFrame paragraph;
            paragraph = new PFFrame();
            double cellWidth;
            // Lines span the full page width of the report, not the width of a column.
            cellWidth = tableSection.printer.getReport().getPageWidth().getPoints();
            paragraph.getSize().getWidth().setPoints(cellWidth);
            paragraph.computePositionAndSize();
            paragraph.setHorizontalFill(true);
            paragraph.setVerticalFill(true);
            if (borderStyle > 0) {
                paragraph.setLineColor(Color.black);
                paragraph.setBorderStyle(borderStyle);
            }

            PFPoint endPoint;
            // endPoint holds the position where the next line starts.
            endPoint = new PFPoint();

            for (ArrayList<TextChunk> line : lines) {
                // An empty line only advances the position by the report's line height
                if (line.size() == 0) {
                    // For example, with a report height of 12, two empty lines in a row move y
                    // down by 24.
                    endPoint.getY().setPoints(endPoint.getY().getPoints() + tableSection.printer.getReport().getHeight());
                    continue;
                }

                PFString lineObject = new PFString();
                paragraph.add(lineObject);
                lineObject.setHorizontalFill(true);
                lineObject.getSize().getWidth().setPoints(cellWidth);
                // A copy is given so the in-place y advance for empty lines cannot move a string
                // that is already placed.
                lineObject.setInitialPosition((PFPoint) endPoint.clone());
                lineObject.setHorizontalAlignment(alignment);
                lineObject.setAutoAdjustHeight(true);
                lineObject.setText(line);
                // The next line starts where this one ends, after its height is adjusted to fit
                // the text.
                endPoint = lineObject.getNextParagraphPosition();
            }
            // The frame is as tall as the final y, so trailing empty lines still add height.
            paragraph.getSize().getHeight().setPoints(endPoint.getY().getPoints());
            return paragraph;
        }
        return null;
    }
}
