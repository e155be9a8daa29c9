/*
 * Swing action labelled with the given title; performing it disposes the owning Viewer, whatever
 * the event carries.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction extends AbstractAction {
    final Viewer owner;

    CloseAction(Viewer owner, String title) {
        super(title);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        owner.dispose();
    }
}
