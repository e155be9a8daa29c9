/*
 * Action listener that passes the notation tree's current selection path, null when nothing is
 * selected, to deleteTag.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreePath;

class NotationTreeRemoveListener implements ActionListener {
   final NotationTree outer;

   NotationTreeRemoveListener(NotationTree tree) {
      this.outer = tree;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      TreePath selectionPath = this.outer.tree.getSelectionPath();
      this.outer.deleteTag(selectionPath);
   }
}
