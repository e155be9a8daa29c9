/*
 * Combo box entry that pairs a stored value with a display label; when DCMImage.mode is 0, an
 * empty label makes the entry display its value instead.
 */
package com.miroria.app.dicomview;

class ComboItem {
   String value;
   String label;

   final NotationEditDialog outer;

   ComboItem(NotationEditDialog dialog, String value, String label) {
      this.outer = dialog;
      this.value = value;
      this.label = label;
   }

   @Override
   public String toString() {
      String text = this.label;
      if (DCMImage.mode == 0) {
         return text.length() != 0 ? this.label : this.value;
      } else {
         return text;
      }
   }
}
