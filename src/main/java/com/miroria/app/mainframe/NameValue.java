package com.miroria.app.mainframe;

class NameValue {
   String key;
   String value;
   final ListPanel panel;

   public NameValue(ListPanel panel, String key, Object value) {
      this.panel = panel;
      this.key = key;
      this.value = value.toString();
   }
}
