/*
 * Lays out a container as a grid of equal cells, filled down each column before moving to the next
 * one on the right; the row and column counts and the gaps come from the GridLayout settings.
 */
package com.miroria.api.drawing2.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * A grid layout that fills its cells column by column, from top to bottom, instead of row by row.
 */
public class VerticalGridLayout extends GridLayout {

    private static final long serialVersionUID = 1L;

    public VerticalGridLayout(int rows, int cols) {
        super(rows, cols);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int count = parent.getComponentCount();
            int rows = getRows();
            int cols = getColumns();
            if (count == 0)
                return;
            // A set row count wins and the columns follow from the component count; otherwise the
            // rows follow from the columns. For example, 7 components in 3 rows give 3 columns.
            if (rows > 0)
                cols = (count + rows - 1) / rows;
            else
                rows = (count + cols - 1) / cols;
            int hgap = getHgap();
            int vgap = getVgap();
            // Splits the inner size, less the gaps, evenly; remainder pixels stay unused at the
            // right or bottom.
            int w = (parent.getWidth() - (insets.left + insets.right) - (cols - 1) * hgap) / cols;
            int h = (parent.getHeight() - (insets.top + insets.bottom) - (rows - 1) * vgap) / rows;
            for (int i = 0; i < count; i++) {
                // Column-major order: with 3 rows, component 4 lands in column 1, row 1.
                int col = i / rows;
                int row = i % rows;
                Component c = parent.getComponent(i);
                c.setBounds(insets.left + col * (w + hgap), insets.top + row * (h + vgap), w, h);
            }
        }
    }
}
