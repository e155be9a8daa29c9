/*
 * When an internal frame closes, marks the button panel inactive and empties its table model. It
 * then gives the model the current selection's id and shows, selects, raises and focuses the panel
 * again.
 */
package com.miroria.app.datascreen;

import java.beans.PropertyVetoException;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class InternalFrameCloseHandler extends InternalFrameAdapter {
    final ButtonPanel panel;

    InternalFrameCloseHandler(ButtonPanel panel) {
        this.panel = panel;
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent event) {
        panel.active = false;
        panel.desktop.repaint();
        ((IdTableModel) panel.table.getModel()).removeAll();
        panel.reset();
        ((IdTableModel) panel.table.getModel()).setId(panel.selection.id);
        panel.setVisible(true);
        // A vetoed selection is ignored; the panel is still moved to the front and the focus
        // target still gets focus.
        try {
            panel.setSelected(true);
        } catch (PropertyVetoException e) {
        }
        panel.moveToFront();
        panel.focusTarget.requestFocus();
    }
}
