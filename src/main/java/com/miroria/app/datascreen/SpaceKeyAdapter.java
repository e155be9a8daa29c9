package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SpaceKeyAdapter extends KeyAdapter {
   final ScreenCheckBox this$0;

   SpaceKeyAdapter(ScreenCheckBox this$0) {
      this.this$0 = this$0;
   }

   public void keyPressed(KeyEvent e) {
      if (e.getKeyCode() == 32) {
         this.this$0.dirty = false;
      }

   }
}
