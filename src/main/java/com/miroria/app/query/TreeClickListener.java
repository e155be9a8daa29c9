/*
 * On a click in the query tree, the clicked node is added to or removed from the panel's
 * expandedNodes collection, and then the panel repaints.
 */
package com.miroria.app.query;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
* Toggles the clicked node in the expanded set.
*/
class TreeClickListener extends MouseAdapter
{
	final QueryTreePanel panel;

	TreeClickListener(QueryTreePanel panel) {
		super();
		this.panel = panel;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		Point point = e.getPoint();
		TreePath path = panel.tree.getPathForLocation(point.x, point.y);

		Object component = path;
		if (QueryFrame.flowMode == 0) {
			// A click outside every row gives a null path and is ignored in flow mode 0. The root
			// node is never toggled.
			if (path == null) return;
			component = path.getLastPathComponent();
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)component;

		if (QueryFrame.flowMode == 0) {
			if (node.isRoot()) return;
			if (panel.expandedNodes.contains(node))
			{
				panel.expandedNodes.remove(node);
				if (QueryFrame.flowMode != 0) panel.expandedNodes.add(node);
			}
			else {
				panel.expandedNodes.add(node);
			}
		}
		panel.repaint();
	}
}
