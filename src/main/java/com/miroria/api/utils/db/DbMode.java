/*
 * Describes a database mode by a number and a display text, and finds the configuration for a
 * mode. getMode(int) maps the number to a configuration name segment, builds a property key prefix
 * from it, and returns null unless a non-empty URL property exists under that prefix. The
 * description becomes the user property if one is set, and otherwise a text from the Resource
 * bundle keyed by the segment or by a default key. Key parts and segment names come from the
 * private strings table filled when the class loads.
 */
package com.miroria.api.utils.db;

import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.resource.Resource;
import com.miroria.api.utils.AResource;

import java.util.ResourceBundle;

public class DbMode
{

  public DbMode(String description, int mode) {
    this.description = description;
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  /**
   * Only modes 1 and 2 have a segment; every other mode gets an empty string, which makes getMode
   * use the unqualified key prefix.
   */
  public String getModeConfigName() {
    if (mode == 1) return strings[1];
    if (mode == 2) return strings[0];
    return "";
  }

  public String toString() {
    return description;
  }

  public static DbMode getMode(int mode) {
    // A temporary instance lets getMode reuse getModeConfigName; its empty description is replaced
    // before it is returned.
    DbMode dbm = new DbMode("", mode);
    String s = dbm.getModeConfigName();
    String sDatabaseKey = strings[4];
    if (s.length() > 0)
      sDatabaseKey = sDatabaseKey + s + '.';
    String url = AProperties.get(sDatabaseKey + strings[2]);
    // A missing or empty URL means the mode is not configured, which is reported as null, not as
    // an exception.
    if (url == null)
      return null;
    if (url.length() <= 0)
      return null;
    String user = AProperties .get(sDatabaseKey + strings[3]);
    if (user == null) {
      // The cast requires the bundle loaded for Resource's class name to be an AResource; any
      // other bundle type throws ClassCastException.
      AResource rb = (AResource) ResourceBundle.getBundle(Resource.class.getName());

      if (s.length() > 0)
        user = rb.getString(s);
      else
        user = rb.getString(strings[5]);
    }
    // toString returns this value, so it is what callers show for the mode.
    dbm.description = user;
    return dbm;
  }

  private int mode;
  private String description;

  /**
   * Six entries: key parts, segment names and the default bundle key.
   */
  private static final String strings[];

  // decodes the XOR-encoded string table
  static {
    String[] table = new String[6];
    String[] target = table;
    int index = 0;
    String encoded = "";
    // Passes fill slots 0 through 5 in order, and state 4 publishes the table after writing slot
    // 5.
    int nextState = -1;
    outer: while (true) {
      int state = nextState;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int limit = length;
      char[] buffer = chars;
      int phase;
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
            switch (pos % 5) {
              case 0:
                key = 97;
                break;
              case 1:
                key = 94;
                break;
              case 2:
                key = 112;
                break;
              case 3:
                key = 78;
                break;
              default:
                key = 76;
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
