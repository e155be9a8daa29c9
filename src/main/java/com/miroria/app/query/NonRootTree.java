/*
 * Tree that keeps its root fixed. With QueryFrame.controlFlag at 0, every node except the root can
 * be edited. A request to collapse the root's path is ignored, so the root stays expanded, while
 * other paths, or a null one, collapse as usual.
 */
package com.miroria.app.query;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class NonRootTree extends JTree {
   final QueryTreePanel owner;

   NonRootTree(QueryTreePanel panel) {
      this.owner = panel;
   }

   @Override
   public boolean isPathEditable(TreePath path) {
      int flag = QueryFrame.controlFlag;
      Object node = path;
      if (flag == 0) {
         // A null path is answered as editable instead of being dereferenced.
         if (node == null) {
            return true;
         }

         node = path.getLastPathComponent();
      }

      boolean root = ((DefaultMutableTreeNode) node).isRoot();
      if (flag != 0) {
         return root;
      } else {
         return !root;
      }
   }

   @Override
   public void collapsePath(TreePath path) {
      int flag = QueryFrame.controlFlag;
      if (flag == 0) {
         if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (flag != 0) {
               return;
            }

            if (node.isRoot()) {
               return;
            }
         }

         super.collapsePath(path);
      }
   }
}
