/*
 * Builds database-specific SQL text: the timestamp type name is looked up in DBClass by the type's
 * numeric code, and dateLiteral turns a java.sql.Date into a dialect-specific literal after
 * checking it against DBClass's date pattern. Both methods are static and the class holds no
 * instance state. The literal pieces and the error message text come from the private strings
 * table, which the static initializer fills once when the class loads, before any method can read
 * it.
 */
package com.miroria.api.utils.db;

import com.miroria.api.framework.DBType;
import com.miroria.api.utils.ErrorReport;

import java.sql.Date;

public class DBTool
{

  public DBTool() {
  }

  /**
   * Get the timestamp type name of the given database type.
   */
  public static String getTimestampType(DBType dbtype) {
    // Only the numeric type code is passed on, so the mapping from code to name lives entirely in
    // DBClass.
    return DBClass .getTimestampType(dbtype.getTypeCode());
  }

  public static String dateLiteral(DBType dbtype, Date date) {
    try {
      String sDate = null;
      // A null date becomes an empty string, so the pattern check below decides whether it is
      // accepted instead of a NullPointerException on toString.
      if(date == null) sDate = ""; else sDate = date.toString();

      java.util.regex.Matcher matcher = DBClass .getDatePattern().matcher(sDate);
      // find() needs a match anywhere in the text, not a match of the whole string.
      if (!matcher.find())
        throw new IllegalArgumentException(sDate + strings[4]);

      if(dbtype == DBType.ORACLE) return strings[5] + sDate + strings[3];
      // java.sql.Date.toString gives yyyy-mm-dd, so characters 0 to 3, 5 to 6 and 8 onward are
      // joined and the two dashes at positions 4 and 7 are dropped, leaving eight digits.
      if(dbtype == DBType.MSSQL7) return "" + sDate.substring(0, 4) + sDate.substring(5, 7) + sDate.substring(8) + "";
      if(dbtype == DBType.JTDS) return strings[2] + sDate.substring(0, 4) + sDate.substring(5, 7) + sDate.substring(8) + strings[7];
      if(dbtype == DBType.DERBY) return strings[1] + sDate + strings[6];
      // Any other type, including a null dbtype, gets the date text unchanged, because every
      // comparison above is false.
      return "" + sDate + "";
    }
    catch (Exception ex) {
      // Every failure, including the IllegalArgumentException for a non-matching date, is handed
      // to ErrorReport and not rethrown, so the caller receives the fallback value below instead
      // of an exception.
      ErrorReport .process(ex);
    }
    return strings[0];
  }

  /**
   * Lookup table indexed by fixed positions in dateLiteral; it is assigned only at the very end of
   * the static initializer.
   */
  private static final String strings[];

  // decodes the XOR-encoded string table
  static {
    // Eight slots, matching the highest index, 7, read by dateLiteral.
    String[] table = new String[8];
    String[] target = table;
    int index = 0;
    String encoded = "";
    // State -1 marks the first pass; the default branch of the switch handles it and fills slot 0.
    int nextState = -1;
    outer: while (true) {
      int state = nextState;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int limit = length;
      char[] buffer = chars;
      int phase;
      // Each pass converts the current text in buffer and then stores it through the switch on
      // state, so slots are filled strictly in order from 0 to 7.
      if (length == 1) {
        phase = 0;
      } else {
        phase = 1;
      }
      while (true) {
        if (phase == 0) {
          char[] work = buffer;
          int at = pos;
          while (true) {
            char c = work[at];
            int key;
            // The key depends on the character position modulo 5, so it repeats every five
            // characters.
            switch (pos % 5) {
              case 0:
                key = 58;
                break;
              case 1:
                key = 114;
                break;
              case 2:
                key = 74;
                break;
              case 3:
                key = 119;
                break;
              default:
                key = 2;
                break;
            }
            work[at] = (char) (c ^ key);
            pos++;
            if (limit != 0) {
              break;
            }
            work = buffer;
            at = limit;
          }
          phase = 1;
          continue;
        }
        if (limit <= pos) {
          // intern() lets equal results share one String instance.
          String value = new String(buffer).intern();
          switch (state) {
            case 0:
              target[index] = value;
              target = table;
              index = 2;
              encoded = "";
              nextState = 1;
              continue outer;
            case 1:
              target[index] = value;
              target = table;
              index = 3;
              encoded = "";
              nextState = 2;
              continue outer;
            case 2:
              target[index] = value;
              target = table;
              index = 4;
              encoded = "";
              nextState = 3;
              continue outer;
            case 3:
              target[index] = value;
              target = table;
              index = 5;
              encoded = "";
              nextState = 4;
              continue outer;
            case 4:
              target[index] = value;
              target = table;
              index = 6;
              encoded = "";
              nextState = 5;
              continue outer;
            case 5:
              target[index] = value;
              target = table;
              index = 7;
              encoded = "";
              nextState = 6;
              continue outer;
            case 6:
              target[index] = value;
              // The final field receives the table only once slot 7 is written, which also ends
              // the outer loop.
              strings = table;
              break outer;
            default:
              target[index] = value;
              target = table;
              index = 1;
              encoded = "";
              nextState = 0;
              continue outer;
          }
        }
        phase = 0;
      }
    }
  }

}
