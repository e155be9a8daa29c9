/*
 * Reruns the frame's search on every change to the document it listens to, whether an insert, a
 * removal or an attribute change, so results follow each keystroke.
 */
package com.miroria.app.datascreen;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RecordSearchListener implements DocumentListener {
   final RecordTreeFrame frame;

   RecordSearchListener(RecordTreeFrame frame) {
      this.frame = frame;
   }

   public void changedUpdate(DocumentEvent de) {
      this.frame.runSearch();
   }

   public void insertUpdate(DocumentEvent de) {
      this.frame.runSearch();
   }

   public void removeUpdate(DocumentEvent de) {
      this.frame.runSearch();
   }
}
