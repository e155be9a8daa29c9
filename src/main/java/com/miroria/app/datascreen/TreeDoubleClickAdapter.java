/*
 * Turns a double click, or any release with a click count above one, in the tree into a click on
 * the frame's new-record button.
 */
package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * @exclude
 */
class TreeDoubleClickAdapter extends MouseAdapter {

    final RecordTreeFrame outer;

    TreeDoubleClickAdapter(RecordTreeFrame h) {

        this.outer = h;

    }

    public void mouseReleased(MouseEvent event) {
        int clicks = event.getClickCount();
        if (clicks > 1) {
            // A button disabled by the tree's selection handler fires no action under the default
            // button model.
            outer.newButton.doClick(0);
        }
    }
}
