/*
 * Toggles an image tag when a notation tree node is clicked, with DCMImage.mode at 0 and the tree
 * not read-only. A click on the root or outside any row does nothing. The node's membership in
 * matchedNodes is flipped, and the matching add or delete goes to the shared data source using the
 * image's SOP instance, the tag id and the tree type. The host tab's checked state is then
 * updated, and the repaint lets the renderer show the new icon.
 */
package com.miroria.app.dicomview;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class NotationTreeMouseListener extends MouseAdapter {
   final NotationTree outer;

   NotationTreeMouseListener(NotationTree tree) {
      this.outer = tree;
   }

   @Override
   public void mouseClicked(MouseEvent event) {
      int mode = DCMImage.mode;
      if (!this.outer.isReadOnly()) {
         Point point = event.getPoint();
         TreePath path = this.outer.tree.getPathForLocation(point.x, point.y);
         if (mode != 0 || path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            boolean isRoot = node.isRoot();
            if (mode == 0 && isRoot) {
               return;
            }

            boolean added = false;
            boolean contained = this.outer.matchedNodes.contains(node);
            if (mode == 0) {
               if (contained) {
                  this.outer.matchedNodes.remove(node);
                  if (mode != 0) {
                     this.outer.matchedNodes.add(node);
                     contained = true;
                     added = true;
                  }
               } else {
                  this.outer.matchedNodes.add(node);
                  contained = true;
                  added = true;
               }
            } else {
               added = contained;
            }

            NotationTree.ImageTagNode tagNode = (NotationTree.ImageTagNode)node.getUserObject();
            if (mode == 0) {
               if (added) {
                  NotationTree.dataSource.addImageTag(this.outer.image.getSopInstance(), tagNode.tagId, this.outer.type);
                  if (mode != 0) {
                     NotationTree.dataSource.deleteImageTag(this.outer.image.getSopInstance(), tagNode.tagId, this.outer.type);
                  }
               } else {
                  NotationTree.dataSource.deleteImageTag(this.outer.image.getSopInstance(), tagNode.tagId, this.outer.type);
               }
            }

            // The tab stays checked while any tag remains matched or the comment area has text;
            // for example, removing the last tag with an empty comment unchecks it.
            this.outer.host.setTabChecked(this.outer.type, added || !this.outer.matchedNodes.isEmpty() || this.outer.commentArea.getText().length() != 0);
            this.outer.repaint();
         }
      }
   }
}
