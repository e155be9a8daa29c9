/*
 * Tree model that handles in-place edits: the edited text replaces the text of the node's
 * ImageTagNode, nodeChanged notifies listeners, and persistTag saves the tag with false; every
 * node edited this way must hold an ImageTagNode.
 */
package com.miroria.app.dicomview;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

class NotationTreeModel extends DefaultTreeModel {
   final NotationTree outer;

   NotationTreeModel(NotationTree tree, TreeNode root) {
      super(root);
      this.outer = tree;
   }

   @Override
   public void valueForPathChanged(TreePath path, Object newValue) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
      NotationTree.ImageTagNode tagNode = (NotationTree.ImageTagNode)node.getUserObject();
      tagNode.text = newValue.toString();
      node.setUserObject(tagNode);
      this.nodeChanged(node);
      this.outer.persistTag(tagNode, false);
   }
}
