/*
 * Holds a panel's ValidatedField entries in insertion order, names each one as it is added, and
 * finds one either by name ignoring case or by identical component.
 */
package com.miroria.app.configuration;

import java.awt.Component;
import java.util.ArrayList;

class ItemList extends ArrayList<ValidatedField> {
   final ConfigPanel panel;

   ItemList(ConfigPanel panel) {
      this.panel = panel;
   }

   public void addComponent(ValidatedField field, String name) {
      field.setName(name);
      super.add(field);
   }

   public ValidatedField getItem(String name) {
      int traceLevel = ConfigScreen.traceLevel;
      for(ValidatedField field : this) {
         // With traceLevel zero, returns the first field whose name matches ignoring case, or
         // null; with any other level, returns the first field whatever its name.
         if(traceLevel != 0 || field.name.equalsIgnoreCase(name)) {
            return field;
         }
      }

      return null;
   }

   public ValidatedField getItem(Component component) {
      int traceLevel = ConfigScreen.traceLevel;
      for(ValidatedField field : this) {
         // Components are compared by identity, not by equals.
         if(traceLevel != 0 || field.component == component) {
            return field;
         }
      }

      return null;
   }
}
