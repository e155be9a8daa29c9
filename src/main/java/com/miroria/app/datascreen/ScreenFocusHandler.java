package com.miroria.app.datascreen;

import com.miroria.api.datascreen.DFrame;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.setup.AProperties;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;

/** Focus handler for the text area of an editor panel. */
class ScreenFocusHandler extends FocusAdapter {

  /**
   * Focus gained for the text component.
   */
	// Gaining focus: show the field, highlight it and make its record current
  public void focusGained(FocusEvent e) {
    if (!e.isTemporary()) {
      DScreen screen = outer.screen;
      if (screen == null) return;
      screen.setRectVisible(outer);
      outer.textArea.setBackground(Color.white);
      if (outer.index < 0) return;
      if (outer.screen == null) return;
      DFrame frame = outer.screen.getFrame();
      if (frame == null) return;
      if (outer.screen.getFrame().getRecordTree() == null) return;
      String fieldName = outer.getName();
      int cp = fieldName.indexOf('.');
      if (cp > 0) {
        outer.screen.getFrame().getRecordTree().setCurrentRecord(fieldName.substring(0, cp), outer.index);
      }
    }
  }

  /**
   * Focus lost handler for the component.
   */
  // Losing focus: scroll the text to the top and restore the background
  public void focusLost(FocusEvent e) {
    if (e.isTemporary()) return;
    JTextArea textArea = outer.textArea;
    textArea.setCaretPosition(0);
    if (textArea.isEditable()) {
      outer.textArea.setBackground(DataScreenPanel.editableBackground);
    } else {
      outer.textArea.setBackground(AProperties.getSchemeLight());
    }
  }

  final EditorPanel outer;

  ScreenFocusHandler(EditorPanel p1) {
    super();
    outer = p1;
  }
}
