/*
 * A button that paints a ComboBoxIcon centred over its normal look and activates its panel when
 * clicked; being non-focusable, a click leaves the keyboard focus where it was.
 */
package com.miroria.app.datascreen;

import java.awt.Graphics;

import javax.swing.JButton;

class ListButton extends JButton {
   ComboBoxIcon comboIcon = new ComboBoxIcon();
   final ButtonPanel2 panel;

   ListButton(ButtonPanel2 panel) {
      this.panel = panel;
      this.setFocusable(false);
      this.addActionListener(new ListButtonListener(this, panel));
   }

   public void paint(Graphics g) {
      super.paint(g);
      // On a 20-pixel-wide button with an 8-pixel icon, x is (20 - 8) / 2 = 6.
      int x = (this.getSize().width - this.comboIcon.getIconWidth()) / 2;
      int y = (this.getSize().height - this.comboIcon.getIconHeight()) / 2;
      this.comboIcon.paintIcon(this, g, x, y);
   }
}
