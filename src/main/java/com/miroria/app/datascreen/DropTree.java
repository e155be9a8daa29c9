package com.miroria.app.datascreen;

import com.miroria.api.controls.tree.DNDTree;

import javax.swing.tree.DefaultMutableTreeNode;

/** The tree of the record tree frame; a record is dragged to another place among the records of its level. */
class DropTree extends DNDTree {

	private static final long serialVersionUID = 1L;

	final RecordTreeFrame frame;

	DropTree(RecordTreeFrame frame) {
		this.frame = frame;
		setRootVisible(false);
		setShowsRootHandles(true);
	}

	@Override
	public boolean canDrop(DefaultMutableTreeNode source, DefaultMutableTreeNode target) {
		return !frame.parentTable.restricted && source != target && !source.isNodeDescendant(target)
				&& source.getParent() == target.getParent();
	}

	@Override
	public void onDrop(DefaultMutableTreeNode source, DefaultMutableTreeNode target) {
		moveNode(source, target);
	}
}
