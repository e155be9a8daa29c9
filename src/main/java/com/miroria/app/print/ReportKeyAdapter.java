/*
 * Handles keys in the report selector's file table. Tab and Shift+Tab move focus to the next or
 * previous component instead of between cells. Down on the last row and Up on the first row also
 * leave the table. Escape clicks the cancel button.
 */
package com.miroria.app.print;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ReportKeyAdapter extends KeyAdapter {

    final ReportSelector reportSelector;

    ReportKeyAdapter(final ReportSelector recipientDialog) {
        reportSelector = recipientDialog;
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        boolean lStatus = Printer.skipChecks;

        if (!lStatus) {
            if (evt.getKeyCode() == KeyEvent.VK_TAB) {
                /*
                 * Move the focus out of the table
                 */
                if (!evt.isShiftDown()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(
                            reportSelector.fileTable);
                    if (lStatus) {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(
                                reportSelector.fileTable);
                    }
                } else {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(
                            reportSelector.fileTable);
                }
                // Consumed so the table's own Tab handling does not also move the cell selection.
                evt.consume();
                return;
            }
            if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
                // getSelectedRow is -1 with no selection; in an empty table getRowCount() - 1 is
                // also -1, so Down moves focus out there too.
                if (reportSelector.fileTable.getSelectedRow() == (reportSelector.fileTable.getRowCount() - 1)) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(
                            reportSelector.fileTable);
                    evt.consume();
                }

                if (lStatus) {
                    evt.consume();
                }
                // On any other row the event is left unconsumed, so the table moves the selection
                // down.
                return;
            }
            if (evt.getKeyCode() == KeyEvent.VK_UP) {
                if (reportSelector.fileTable.getSelectedRow() == 0) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(
                            reportSelector.fileTable);
                    evt.consume();
                } else {
                    // Rows other than the first return here, leaving Up to the table.
                    return;
                }
            }
            if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                reportSelector.cancelButton.doClick();
            }
        }
    }
}
