/*
 * Window listener for an image browser dialog. Closing the window sends the browser a synthetic
 * action event. Once the dialog is closed, its bounds are stored as four machine properties and
 * saved. The property keys and the action command come from the static strings array, decoded at
 * class load. Swing fires windowClosing before windowClosed, so the browser handles the close
 * request before the geometry is stored.
 */
package com.miroria.app.dicomview;

import com.miroria.api.setup.AProperties;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

class BrowserWindowListener extends WindowAdapter {
   private static final String[] strings = new String[]{
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
   };

   final ImageBrowser outer;

   BrowserWindowListener(ImageBrowser browser) {
      this.outer = browser;
   }

   // Strings are stored XOR-obfuscated with a five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 28;
               break;
            case 1:
               key = 89;
               break;
            case 2:
               key = 10;
               break;
            case 3:
               key = 122;
               break;
            default:
               key = 2;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   @Override
   public void windowClosing(WindowEvent event) {
      // Routes the close request through the browser's actionPerformed, with this listener as the
      // event source and 0 as the event id.
      this.outer.actionPerformed(new ActionEvent(this, 0, strings[4]));
   }

   @Override
   public void windowClosed(WindowEvent event) {
      // The window source must be a JDialog, or this cast throws ClassCastException.
      JDialog dialog = (JDialog)event.getSource();
      Rectangle bounds = dialog.getBounds();
      AProperties.setMachineProperty(strings[2], bounds.x);
      AProperties.setMachineProperty(strings[0], bounds.y);
      AProperties.setMachineProperty(strings[1], bounds.width);
      AProperties.setMachineProperty(strings[3], bounds.height);
      AProperties.save();
   }
}
