/*
 * Toggles the check box under a mouse press in the enclosing list, then repaints the list so the
 * new state shows.
 */
package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;

class DListMouseListener extends MouseAdapter {

  public void mousePressed(MouseEvent e) {
    int index = outer.locationToIndex(e.getPoint());
    // An index of -1 means no cell was found, so the press is ignored.
    if (index != -1) {
      // The cast requires every model element to be a JCheckBox.
      JCheckBox cb = (JCheckBox) outer.getModel().getElementAt(index);
      cb.setSelected(!cb.isSelected());  // toggle selection
      outer.repaint();  // repaint the list
    }
  }

  /** Enclosing list. */
  final ListEditor.DList outer;
  final ListEditor editor;

  DListMouseListener(ListEditor.DList p1, ListEditor co) {
    super();
    outer = p1;
    editor = co;
  }
}
