/*
 * Handles the viewport's popup menu commands while DCMImage.mode is 0. One decoded command deletes
 * the selected measurement, or the selected annotation when no measurement is selected. The other
 * command stores the selected measurement. Commands are compared with the static strings array,
 * decoded at class load. A null or unmatched command only clears the viewport's menuOpen flag.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MeasurementActionListener implements ActionListener {
   private static final String[] strings = new String[] {decode(""), decode("")};

   final DCMViewport outer;

   MeasurementActionListener(DCMViewport viewport) {
      this.outer = viewport;
   }

   // Strings are stored XOR-obfuscated with a five-value key.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 120;
               break;
            case 1:
               key = 66;
               break;
            case 2:
               key = 26;
               break;
            case 3:
               key = 64;
               break;
            default:
               key = 28;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      int mode = DCMImage.mode;
      String command = event.getActionCommand();
      if (mode == 0) {
         if (command != null && (mode != 0 || command.equals(strings[1]))) {
            // A selected measurement takes priority, so the annotation is left alone in that case.
            if (mode == 0 && this.outer.selectedMeasurement != null) {
               this.outer.deleteMeasurement(this.outer.selectedMeasurement);
               if (mode == 0) {
                  this.outer.menuOpen = false;
                  return;
               }
            }

            if (mode != 0 || this.outer.selectedAnnotation != null) {
               this.outer.deleteAnnotation(this.outer.selectedAnnotation);
            }

            // Cleared on every delete outcome, including when nothing was selected, so the
            // viewport no longer treats the menu as open.
            this.outer.menuOpen = false;
            return;
         }

         if (command != null && command.equals(strings[0])) {
            this.outer.storeMeasurement(this.outer.selectedMeasurement);
         }

         this.outer.menuOpen = false;
      }
   }
}
