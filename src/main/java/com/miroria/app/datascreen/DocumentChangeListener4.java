package com.miroria.app.datascreen;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener4 implements DocumentListener {
   final RecordTreeFrame this$0;

   DocumentChangeListener4(RecordTreeFrame this$0) {
      this.this$0 = this$0;
   }

   public void changedUpdate(DocumentEvent de) {
      this.this$0.runSearch();
   }

   public void insertUpdate(DocumentEvent de) {
      this.this$0.runSearch();
   }

   public void removeUpdate(DocumentEvent de) {
      this.this$0.runSearch();
   }
}
