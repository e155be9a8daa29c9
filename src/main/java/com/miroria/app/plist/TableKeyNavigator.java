/*
 * Uses the current KeyboardFocusManager to move focus relative to the table, and consumes each key
 * it handles so the table does not also act on it.
 */
package com.miroria.app.plist;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Moves the focus out of the table with Tab, or with the arrow keys at the
 * first and last row.
 * 
 */
class TableKeyNavigator extends KeyAdapter {
	final PatientTable table;

	 TableKeyNavigator(PatientTable t) {
		table = t;
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_TAB) {
			if (!e.isShiftDown()) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(
						table);
			} else {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(
						table);
			}
			// Consuming the event and returning keeps the table's own Tab handling from running
			// after focus has moved.
			e.consume();
			return;
		}

		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			// Down on the last row leaves the table; for example, with 5 rows and row 4 selected.
			// In an empty table with no selection both sides are -1, so Down also leaves.
			if (table.getSelectedRow() == table.getRowCount() - 1) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(
						table);
				e.consume();
			}
		} else if (e.getKeyCode() == KeyEvent.VK_UP) {
			// Up leaves the table only from row 0; with no selection the row is -1, so the table
			// handles the key itself.
			if (table.getSelectedRow() == 0) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(
						table);
				e.consume();
			}
		}
	}
}
