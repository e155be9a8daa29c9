/*
 * Fills a text area with dumps of the images selected in a list, with DCMImage.mode at 0. The area
 * is cleared, and every image of the browser's image model at modelIndex is checked against the
 * selection model. Each selected image is appended with a header made of strings[0], a running
 * number and strings[1], followed by its dump and strings[1]. After the loop the given button is
 * disabled, and the caret returns to the top so the text is shown from its start.
 */
package com.miroria.app.dicomview;

import com.miroria.api.controls.AButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

class SelectedImageDumpListener implements ActionListener {
   private static final String[] strings = new String[]{decode(""), decode("")};
   final JTextArea msg;
   final int modelIndex;
   final ListSelectionModel listModel;
   final AButton allButton;

   final ImageBrowser outer;

   SelectedImageDumpListener(ImageBrowser browser, JTextArea area, int modelIndex, ListSelectionModel model, AButton button) {
      this.outer = browser;
      this.msg = area;
      this.modelIndex = modelIndex;
      this.listModel = model;
      this.allButton = button;
   }

   // Strings are stored XOR-obfuscated with a five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 25;
               break;
            case 1:
               key = 58;
               break;
            case 2:
               key = 93;
               break;
            case 3:
               key = 55;
               break;
            default:
               key = 23;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      int mode = DCMImage.mode;
      this.msg.setText("");
      // Counts dumped images, not list positions: with indexes 1 and 4 selected, they are headed 1
      // and 2.
      int number = 1;
      int index = 0;

      SelectedImageDumpListener listener;
      while (true) {
         if (index < this.outer.imageModels[this.modelIndex].getImageCount()) {
            listener = this;
            if (mode != 0) {
               break;
            }

            if (mode != 0 || this.listModel.isSelectedIndex(index)) {
               DCMImage image = this.outer.imageModels[this.modelIndex].getImage(index);
               this.msg.append(strings[0] + number + strings[1]);
               this.msg.append(image.dump());
               this.msg.append(strings[1]);
               number++;
            }

            index++;
            if (mode == 0) {
               continue;
            }
         }

         // Reached once every index has been checked.
         this.allButton.setEnabled(false);
         listener = this;
         break;
      }

      listener.msg.setCaretPosition(0);
   }
}
