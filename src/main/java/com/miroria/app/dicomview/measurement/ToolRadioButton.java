/*
 * Creates an icon radio button with a hand cursor whose border marks selection: a 2-pixel yellow
 * line when selected, a 2-pixel empty border otherwise.
 */
package com.miroria.app.dicomview.measurement;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * Button of control panel
 */
class ToolRadioButton extends JRadioButton {

  final MeasurementToolPanel panel;
  ToolRadioButton(MeasurementToolPanel panel, Icon icon, boolean selected) {
    super(icon,selected);
    this.panel = panel;
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    setBorderPainted(true);
    // The starting border is set here because the listener is added only at the end, after the
    // initial state is already in place; later changes go through BorderToggleListener.
    if (selected) {
      setBorder(BorderFactory.createLineBorder(Color.YELLOW, 2));
    } else {
      setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
    addItemListener(new BorderToggleListener(this,panel));
  }
}
