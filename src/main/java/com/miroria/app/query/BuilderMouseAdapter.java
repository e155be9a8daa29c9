package com.miroria.app.query;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener that records the press position on the builder screen and
 * shows a hand cursor while the button is held.
 */
class BuilderMouseAdapter extends MouseAdapter
{
    final QBuilderScreen screen;

    /**
     * Creates a new adapter for the supplied builder screen.
     *
     * @param screen builder panel processed by this listener
     */
    BuilderMouseAdapter(QBuilderScreen screen) {
        super();
        this.screen = screen;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        screen.pendingRow = e.getY();

        screen.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        screen.getFrame().setSelection(null);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        screen.setCursor(Cursor.getDefaultCursor());
    }
}
