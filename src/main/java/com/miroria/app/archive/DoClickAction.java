/*
 * Presses the frame's close button in code, so the button's own listeners also run when this
 * action fires.
 */
package com.miroria.app.archive;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DoClickAction extends AbstractAction {
	final ArchiveFrame archive;

	DoClickAction(ArchiveFrame target) {
		this.archive = target;
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        archive.closeButton.doClick();
    }
}
