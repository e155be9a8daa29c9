/*
 * Button that keeps its own width preferences but takes its heights and vertical alignment from
 * the status bar's delegate component, so it matches that component vertically. Each size query
 * reads the delegate afresh, so changes to the delegate's sizes apply at the next layout.
 */
package com.miroria.api.print.framework.preview;

import java.awt.Dimension;

import javax.swing.JButton;

class StatusScrollButton extends JButton {

    static private final long serialVersionUID = 1L;

    final PFAbstractPreview.StatusScrollBar statusBar;

    public StatusScrollButton (PFAbstractPreview.StatusScrollBar statusBar, String c) {
        super(c);
        this.statusBar = statusBar;
    }

    public Dimension getPreferredSize() {
        // The width comes from the button's own label and insets, and the height from the
        // delegate.
        return new Dimension(super.getPreferredSize().width,
                statusBar.delegate.getPreferredSize().height);
    }

    public Dimension getMinimumSize() {
        return new Dimension(super.getMinimumSize().width,
                statusBar.delegate.getMinimumSize().height);
    }

    public Dimension getMaximumSize() {
        return new Dimension(super.getMaximumSize().width,
                statusBar.delegate.getMaximumSize().height);
    }

    public float getAlignmentY() {
        return statusBar.delegate.getAlignmentY();
    }
}
