/*
 * Text-field cell editor for a NotationTree that decides, for each triggering event, whether
 * editing may start; the answer depends on DCMImage.mode.
 */
package com.miroria.app.dicomview;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

class NotationCellEditor extends DefaultCellEditor
{
  final NotationTree tree;

  NotationCellEditor(NotationTree tree, JTextField textField)
  {
    super(textField);

    this.tree = tree;
  }

  @Override
  public boolean isCellEditable(EventObject event)
  {
    // Mouse events never start editing
    if (DCMImage.mode == 0)
      if (event instanceof MouseEvent)
        return false;

    if (DCMImage.mode == 0)
      if (!this.delegate.isCellEditable(event))
        return false;

    // In mode zero, reaching here means a non-mouse event that the delegate accepted. In any other
    // mode, only mouse events start editing.
    if (DCMImage.mode == 0)
      return true;
    else
      return event instanceof MouseEvent;
  }
}
