/*
 * Re-evaluates the remove button on every selection change, reading the tree's current selection
 * path rather than the event. The button is enabled only when a non-root node is selected and the
 * tree is not read-only.
 */
package com.miroria.app.dicomview;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Lets the remove button act only on a selected tag below the root. */
class NotationTreeSelectionListener implements TreeSelectionListener
{
	final NotationTree outer;

	NotationTreeSelectionListener(NotationTree tree)
	{
		this.outer = tree;
	}

	public void valueChanged(TreeSelectionEvent event)
	{
		TreePath path = this.outer.tree.getSelectionPath();
		// A null path means the selection was cleared, which disables the button.
		boolean tag = path != null && !((DefaultMutableTreeNode) path.getLastPathComponent()).isRoot();
		this.outer.cancelButton.setEnabled(tag && !this.outer.isReadOnly());
	}
}
