/*
 * JLabel drawing its text in dark green, RGB 0, 128, 0, and holding a reference to the supplied
 * RiskMassHandler.
 */
package com.miroria.app.datascreen.risk;

import java.awt.Color;

import javax.swing.JLabel;

class GreenLabel
  extends JLabel {

  final RiskMassHandler     handler;


    GreenLabel(
        final RiskMassHandler handler,
        final String s
    ) {
        super(s);
        this.handler = handler;
        setForeground(
  new Color(
    0,
          128,
          0
        )
      );
    }
}
