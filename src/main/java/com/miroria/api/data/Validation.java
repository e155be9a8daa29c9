/*
 * Loads field validation rules from the database into one static list, then checks fields of a
 * RecordTree against them. load must run before isRequired and validate can see any rule, and each
 * further call appends the rows again as duplicates. validate handles a field with no rule by
 * checking that it is present in the tree, across the records of its group when the name has two
 * parts. For a field with rules, it applies the required check and then each matching rule's
 * expression, evaluated by the tree's calculator. The result is null on a pass, the shared
 * required result, or a new ValidationResult.
 */
package com.miroria.api.data;

import com.miroria.api.datascreen.DSDataItem;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class Validation {

   /**
    * Shared by all callers and never cleared; only load adds to it.
    */
   private static ArrayList<Descriptor> rules;
   private static final String[] texts;


   public static boolean load() {
      int flag = RecordTree.controlFlag;

      try {
         Statement statement = AGlobal.getConnection().createStatement();
         // Expected columns are prefix, suffix, active, locked, label expression, size and index,
         // in that order.
         ResultSet resultSet = statement.executeQuery(texts[1]);

         while(resultSet.next()) {
            String prefix = resultSet.getString(1);
            String suffix = resultSet.getString(2);
            if(flag != 0) {
               return true;
            }

            // Rows with a null or empty prefix or suffix are skipped without an error.
            if(prefix == null || prefix.length() <= 0 || suffix == null || suffix.length() <= 0) {
               continue;
            }

            Descriptor rule = new Descriptor(prefix + "" + suffix);
            rule.active = resultSet.getBoolean(3);
            rule.locked = resultSet.getBoolean(4);
            rule.label = resultSet.getString(5);
            rule.size = resultSet.getInt(6);
            rule.index = resultSet.getInt(7);
            rules.add(rule);
         }

         resultSet.close();
         statement.close();
         return true;
      } catch (Exception e) {
         // Any failure, including a missing connection, shows the exception message in an error
         // dialog on the application frame and returns false. Rules added before the failure
         // remain in the list.
         JOptionPane.showMessageDialog(AGlobal.getFrame(), e.getMessage(), texts[0], JOptionPane.ERROR_MESSAGE);
         return false;
      }
   }

   /**
    * A field is required if the user dictionary marks it so for this context, or if any loaded
    * rule with the same name, compared case-insensitively, is locked.
    */
   public static boolean isRequired(String fieldName, int context) {
      int flag = RecordTree.controlFlag;
      boolean required = DictUserItem.isRequired(fieldName, context);
      if(flag != 0 || required) {
         return required;
      }

      for(Descriptor rule : rules) {
         if(rule.name.equalsIgnoreCase(fieldName) && rule.locked) {
            return true;
         }
      }

      return false;
   }

   public static ValidationResult validate(ArrayList<DSDataItem> items, String fieldName, RecordTree tree, int context, boolean activeOnly) {
      int flag = RecordTree.controlFlag;
      // A null fieldName throws NullPointerException here; with the flag zero, a blank name
      // returns null.
      int length = fieldName.trim().length();
      boolean hasRule;
      if(flag == 0) {
         if(length == 0) {
            return null;
         }

         hasRule = matchesRuleName(fieldName);
      } else {
         hasRule = length != 0;
      }

      if(!hasRule) {
         // A two-part result means the first part names the record group that the field belongs
         // to.
         String[] parts = fieldName.split(texts[2]);
         boolean required = DictUserItem.isRequired(fieldName, context);
         if(flag == 0) {
            if(!required) {
               return null;
            }

            if(activeOnly) {
               return null;
            }

            // The variable is reused to hold the tree's current temp-fire setting, so that the
            // finally block can restore it.
            required = tree.getTempFire();
         }

         boolean previousTempFire = required;
         try {
            tree.setTempFire(true);
            // The first loop requires the field to be set in at least one record of the group; if
            // it is set in none, the required result is returned.
            if(items != null && flag == 0 && parts.length == 2) {
               boolean found = false;
               boolean missing = false;
               int recordCount = tree.getRecordCount(parts[0]);
               for(int record = 0; record < recordCount && !found; record++) {
                  tree.setCurrentRecord(parts[0], record);
                  if(tree.get(fieldName, (String)null) != null) {
                     found = true;
                  }
               }

               if(!found) {
                  return ValidationResult.getRequired();
               }

               // every record that has one of the given items set must also have this field set
               for(int record = 0; record < recordCount && !missing; record++) {
                  boolean anyItemSet = false;
                  tree.setCurrentRecord(parts[0], record);
                  Iterator<DSDataItem> iterator = items.iterator();
                  while(iterator.hasNext() && !anyItemSet) {
                     String title = iterator.next().title;
                     if(title != null && title.length() > 0 && tree.get(title, (String)null) != null) {
                        anyItemSet = true;
                     }
                  }

                  /**
                   * Example: with three records and items A and B, if record 1 has A set but the
                   * field empty, the field counts as missing and the required result is returned.
                   * Both loops leave the group's current record at the last record visited.
                   */
                  if(anyItemSet && tree.get(fieldName, (String)null) == null) {
                     missing = true;
                  }
               }

               return missing ? ValidationResult.getRequired() : null;
            }

            // A group with no current record (-1) is moved to record 0, so the read below targets
            // the first record.
            if(flag == 0 && parts.length == 2 && tree.getCurrentRecord(parts[0]) == -1) {
               tree.setCurrentRecord(parts[0], 0);
            }

            if(tree.get(fieldName, (String)null) == null) {
               return ValidationResult.getRequired();
            }

            return null;
         } catch (Throwable e) {
            // Any Throwable is logged and swallowed; with the flag zero, control then falls
            // through to the checks below.
            MiroriaLogger.log(Level.SEVERE, texts[3], e);
         } finally {
            tree.setTempFire(previousTempFire);
         }

         if(flag != 0) {
            return null;
         }
      }

      if(flag == 0 && tree == null) {
         return null;
      }

      // An empty required field returns the shared required result before any rule expression is
      // evaluated.
      if(tree.get(fieldName, (String)null) == null && isRequired(fieldName, context)) {
         return ValidationResult.getRequired();
      }

      // Rules are tried in load order, and the first matching rule whose expression is false
      // decides the result. When activeOnly is set, inactive rules are skipped, as are rules for
      // other names and rules with an empty label.
      for(Descriptor rule : rules) {
         if(flag != 0) {
            if(activeOnly && rule.label.length() > 0) {
               int messageDna = tree.getCalculator().eval(rule.label).isTrue() ? 1 : 0;
               return rule.index == 0 ? new ValidationResult(messageDna) : new ValidationResult(messageDna, false);
            }

            break;
         }

         if(activeOnly && !rule.active) {
            continue;
         }

         if(!rule.name.equalsIgnoreCase(fieldName)) {
            continue;
         }

         if(rule.label == null || rule.label.length() <= 0) {
            continue;
         }

         // A true expression means the field passes this rule.
         if(tree.getCalculator().eval(rule.label).isTrue()) {
            continue;
         }

         // A positive size becomes the message DNA, and anything else becomes -1. For example,
         // size 42 gives 42 and size 0 gives -1. Index 0 makes the result an error; any other
         // index makes it a warning.
         int messageDna = rule.size > 0 ? rule.size : -1;
         return rule.index == 0 ? new ValidationResult(messageDna) : new ValidationResult(messageDna, false);
      }

      return null;
   }

   /**
    * Returns true at the first rule whose name matches case-insensitively, and false when none
    * matches or no rules are loaded.
    */
   private static boolean matchesRuleName(String fieldName) {
      int flag = RecordTree.controlFlag;
      for(Descriptor rule : rules) {
         boolean matches = rule.name.equalsIgnoreCase(fieldName);
         if(flag != 0 || matches) {
            return matches;
         }
      }

      return false;
   }

   // Strings are stored XOR-encoded.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
         case 0:
            key = 10;
            break;
         case 1:
            key = 2;
            break;
         case 2:
            key = 20;
            break;
         case 3:
            key = 63;
            break;
         default:
            key = 74;
         }
         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars).intern();
   }

   static {
      // By use, entry 0 is the dialog title, 1 is the query, 2 is the split pattern and 3 is the
      // log message.
      texts = new String[] { decode(""), decode(""), decode(""), decode("") };
      rules = new ArrayList<>();
   }

   /**
    * The private constructor stops instantiation, so the class is used only through its static
    * methods.
    */
   private Validation() {}
}
