package com.miroria.app.query;

import com.miroria.api.data.Dictionary;
import com.miroria.api.setup.AProperties;

import java.util.ArrayList;

import javax.swing.JTable;

class QueryTable extends JTable {
   final QBuilderScreen owner;
   String tableName;
   String clause;
   boolean negated;
   private static final String[] strings;

   // spec: a flag character, the table name and a comma separated column list, split by ':'
   QueryTable(QBuilderScreen screen, String spec) {
      this.owner = screen;
      int flag = QueryFrame.controlFlag;
      int colon = spec.indexOf(58);
      if (colon <= 0) {
         return;
      }
      char first = spec.charAt(0);
      if (flag == 0) {
         first = first == '1' ? '\u0001' : '\0';
      }

      this.negated = (first & 1) != 0;
      String rest = spec.substring(colon + 1);
      int nextColon = rest.indexOf(58);
      int depth = nextColon;
      if (flag == 0) {
         if (depth <= 0) {
            return;
         }
         this.tableName = rest.substring(0, nextColon);
         rest = rest.substring(nextColon + 1);
         depth = 0;
      }

      int start = 0;
      int pos = 0;
      ArrayList<String> columns = new ArrayList<>();
      String source;
      int from;
      // split the column list at top-level commas, keeping only columns the dictionary knows
      while (true) {
         pos++;
         if (pos < rest.length()) {
            source = rest;
            from = pos;
            if (flag != 0) {
               break;
            }
            char ch = source.charAt(from);
            int left = ch;
            int right = 40;
            scan: {
               if (flag == 0) {
                  if (left == right) {
                     depth++;
                     if (flag == 0) {
                        break scan;
                     }
                  }
                  left = ch;
                  right = 41;
               }
               split: {
                  if (flag == 0) {
                     if (left == right) {
                        depth--;
                        if (flag == 0) {
                           break scan;
                        }
                     }
                     left = ch;
                     if (flag != 0) {
                        break split;
                     }
                     right = 44;
                  }
                  if (left != right) {
                     break scan;
                  }
                  left = depth;
               }
               if (left == 0) {
                  String part = rest.substring(start, pos);
                  int next = Dictionary.getType(part).equals("") ? 1 : 0;
                  if (flag == 0) {
                     if (next == 0) {
                        columns.add(part);
                     }
                     next = pos + 1;
                  }
                  start = next;
               }
            }
            if (flag == 0) {
               continue;
            }
         }
         source = rest;
         from = start;
         break;
      }

      String last = source.substring(from);
      boolean untyped = Dictionary.getType(last).equals("");
      if (flag == 0 && !untyped) {
         columns.add(last);
      }

      StringBuilder builder = new StringBuilder();
      for (String column : columns) {
         if (flag != 0) {
            return;
         }
         int length = builder.length();
         if (flag == 0) {
            separator: {
               if (length > 0) {
                  int dbType = AProperties.DBType();
                  int expected = 2;
                  alternative: {
                     if (flag == 0) {
                        if (dbType == expected) {
                           break alternative;
                        }
                        dbType = AProperties.DBType();
                        expected = 8;
                     }
                     if (dbType != expected) {
                        builder.append(strings[0]);
                        break separator;
                     }
                  }
                  builder.append(strings[1]);
                  if (flag != 0) {
                     builder.append(strings[0]);
                  }
               }
            }
            length = AProperties.DBType();
         }

         if (length != 7) {
            builder.append(column);
            if (flag != 0) {
               builder.append(strings[3]);
               builder.append(column);
               builder.append(strings[2]);
            }
         } else {
            builder.append(strings[3]);
            builder.append(column);
            builder.append(strings[2]);
         }
         if (flag != 0) {
            break;
         }
      }
      this.clause = builder.toString();
   }

   String buildCondition(String value) {
      StringBuilder builder = new StringBuilder(strings[5]);
      builder.append(this.clause);
      builder.append(strings[6]);
      builder.append(this.tableName);
      builder.append(strings[4]);
      builder.append(value);
      builder.append("");
      return builder.toString();
   }

   // decodes the string table
   static {
      String[] table = new String[7];
      String[] target = table;
      int slot = 0;
      String encoded = "";
      int step = -1;
      decode:
      while (true) {
         int current = step;
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos = 0;
         int end = length;
         char[] buffer = chars;
         int ready;
         if (length == 1) {
            ready = 0;
         } else {
            ready = 1;
         }

         while (true) {
            if (ready == 0) {
               char[] work = buffer;
               int at = pos;
               while (true) {
                  char ch = work[at];
                  int key;
                  switch (pos % 5) {
                  case 0:
                     key = 73;
                     break;
                  case 1:
                     key = 123;
                     break;
                  case 2:
                     key = 17;
                     break;
                  case 3:
                     key = 87;
                     break;
                  default:
                     key = 103;
                     break;
                  }

                  work[at] = (char) (ch ^ key);
                  pos++;
                  if (end != 0) {
                     break;
                  }

                  work = buffer;
                  at = end;
               }
               ready = 1;
               continue;
            }

            if (end <= pos) {
               String decoded = new String(buffer).intern();
               switch (current) {
               case 0:
                  target[slot] = decoded;
                  target = table;
                  slot = 2;
                  encoded = "";
                  step = 1;
                  continue decode;
               case 1:
                  target[slot] = decoded;
                  target = table;
                  slot = 3;
                  encoded = "";
                  step = 2;
                  continue decode;
               case 2:
                  target[slot] = decoded;
                  target = table;
                  slot = 4;
                  encoded = "";
                  step = 3;
                  continue decode;
               case 3:
                  target[slot] = decoded;
                  target = table;
                  slot = 5;
                  encoded = "";
                  step = 4;
                  continue decode;
               case 4:
                  target[slot] = decoded;
                  target = table;
                  slot = 6;
                  encoded = "";
                  step = 5;
                  continue decode;
               case 5:
                  target[slot] = decoded;
                  strings = table;
                  break decode;
               default:
                  target[slot] = decoded;
                  target = table;
                  slot = 1;
                  encoded = "";
                  step = 0;
                  continue decode;
               }
            }
            ready = 0;
         }
      }
   }
}
