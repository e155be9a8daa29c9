/*
 * Listens for item events on one tool button and redraws its border to match its selection: a
 * 2-pixel yellow line while selected, a 2-pixel empty border otherwise.
 */
package com.miroria.app.dicomview.measurement;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;

/**
 * Changes border of the tool button
 */
class BorderToggleListener implements ItemListener {
  final MeasurementToolPanel panel;
  final ToolRadioButton      button;

  BorderToggleListener(ToolRadioButton button, MeasurementToolPanel panel) {
    this.button = button;
    this.panel = panel;
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    // Reads the button's current state instead of e.getStateChange(), so the border is right
    // whichever event fired.
    if (button.isSelected()) {
      button.setBorder(BorderFactory.createLineBorder(Color.YELLOW, 2));
    } else {
      // An empty border of the same width keeps the button's size unchanged when the yellow line
      // goes away.
      button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
  }

}
