package com.miroria.app.diary;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/** A click on a day note opens it for editing; with the right button, cleared. */
class DayNoteMouseListener extends MouseAdapter {
    final DayNotePanel panel;

    DayNoteMouseListener(DayNotePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        panel.refreshNote();
        if (panel.dayNote == null) {
            return;
        }
        new DayNoteDialog(panel, panel.dayNote, SwingUtilities.isRightMouseButton(e)).setVisible(true);
        panel.refreshNote();
        panel.repaint();
    }
}
