package com.miroria.app.datascreen;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

class TextCellEditor extends DefaultCellEditor {
   final ListEditor this$0;

   public TextCellEditor(ListEditor this$0, JTextField t) {
      super(t);
      this.this$0 = this$0;
      this.setClickCountToStart(1);
   }
}
