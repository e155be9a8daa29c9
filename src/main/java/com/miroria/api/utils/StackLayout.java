/*
 * Stacks a container's children top to bottom inside its insets, gap pixels apart, giving each
 * child its own preferred height and the widest child's preferred width. Minimum size equals
 * preferred size, and layoutContainer recomputes the preferred size to get the shared width, so
 * both use the same child sizes.
 */
package com.miroria.api.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class StackLayout implements LayoutManager {
    int gap;

    public StackLayout(int gap) {
        this.gap = gap;
    }

    @Override
    public void addLayoutComponent(String name, Component c) {}

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Insets inset = parent.getInsets();
        Dimension rv = new Dimension(0, 0);

        int n = parent.getComponentCount();
        int h = 0;
        int w = 0;
        for (int i = 0; i < n; i ++) {
            Component c = parent.getComponent(i);
            Dimension d = c.getPreferredSize();
            if (w < d.width)
                w = d.width;

            h += d.height;
            // The gap is added only between children, so three children of heights 10, 20 and 30
            // with gap 5 give h = 70.
            if (i != 0)
                h += gap;
        }
        rv = new Dimension(
                inset.left +
                inset.right + w,
                inset.top +
                inset.bottom + h
        );
        return rv;
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int x = insets.left;
        int y = insets.top;

        // Subtracting the insets undoes their addition in preferredLayoutSize, leaving the widest
        // child's preferred width; the parent's actual width is not used.
        int preferredWidth = preferredLayoutSize(parent).width -
                (insets.left + insets.right);

        int n = parent.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component child = parent.getComponent(i);
            Dimension d = child.getPreferredSize();
            child.setBounds(x, y, preferredWidth, d.height);
            y += d.height + gap;
        }
    }

    @Override
    public void removeLayoutComponent(Component c) {}
}
