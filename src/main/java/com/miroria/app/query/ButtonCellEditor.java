/*
 * Table cell editor that shows a borderless button labelled with the row's 1-based number.
 * Pressing the button runs CountAppendListener, which ends the edit and appends that number to the
 * link's text field. The disabled text field handed to the superclass is never returned as the
 * editor component, and the cell value passes through unchanged.
 */
package com.miroria.app.query;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

class ButtonCellEditor extends DefaultCellEditor {
   protected JButton button;
   protected Object value;
   protected int row;
   final ConditionLink link;

   public ButtonCellEditor(ConditionLink link, JTextField field) {
      super(field);
      this.link = link;
      field.setEnabled(false);
      this.button = new JButton("");
      this.button.setBorder(new EmptyBorder(0, 0, 0, 0));
      this.button.addActionListener(new CountAppendListener(this, link));
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
      this.value = value;
      this.button.setText("" + (row + 1));
      this.button.setSelected(true);
      this.row = row;
      return this.button;
   }

   @Override
   public boolean isCellEditable(EventObject event) {
      return true;
   }

   @Override
   public boolean stopCellEditing() {
      this.button.setSelected(false);
      return super.stopCellEditing();
   }

   /**
    * Re-declared here so CountAppendListener, in the same package, can call this protected method.
    */
   @Override
   protected void fireEditingStopped() {
      super.fireEditingStopped();
   }

   @Override
   public Object getCellEditorValue() {
      return this.value;
   }
}
