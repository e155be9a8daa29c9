package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A mouse adapter for SummaryLabel that forwards presses to the parent summary.
 */
class SummaryMouseAdapter extends MouseAdapter {
    final Summary summary;
    final SummaryLabel label;

    /**
     * Creates the adapter.
     * @param l The summary label.
     * @param s The surrounding summary.
     */
    SummaryMouseAdapter(SummaryLabel l, Summary s) {
        super();

        label = l;
        summary = s;
    }

    /**
     * Forwards the press to the label's parent summary.
     * @param event The mouse event.
     */
    @Override
    public void mousePressed(MouseEvent event) {
        MouseEvent e = SwingUtilities.convertMouseEvent(label, event, label.getParent());
        ((Summary)label.getParent()).mousePressed(e);
    }
}
