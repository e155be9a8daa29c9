package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Passes mouse presses and releases on to the host component
 */
class ForwardMouseListener extends MouseAdapter {
    final PageTabbedPane pane;
    ForwardMouseListener(PageTabbedPane pane) {
        this.pane = pane;
    }
    @Override
    public void mousePressed(MouseEvent ev) {
        pane.host.dispatchEvent(ev);
    }
    @Override
    public void mouseReleased(MouseEvent ev) {
        pane.host.dispatchEvent(ev);
    }
}
