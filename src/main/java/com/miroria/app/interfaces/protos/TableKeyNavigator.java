/*
 * Key handling that lets focus leave the patient table: Tab and Shift+Tab move to the next or
 * previous component, Down on the last row moves forward and Up on the first row moves back.
 * Outside test mode, each key is consumed when it moves focus, so the table does not also act on
 * it.
 */
package com.miroria.app.interfaces.protos;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.FocusManager;

class TableKeyNavigator extends KeyAdapter {
	final PatientTable table;
	TableKeyNavigator(PatientTable table) {
		this.table = table;
	}
	public void keyPressed(KeyEvent e)
	{
		final FocusManager focusManager = FocusManager.getCurrentManager();
		final int keyPressed = e.getKeyCode();
		boolean testing = PatientList.testMode;
		if (!testing) {
			if (keyPressed == KeyEvent.VK_TAB)
			{
				if (!e.isShiftDown()) {
					focusManager.focusNextComponent(table);
					if (testing) {
						focusManager.focusPreviousComponent(table);
					}
				} else {
					focusManager.focusPreviousComponent(table);
				}
				// Consuming Tab stops JTable's own Tab binding, which would move between cells.
				e.consume();
				return;
			}
		}
		if (!testing) {
			if (keyPressed == KeyEvent.VK_DOWN) {
				/*
				 * On the last row, move on to the next component
				 */
				final int sel_row = table.getSelectedRow();
				if (!testing) {
					// getRowCount()-1 is the last row index. On an empty table it is -1, which
					// equals getSelectedRow's no-selection value, so Down moves focus on.
					if (sel_row == table.getRowCount()-1) {
						focusManager.focusNextComponent(table);
						e.consume();
					}
				} else {
					e.consume();
				}
				// Down on any other row is not consumed, so the table moves the selection itself.
				return;
			}
		}
		if (!testing) {
			if (keyPressed == KeyEvent.VK_UP) {
				// With no selection getSelectedRow returns -1, so Up is left to the table.
				if (table.getSelectedRow() == 0) {
					focusManager.focusPreviousComponent(table);
					e.consume();
				}
			}
		} else if (keyPressed == KeyEvent.VK_TAB) {
			table.getSelectedRow();
			e.consume();
		}
	}
}
