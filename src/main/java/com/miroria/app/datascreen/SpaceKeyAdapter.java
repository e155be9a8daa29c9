/*
 * Clears the check box's dirty flag whenever a space key press is reported; all other keys are
 * ignored.
 */
package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SpaceKeyAdapter extends KeyAdapter {
   final ScreenCheckBox checkBox;

   SpaceKeyAdapter(ScreenCheckBox checkBox) {
      this.checkBox = checkBox;
   }

   public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_SPACE) {
         this.checkBox.dirty = false;
      }

   }
}
