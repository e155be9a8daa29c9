/*
 * Paints a small black wedge, 5 pixels wide and 10 high, from vertical strokes that shrink by two
 * pixels per column. The navigator's isLast flag and the shared DataFrame.skipFlag choose which
 * way the wedge points, or whether only a single short stroke is drawn.
 */
package com.miroria.app.datascreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class BranchIcon implements Icon {
    final Navigator navigator;

    BranchIcon(Navigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void paintIcon(Component comp, Graphics g, int x, int y) {
        boolean skip = DataFrame.skipFlag;
        int h = getIconHeight();
        // Drawing uses coordinates relative to the icon's corner. Both exits translate back by
        // (-x, -y), so the caller's Graphics is left as it was.
        g.translate(x, y);
        g.setColor(Color.black);
        if (!skip) {
            if (!navigator.isLast) {
                // With h = 10, columns 0 to 4 get strokes over rows 0–9, 1–8, 2–7, 3–6 and 4–5.
                // The tallest stroke is on the left, so the wedge points right.
                g.drawLine(0, 0, 0, h - 1);
                g.drawLine(1, 1, 1, 1 + (h - 3));
                g.drawLine(2, 2, 2, 2 + (h - 5));
                g.drawLine(3, 3, 3, 3 + (h - 7));
                g.drawLine(4, 4, 4, 4 + (h - 9));
                if (!skip) {
                    g.translate(-x, -y);
                    return;
                }
            }
            // These strokes mirror the ones above: column 4 is tallest, and the column-0 stroke
            // below (rows 4–5) completes a left-pointing wedge.
            g.drawLine(4, 0, 4, h - 1);
            g.drawLine(3, 1, 3, 1 + (h - 3));
            g.drawLine(2, 2, 2, 2 + (h - 5));
            g.drawLine(1, 3, 1, 3 + (h - 7));
        }
        // Reached when the navigator is last or skipFlag is set. With skipFlag set, this two-pixel
        // stroke is all that gets drawn.
        g.drawLine(0, 4, 0, 4 + (h - 9));
        g.translate(-x, -y);
    }

    @Override
    public int getIconWidth() {
        return 5;
    }

    @Override
    public int getIconHeight() {
        return 10;
    }
}
