/*
 * Wraps a Container in a GridBagLayout and builds GridBagConstraints for adding components to it.
 * initGridBagLayout must run first, because it stores the container that addComponent adds to.
 */
package com.miroria.api.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class GridBagHelper {
    /**
     * Set only by initGridBagLayout; addComponent adds to whichever container was stored last.
     */
    Container container;

    public void initGridBagLayout(Container container) {
        this.container = container;
        container.setLayout(new GridBagLayout());
    }

    public void addComponent(Component component, GridBagConstraints constraints) {
        container.add(component, constraints);
    }

    /**
     * xPercentage and yPercentage become weightx and weighty, the share of spare space the cell
     * takes, while ipadx and ipady add internal padding.
     */
    public GridBagConstraints makeConstraints(int x, int y, int width, int height, double xPercentage, double yPercentage, int fill, int anchor, int ipadx, int ipady) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = xPercentage;
        constraints.weighty = yPercentage;
        constraints.anchor = anchor;
        constraints.ipady = ipady;
        constraints.ipadx = ipadx;
        constraints.fill = fill;
        constraints.gridheight = height;
        constraints.gridwidth = width;
        constraints.gridy = y;
        constraints.gridx = x;

        return constraints;
    }

    public GridBagConstraints makeConstraints(int x, int y, int width, int height, double xPercentage, double yPercentage, int fill, int anchor) {
        return makeConstraints(x, y, width, height, xPercentage, yPercentage, fill, anchor, 0, 0);
    }

    // The cell width and height also serve as the weights.
    public GridBagConstraints makeConstraints(int x, int y, int width, int height, int fill, int anchor) {
        // Example: width 2 and height 1 give weightx 2.0 and weighty 1.0, with padding 0.
        return makeConstraints(x, y, width, height, width, height, fill, anchor);
    }

    /**
     * Defaults to no fill and a centre anchor, with weights taken from the span.
     */
    public GridBagConstraints makeConstraints(int x, int y, int width, int height) {
        return makeConstraints(x, y, width, height, GridBagConstraints.NONE, GridBagConstraints.CENTER);
    }
}
