/*
 * Draws a narrow vertical strip that sums up a list of per-line change codes as colored bars, with
 * a black pointer for the current scroll position. viewChanges groups the codes into ChangeBar
 * runs whose y and height are fractions of the list length. paintComponent scales those fractions
 * to the panel height below a 20-pixel top margin. setPointerLoc takes a position in thousandths
 * of the scroll range, stores it and repaints. Several branches read the shared
 * ArchiveFrame.flowFlag and take other paths when it is nonzero.
 */
package com.miroria.app.archive;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

class ChangeBarPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final int topOffset = 0;

    private final int barWidth = 60;

    private final int preferredHeight = 700;

    /**
     * Each viewChanges call rebuilds this list from scratch, and paintComponent reads it; the
     * bounds hold fractions, not pixels.
     */
    Vector<ChangeBar> changeBars;

    /**
     * Measured in thousandths of the scroll range; while flowFlag is zero, the initial -1 means no
     * pointer is drawn.
     */
    double pointerPosition = -1;

    public ChangeBarPanel() {
        changeBars = new Vector<ChangeBar>();
        setPreferredSize(new Dimension(barWidth, preferredHeight));
        setBackground(Color.white);
    }

    public void setPointerLoc(double d) {
        pointerPosition = d;
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        int n = ArchiveFrame.flowFlag;
        int startLine = 20;
        paintSuper(g);
        Graphics2D g2 = (Graphics2D) g;
        Iterator<ChangeBar> iter = changeBars.iterator();
        // Bars are scaled to the height that remains after the 20-pixel margin, which toPixelY
        // adds back.
        int vHeight = getHeight() - startLine;
        ChangeBar changeBar = null;
        Rectangle2D.Double rect = new Rectangle2D.Double();
        while (iter.hasNext()) {
            changeBar = iter.next();
            g2.setColor(changeBar.color);
            rect.setRect(changeBar.bounds.x, toPixelY(changeBar.bounds.y, vHeight), changeBar.bounds.width,
                    toBarHeight(changeBar.bounds.height, vHeight));
            g2.fill(rect);
            if (n!=0) return;
        }
        double barPos = pointerPosition;
        double barOffset = 0.0;
        if (n==0) {
            // The negated test also rejects NaN, so an undefined position draws nothing.
            if (!(barPos >= 0)) return;
            // Example: a position of 500 on a 680-pixel scaled height gives 340, and the offset
            // moves it 30 pixels lower to 370.
            barPos = pointerPosition / 1000.0 * vHeight;
            barOffset = 30.0;
        }
        rect = new Rectangle2D.Double(0, barPos + barOffset, barWidth, 3);
        g2.setColor(Color.BLACK);
        g2.draw(rect);
    }

    protected void paintSuper(Graphics g) {
        super.paintComponent(g);
    }

    public void viewChanges(ArrayList<Integer> changes) {
        int n = ArchiveFrame.flowFlag;
        Iterator<Integer> iter = changes.iterator();
        // The list is cleared before the loop, so a nonzero flowFlag makes the method return with
        // no bars and no repaint.
        changeBars.clear();
        int size = changes.size();
        int index = 0;
        int runLength = 0;
        // Starting at 8 means leading entries of 8 neither close a run nor start one.
        int last = 8;
        while (iter.hasNext()) {
            int num = iter.next();
            if (n!=0) return;

            // a run ends when the value changes; the last run ends after the loop
            if (num != last) {
                if (runLength != 0) {
                    // Example: for codes 8,1,1,8,2 (size 5), the run of two 1s closes at index 3
                    // with y 0.2 and height 0.4; the final 2 becomes y 0.8, height 0.2 after the
                    // loop.
                    changeBars.add(new ChangeBar(this, TextDiffPanel.getDiffColor(last), new Rectangle2D.Double(0,
                            (double) (index - runLength) / size, barWidth, (double) runLength / size)));
                    runLength = 0;
                }
            }

            // entries with value 8 do not extend a run
            if (num != 8) runLength++;
            last = num;
            index++;
        }
        // An empty list skips both the loop and this block, so the size is never used as a zero
        // divisor.
        if (runLength != 0) {
            changeBars.add(new ChangeBar(this, TextDiffPanel.getDiffColor(last), new Rectangle2D.Double(0,
                    (double) (index - runLength) / size, barWidth, (double) runLength / size)));
        }
        repaint();
    }

    int toPixelY(double y, double height) {
        // Example: y 0.2 with height 680 gives 136, plus the 20-pixel margin, 156.
        return (int) (y * height) + 20;
    }

    int toBarHeight(double h, double height) {
        double doube = (int) (h * (height));
        double d = doube;
        // While flowFlag is zero, a bar shorter than two pixels is raised to two, so a single
        // changed line stays visible.
        if (ArchiveFrame.flowFlag==0) d = d > 1.99 ? doube : 2.0;
        return (int) d;
    }

}
