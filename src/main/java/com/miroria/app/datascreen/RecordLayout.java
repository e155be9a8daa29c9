package com.miroria.app.datascreen;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A malleable, flexible layout format.
 **/

public class RecordLayout implements java.awt.LayoutManager {
    /** Labels for each of the columns. */
    ArrayList<java.awt.Component> labels = new ArrayList<java.awt.Component>();
    /** Each of the rows in the grid. Row 0 is the template row. */
    ArrayList<ArrayList<java.awt.Component>> rows = new ArrayList<ArrayList<java.awt.Component>>();
    /** Gap between horizontally adjoining cells. */
    private int horizontalGap = 4;
    /** Gap between vertically adjoining cells and rows. */
    private int verticalGap = 2;

    /**
     * Constructor.
     **/

    public RecordLayout() {
        // Start off with one row.
        addRow();
    }

    /**
     * Add a label and a component to be used as the template.
     **/

    public void add(java.awt.Component label, java.awt.Component comp) {
        labels.add(label);
        ArrayList<java.awt.Component> comps = rows.get(0);
        comps.add(comp);
    }

    /**
     * Add one new row.
     **/
    public void addRow() {
        rows.add(new ArrayList<java.awt.Component>());
    }

    /**
     * Retrieve the number of rows in the layout.
     **/

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Remove the last Row.
     **/
    public void removeRow() {
        rows.remove(rows.size() - 1);
    }

    /**
     * Remove the specified row.
     **/
    public void removeRow(int iRow) {
        rows.remove(iRow);
    }

    /**
     * Reset the layout to initial state.
     **/

    public void reset() {
        removeRowsFrom(1);
    }

    public void resetAll() {
        removeRowsFrom(0);
    }

    protected void removeRowsFrom(int from) {
        while (rows.size() > from) {
            Iterator<java.awt.Component> comps = rows.get(from).iterator();
            while (comps.hasNext()) {
                java.awt.Component comp = comps.next();
                comp.getParent().remove(comp);
            }
            rows.remove(from);
        }
    }

    /**
     * Add a component to a row.
     **/

    public void add(java.awt.Component comp) {
        ArrayList<java.awt.Component> row = null;
        row = rows.get(rows.size() - 1);
        row.add(comp);
    }

    /**
     * Iterate through the components in the last row.
     **/

    public Iterator<Component> iterator() {
        ArrayList<Component> row = null;
        row = rows.get(rows.size() - 1);
        return row.iterator();
    }

    /**
     * Iterate through the components in the specified row.
     **/

    public Iterator<Component> iterator(int iRow) {
        ArrayList<Component> row = null;
        if (rows.size() > 0) {
            row = rows.get(iRow);
        } else {
            row = new ArrayList<Component>();
        }
        return row.iterator();
    }

    /**
     * Retrieve the label at the specified index.
     **/

    public Component getLabel(int indx) {
        return labels.get(indx);
    }

    /**
     * Set the visibility of all cells in the specified column
     **/

    public void setColumnVisible(int indx, boolean visible) {
        // If the index is not valid, ignore the call.
        if (((indx < 0) || (indx >= labels.size()))) {
            return;
        }
        Component label = labels.get(indx);
        if (label != null) {
            label.setVisible(visible);
        }
        for (int iRow = 0; iRow < rows.size(); iRow++) {
            ArrayList<java.awt.Component> row = rows.get(iRow);
            row.get(indx).setVisible(visible);
        }
    }

    /**
     * Enable or disable the specified column.
     **/

    public void setColumnEnabled(int indx, boolean enabled) {
        // If the index is not valid, ignore the call.
        if (((indx < 0) || (indx >= labels.size()))) {
            return;
        }
        for (int iRow = 0; iRow < rows.size(); iRow++) {
            ArrayList<java.awt.Component> row = rows.get(iRow);
            row.get(indx).setEnabled(enabled);
        }
    }

    // Inherited methods
    @Override
    public void addLayoutComponent(String s, Component component) {
    }

    @Override
    public void removeLayoutComponent(Component component) {
    }

    @Override
    public java.awt.Dimension preferredLayoutSize(java.awt.Container container) {
        ArrayList<java.awt.Component> template = null;
        if (rows.size() > 0) {
            template = rows.get(0);
        } else {
            return new java.awt.Dimension(0, 0);
        }

        int width = 0;
        int height = 0;
        int rowHeight = 0;
        for (int indx = 0; indx < template.size(); indx++) {
            Component label = labels.get(indx);
            java.awt.Component comp = template.get(indx);
            int compWidth = 0;
            // Hidden columns take no space.
            if (!comp.isVisible()) {
                continue;
            }
            if (label != null) {
                java.awt.Dimension size = label.getPreferredSize();
                if (size.height > height) {
                    height = size.height;
                }
                compWidth += size.width + horizontalGap;
            }
            java.awt.Dimension size = comp.getPreferredSize();
            if (size.height > rowHeight) {
                rowHeight = size.height;
            }
            if (size.width > compWidth) {
                compWidth = size.width;
            }
            width += compWidth;
        }

        height += (rowHeight + verticalGap) * rows.size();

        // All done, return the answer.
        return new java.awt.Dimension(width, height);
    }

    @Override
    public java.awt.Dimension minimumLayoutSize(java.awt.Container container) {
        return preferredLayoutSize(container);
    }

    @Override
    public void layoutContainer(java.awt.Container container) {
        ArrayList<java.awt.Component> template = null;
        if (rows.size() > 0) {
            template = rows.get(0);
        } else {
            return;
        }

        int height = 0;
        int rowHeight = 0;
        int[] cellWidth = new int[template.size()];
        for (int indx = 0; indx < template.size(); indx++) {
            Component label = labels.get(indx);
            java.awt.Component comp = template.get(indx);
            int compWidth = 0;
            // Hidden columns get zero width.
            if (!comp.isVisible()) {
                cellWidth[indx] = 0;
                continue;
            }
            if (label != null) {
                java.awt.Dimension size = label.getPreferredSize();
                if (size.height > height) {
                    height = size.height;
                }
                compWidth += size.width + horizontalGap;
            }
            java.awt.Dimension size = comp.getPreferredSize();
            if (size.height > rowHeight) {
                rowHeight = size.height;
            }
            if (size.width > compWidth) {
                compWidth = size.width;
            }
            cellWidth[indx] = compWidth;
        }

        int left = 0;
        for (int indx = 0; indx < labels.size(); indx++) {
            Component label = labels.get(indx);
            if (label != null) {
                label.setLocation(left, 0);
                label.setSize(cellWidth[indx], height);
            }

            for (int iRow = 0; iRow < rows.size(); iRow++) {
                ArrayList<java.awt.Component> row = rows.get(iRow);
                java.awt.Component comp = row.get(indx);
                comp.setLocation(left, height + verticalGap + iRow * rowHeight);
                comp.setSize(cellWidth[indx], rowHeight);
            }
            left += cellWidth[indx];
        }
    }
}
