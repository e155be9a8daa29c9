/*
 * Renders query tree rows using the tree's own text as both label and tooltip, an icon chosen from
 * the node's state, and a border that marks selection.
 */
package com.miroria.app.query;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

class TreeNodeCellRenderer extends DefaultTreeCellRenderer {

  final QueryTreePanel treePanel;

  TreeNodeCellRenderer(QueryTreePanel panel) {
    treePanel = panel;
  }

  public Component getTreeCellRendererComponent(JTree jtree, Object value, boolean selected, boolean expanded,
      boolean leaf, int row, boolean hasFocus) {
    final int finalZero = QueryFrame.flag;
    // The node is taken from the row's path, and when the row has no path, isRoot stays false and
    // the node stays null.
    TreePath treepath = jtree.getPathForRow(row);
    DefaultMutableTreeNode defaultmutabletreenode = null;
    boolean isRoot = false;

    if (finalZero != 0 || treepath != null) {
      defaultmutabletreenode = (DefaultMutableTreeNode) treepath.getLastPathComponent();
      isRoot = defaultmutabletreenode.isRoot();
    }
    String s = jtree.convertValueToText(value, selected, expanded, leaf, row,
        hasFocus);

    this.setText(s);
    this.setToolTipText(s);
    // The root shows the default open icon, nodes listed in treePanel.expandedNodes show
    // closedIcon, and all other nodes show openIcon.
    if (finalZero != 0 || isRoot) {
      this.setIcon(this.getOpenIcon());
    } else if (finalZero != 0 || treePanel.expandedNodes.contains(defaultmutabletreenode)) {
      this.setIcon(treePanel.closedIcon);
    } else {
      this.setIcon(treePanel.openIcon);
    }

    // Selected rows get a 2 px blue line border, and other rows get an empty 2 px border so the
    // text does not shift when selection changes.
    if (finalZero != 0 || selected) {
      this.setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
    } else {
      this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
    return this;
  }
}
