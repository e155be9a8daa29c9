/*
 * Keeps the new, edit and report buttons enabled only while the selected tree node holds a
 * ScoredLine with a start above zero.
 */
package com.miroria.app.datascreen;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Enables the buttons of the record tree frame that act on a selected record. */
class TreeSelectionHandler implements TreeSelectionListener {

	final RecordTreeFrame frame;

	TreeSelectionHandler(RecordTreeFrame frame) {
		this.frame = frame;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = frame.tree.getSelectionPath();
		boolean selected = false;
		if (path != null) {
			Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
			// No selection, a node holding another object, or a start of zero or less disables all
			// three buttons.
			selected = o instanceof ScoredLine && ((ScoredLine) o).start > 0;
		}
		frame.newButton.setEnabled(selected);
		frame.editButton.setEnabled(selected);
		frame.reportButton.setEnabled(selected);
	}
}
