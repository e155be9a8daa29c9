/*
 * Pairs a key with the string form of a value; a null value fails at toString.
 */
package com.miroria.app.mainframe;

class NameValue {
   String key;
   String value;
   final TipDialog panel;

   public NameValue(TipDialog panel, String key, Object value) {
      this.panel = panel;
      this.key = key;
      this.value = value.toString();
   }
}
