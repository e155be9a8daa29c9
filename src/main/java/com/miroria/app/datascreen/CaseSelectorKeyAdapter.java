/*
 * A key listener for the selector's case table. It lets Tab, Shift-Tab, and arrow presses past the
 * first or last row move keyboard focus out of the table instead of being handled inside it.
 */
package com.miroria.app.datascreen;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class CaseSelectorKeyAdapter extends KeyAdapter {
	final CaseSelector selector;
	
	CaseSelectorKeyAdapter(CaseSelector selector) {
		this.selector = selector;
	}
	
	public void keyPressed(KeyEvent e) {
		// Tab is always consumed here, so the table never sees it, and focus moves to the
		// component after or before the table.
		if (e.getKeyCode() == KeyEvent.VK_TAB) {
			if (e.isShiftDown()) {
				KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				manager.focusPreviousComponent(this.selector.caseTable);
			} else {
				KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				manager.focusNextComponent(this.selector.caseTable);
			}
			
			e.consume();
			return;
		}
	
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			int row = selector.caseTable.getSelectedRow();
			
			// With no selection, getSelectedRow returns -1, so in an empty table (row count 0,
			// last index -1) Down also leaves the table.
			if (row == this.selector.caseTable.getRowCount() - 1) {
				KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				manager.focusNextComponent(this.selector.caseTable);
				e.consume();
				return;
			}
		}
		
		// Other keys, and Up or Down away from the edge rows, are left unconsumed for the table's
		// own handling.
		if (e.getKeyCode() == KeyEvent.VK_UP) {	
			if (selector.caseTable.getSelectedRow() == 0) {
				KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				manager.focusPreviousComponent(this.selector.caseTable);
				e.consume();
				return;
			}
		}	
	}
}
