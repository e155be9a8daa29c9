/*
 * JLabel showing the given text in blue and holding a reference to the supplied RiskMassHandler.
 */
package com.miroria.app.datascreen.risk;

import java.awt.Color;

import javax.swing.JLabel;

class BlueLabel
    extends JLabel {

  final RiskMassHandler     handler;


    BlueLabel(
        final RiskMassHandler handler,
        final String s
    ) {
        super(s);
        this.handler = handler;
        setForeground(Color.blue);
    }
}
