/*
 * Left-aligned button with fixed widths of 100 minimum, 120 preferred and 200 maximum. Its heights
 * and vertical alignment follow the status bar's delegate and are read at each query.
 */
package com.miroria.api.print.framework.preview;

import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.SwingConstants;

class StatusScrollWideButton extends JButton {

    static private final long serialVersionUID = 1L;

    final PFAbstractPreview preview;
    final PFAbstractPreview.StatusScrollBar statusBar;

    StatusScrollWideButton (PFAbstractPreview.StatusScrollBar statusBar, PFAbstractPreview preview) {
        super();
        this.statusBar = statusBar;
        this.preview = preview;
        // Keeps the label at the left edge as the button stretches toward its 200 maximum width.
        this.setHorizontalAlignment(SwingConstants.LEFT);
    }

    public Dimension getPreferredSize () {
        // Example: if the delegate prefers height 18, this returns 120 by 18.
        return new Dimension (120, (statusBar.delegate.getPreferredSize().height));
    }

    public Dimension getMaximumSize () {
        return new Dimension (200, (statusBar.delegate.getMaximumSize().height));
    }

    public Dimension getMinimumSize () {
        return new Dimension (100, statusBar.delegate.getMinimumSize().height);
    }

    public float getAlignmentY() {
        return statusBar.delegate.getAlignmentY();
    }
}
