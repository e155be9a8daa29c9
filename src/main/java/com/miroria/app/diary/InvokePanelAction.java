/*
 * Named Swing action that asks the free slot dialog to search for a free interval each time it is
 * performed.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class InvokePanelAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	final FreeSlotDialog freeSlotDialog;

	InvokePanelAction(FreeSlotDialog freeSlotDialog, String name) {
		super(name);
		this.freeSlotDialog = freeSlotDialog;
	}
	
	public void actionPerformed(ActionEvent e) {
		freeSlotDialog.searchFreeInterval();
	}
}
