/*
 * Moves the reporter's split pane divider whenever a tree node expands, so the divider sits 4
 * pixels past the tree's preferred width. Collapsing leaves it unchanged.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.Lang;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

class ReporterTreeExpansionListener implements TreeExpansionListener
{
	final Reporter reporter;

	ReporterTreeExpansionListener(Reporter reporter)
	{
		this.reporter = reporter;
	}

	public void treeExpanded(TreeExpansionEvent e)
	{
		if (!Lang.isRTL())
			reporter.splitPane.setDividerLocation(reporter.tree.getPreferredSize().width + 4);
		else
			reporter.splitPane.setDividerLocation(reporter.getWidth() - reporter.tree.getPreferredSize().width - 4);
	}

	public void treeCollapsed(TreeExpansionEvent e)
	{
	}
}
