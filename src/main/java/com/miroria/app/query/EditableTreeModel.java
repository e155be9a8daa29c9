/*
 * Tree model whose in-place edits rename a node: valueForPathChanged writes the edited text into
 * the node's QueryNode name, keeps that same QueryNode as the user object, and fires nodeChanged
 * so the tree redraws the node.
 */
package com.miroria.app.query;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class EditableTreeModel extends DefaultTreeModel {

  final QueryTreePanel treePanel;

  EditableTreeModel(QueryTreePanel panel, TreeNode treenode) {
    super(treenode);
    treePanel = panel;
  }

  /**
   * The edited node's user object must be a QueryNode, or the cast throws ClassCastException.
   */
  public void valueForPathChanged(TreePath treepath, Object object) {
    DefaultMutableTreeNode defaultmutabletreenode = (DefaultMutableTreeNode) treepath.getLastPathComponent();
    QueryNode qn = (QueryNode) defaultmutabletreenode.getUserObject();

    qn.name = object.toString();
    defaultmutabletreenode.setUserObject(qn);
    nodeChanged(defaultmutabletreenode);
  }
}
