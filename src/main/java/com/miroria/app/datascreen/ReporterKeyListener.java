/*
 * Keyboard handling for the reporter tree: Enter or Space opens the selected entry by its
 * description, and Control+Shift key chords trigger saving or importing.
 */
package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class ReporterKeyListener extends KeyAdapter {

final Reporter reporter;

ReporterKeyListener(Reporter driver) {
	super();
	
	reporter = driver;
}

@Override
public void keyPressed(KeyEvent e) {
	if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) { // enter or space
		TreePath p = reporter.tree.getSelectionPath();
		if (p == null) return;
		ReporterEntry entry = (ReporterEntry)((DefaultMutableTreeNode)p.getLastPathComponent()).getUserObject();
		if (entry == null) return;
		// Entries with an empty description are skipped, so only entries that name something are
		// opened.
		if (entry.description.length() > 0) {
		 reporter.openEntry(entry.description);
		}
	}
}

@Override
public void keyTyped(KeyEvent e) {
	if (e.isControlDown() && e.isShiftDown()) {
	 final int ch = e.getKeyChar();
	 // Key chars are compared as raw codes while Control and Shift are both held; code 19 saves,
	 // code 12 imports, and any other code is ignored.
	 if (ch == 19) {
		reporter.save();
	 } else if (ch == 12) {
		reporter.doImport();
	 }
	}
}

}
