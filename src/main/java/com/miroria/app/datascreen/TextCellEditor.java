/*
 * Cell editor on a text field that starts editing on a single click instead of DefaultCellEditor's
 * usual two, and keeps a reference to its ListEditor.
 */
package com.miroria.app.datascreen;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

class TextCellEditor extends DefaultCellEditor {
   final ListEditor editor;

   public TextCellEditor(ListEditor editor, JTextField t) {
      super(t);
      this.editor = editor;
      this.setClickCountToStart(1);
   }
}
