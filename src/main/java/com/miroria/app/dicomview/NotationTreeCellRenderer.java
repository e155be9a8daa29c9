/*
 * Renders notation tree rows with DCMImage.mode at 0. Each row shows its converted text as both
 * label and tooltip. The root gets the open icon, and any other node gets the note icon when it is
 * in the tree's matchedNodes set and the tag icon otherwise. The node comes from the row's path,
 * not from the value argument, and a selected row gets a 2-pixel blue border.
 */
package com.miroria.app.dicomview;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

class NotationTreeCellRenderer extends DefaultTreeCellRenderer {
   final NotationTree outer;

   NotationTreeCellRenderer(NotationTree tree) {
      this.outer = tree;
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      int mode = DCMImage.mode;
      boolean isRoot = false;
      DefaultMutableTreeNode node = null;
      TreePath path = tree.getPathForRow(row);
      if (mode == 0) {
         if (path != null) {
            node = (DefaultMutableTreeNode)path.getLastPathComponent();
            isRoot = node.isRoot();
         }
      } else {
         node = (DefaultMutableTreeNode)(Object)path;
         isRoot = node.isRoot();
      }

      String text = tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
      this.setText(text);
      this.setToolTipText(text);
      if (mode == 0 && isRoot) {
         this.setIcon(this.getOpenIcon());
      } else {
         boolean tagged = isRoot;
         if (mode == 0) {
            tagged = this.outer.matchedNodes.contains(node);
         }

         if (tagged) {
            this.setIcon(this.outer.noteIcon);
         } else {
            this.setIcon(this.outer.tagIcon);
         }
      }

      if (selected) {
         this.setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
         return this;
      }

      // An empty border of the same 2-pixel width keeps unselected rows the same size as selected
      // ones, so the text does not shift when selection changes.
      this.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      return this;
   }
}
