/*
 * Document listener that calls the notation tree's saveComments on every insert, removal or
 * attribute change, so each edit of the watched document triggers a save.
 */
package com.miroria.app.dicomview;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class NotationTextListener implements DocumentListener {
   final NotationTree outer;

   NotationTextListener(NotationTree tree) {
      this.outer = tree;
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.outer.saveComments();
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.outer.saveComments();
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.outer.saveComments();
   }
}
