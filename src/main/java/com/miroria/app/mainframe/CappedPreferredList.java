package com.miroria.app.mainframe;

import java.awt.Dimension;

import javax.swing.JList;

/**
 * A list whose preferred viewport size is limited in height.
 */
class CappedPreferredList
        extends JList {
    final AuditDialog owner;

    CappedPreferredList(AuditDialog owner) {
        super();
        this.owner = owner;
    }

    /**
     * Limits the preferred height to 500 and adds 20 to the preferred width.
     *
     * @return The scrollable viewport size.
     */
    public Dimension getPreferredScrollableViewportSize() {
        Dimension d = getPreferredSize();
        if (d.height > 500) {
            d.height = 500;
        }
        d.width += 20;
        return d;
    }
}
