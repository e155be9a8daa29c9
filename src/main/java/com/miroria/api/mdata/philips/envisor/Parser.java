/*
 * Reads a text report line by line and writes the numbers it finds into a Measurement, guided by
 * an XML configuration. loadConfigFile must run first. It fills three lookup tables: replacement
 * strings, keyword types and value entries. These come first from the config file and then from a
 * per-user node for the same file name. parseLine then sets currentLine and classifies the line by
 * keyword type. It either records the patient ID, updates the code, label and row context keys, or
 * finds an entry for a value line. applyEntry then picks one number from the line's tab-separated
 * columns for that entry. All element, attribute and mode names come from the static string table
 * built at class load.
 */
package com.miroria.api.mdata.philips.envisor;

import com.miroria.api.data.DataMap;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.MeasurementParser;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parser
    implements MeasurementParser {
  /**
   * Keyword types that parseLine and stripFetusMarker act on: ONE sets the code key, FIVE the
   * label key, TWO the row key, THREE clears the row key, FOUR and NINE mark value lines, SIX is
   * the fetus marker word and EIGHT only sets the fetus.
   */
  public static final Integer TYPE_ONE = new Integer(1);

  public static final Integer TYPE_TWO = new Integer(2);

  public static final Integer TYPE_THREE = new Integer(3);

  public static final Integer TYPE_FOUR = new Integer(4);

  public static final Integer TYPE_FIVE = new Integer(5);

  public static final Integer TYPE_SIX = new Integer(6);

  public static final Integer TYPE_SEVEN = new Integer(7);

  public static final Integer TYPE_EIGHT = new Integer(8);

  public static final Integer TYPE_NINE = new Integer(9);

  /**
   * When set, each new parser toggles AResource.verbose.
   */
  public static boolean enabled = false;

  /**
   * Decoded string table.
   */
  private static final String[] strings;

  static {
    // Each entry is stored in encoded form and turned into its usable text by the loop below; the
    // index of each entry is fixed by the places that read Parser.strings.
    String[] str = new String[] {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    for(int j = 0; j<str.length; j++) {
      char[] c = str[j].toCharArray();

      for(int k = 0; k<c.length; k++) {
        int key;
        // The key cycles through five values by character position, so position 5 uses the same
        // key as position 0; XOR with the same key twice gives back the original character.
        switch(k % 5) {
          case 0:
            key = 99;
            break;
          case 1:
            key = 19;
            break;
          case 2:
            key = 4;
            break;
          case 3:
            key = 16;
            break;
          default:
            key = 14;
        }
        c[k] ^= key;
      }

      // Interning lets every lookup share one instance per distinct text; comparisons elsewhere
      // still use equals.
      str[j] = (new String(c)).intern();
    }

    strings = str;
  }

  /**
   * Target of every setValue and setFetus call; fixed for the parser's lifetime.
   */
  private Measurement measurement;
  /**
   * Filled by readReplacements and queried by applyEntry; built with this parser as its owner.
   */
  private ReplacementMap replacements = new ReplacementMap(this);
  private KeywordMap keywordTypes = new KeywordMap(this);
  /**
   * Keyed by the report key text; filled by readEntry and read in parseLine, with lookups falling
   * back from line key to row, label and code key.
   */
  private DataMap<ConfigEntry> entries = new DataMap<ConfigEntry>();
  private String patientID;
  private boolean verbose = false;
  /**
   * Package-visible; readLabel and readKey read it instead of taking the line as an argument, and
   * readKey shortens it, so it must be set before they run.
   */
  String currentLine;

  /**
   * Context keys carried from line to line: setting codeKey clears the other two and setting
   * labelKey clears rowKey, so each holds the most recent heading under its parent.
   */
  private String codeKey = null;
  private String labelKey = null;
  private String rowKey = null;

  /**
   * Reused by each applyEntry call and cleared at its start, so one parser instance handles one
   * line at a time.
   */
  private ArrayList<Double> values = new ArrayList<Double>();

  /**
   * Creates a new instance of Parser.
   *
   * @param m die Messung, in die die Werte eingetragen werden
   */
  public Parser(final Measurement m) {
    this.measurement = m;

    // enabled is static, so each construction flips the shared flag; creating two parsers in a row
    // restores its earlier value.
    if(enabled) {
      AResource.verbose = !AResource.verbose;
    }
  }

  /**
   * Methode zum Laden der Konfigurationsdatei.
   * @param f Name der Konfigurationsdatei
   * @return false, wenn die Datei nicht gelesen werden konnte
   */
  @Override
  public boolean loadConfigFile(final String f) {
    Node patientNode = null;
    // Returns null when the file cannot be read; that is the only case in which this method
    // returns false.
    Document d = new DocumentReader(Parser.strings[6], false).readDocument(
        new File(AGlobal.getConfigDir(), f)
    );
    if(d != null) {
      Element documentRoot = d.getDocumentElement();
      documentRoot.normalize();
      NodeList allChildren = documentRoot.getChildNodes();

      // Only the three known child names are handled; text nodes and any other elements are
      // skipped.
      for(int i = 0, count = allChildren.getLength(); i<count; i++) {
        Node node = allChildren.item(i);
        String nodeName = node.getNodeName();
        if(nodeName.equals(Parser.strings[5])) {
          readReplacements(node);
        } else if(nodeName.equals(Parser.strings[4])) {
          readKeywords(node);
        } else if(nodeName.equals(Parser.strings[7])) {
          readEntries(node);
        }
      }

      // The user node is handled after the base file with the same dispatch, so its replacements,
      // keywords and entries are added after the base ones; without such a node the base config
      // alone is used.
      patientNode = UserFile.get(f);
      if(patientNode == null) {
        return true;
      }
    } else {
      return false;
    }

    NodeList childNodes = patientNode.getChildNodes();
    for(int i = 0, l = childNodes.getLength(); i<l; i++) {
      Node node = childNodes.item(i);
      String nodeName = node.getNodeName();

      if(nodeName.equals(Parser.strings[5])) {
        readReplacements(node);
      } else if(nodeName.equals(Parser.strings[4])) {
        readKeywords(node);
      } else if(nodeName.equals(Parser.strings[7])) {
        readEntries(node);
      }
    }

    return true;
  }

  /**
   * replacements-nodes auslesen.
   * @param element der Knoten mit den Ersetzungen
   */
  private void readReplacements(final Node element) {
    NodeList list = element.getChildNodes();
    for(int i = 0; i<list.getLength(); i++) {
      Node node = list.item(i);
      String nodeName = node.getNodeName();

      if(nodeName.equals(Parser.strings[22])) {
        // The group element's attribute gives the replacement text; every matching child adds one
        // search string for it, so one replacement can have several search strings.
        AttributeMap attr = new AttributeMap(node.getAttributes());
        String s = attr.getString(Parser.strings[1]);

        NodeList clist = node.getChildNodes();
        for(int ci = 0; ci<clist.getLength(); ci++) {
          Node cnode = clist.item(ci);
          String cname = cnode.getNodeName();
          if(cname.equals(Parser.strings[3])) {
            attr = new AttributeMap(cnode.getAttributes());
            String search = attr.getString(Parser.strings[0]);
            replacements.addReplacement(s, search);
          }
        }
      }
    }
  }

  /**
   * keyword-nodes auslesen.
   * @param element der Knoten mit den Schlüsselwörtern
   */
  private void readKeywords(final Node element) {
    NodeList list = element.getChildNodes();
    for(int i = 0; i<list.getLength(); i++) {
      Node node = list.item(i);
      String nodeName = node.getNodeName();

      if(nodeName.equals(Parser.strings[2])) {
        AttributeMap attr = new AttributeMap(node.getAttributes());
        String s = attr.getString(Parser.strings[1]);

        NodeList clist = node.getChildNodes();
        for(int ci = 0; ci<clist.getLength(); ci++) {
          Node cnode = clist.item(ci);
          String cname = cnode.getNodeName();
          if(cname.equals(Parser.strings[3])) {
            attr = new AttributeMap(cnode.getAttributes());
            String search = attr.getString(Parser.strings[0]);
            // Each matching child registers one word under the group's type, so several spellings
            // can map to the same keyword type.
            keywordTypes.addMapping(s, search);
          }
        }
      }
    }
  }

  /**
   * entries-nodes auslesen.
   * @param element der Knoten mit den Einträgen
   */
  private void readEntries(final Node element) {
    NodeList list = element.getChildNodes();
    for(int i = 0; i<list.getLength(); i++) {
      Node node = list.item(i);
      String nodeName = node.getNodeName();

      if(nodeName.equals(Parser.strings[27])) {
        readEntry(node, entries);
      }
    }
  }

  /**
   * entry-node auslesen.
   * @param element der Eintragsknoten
   * @param map die Tabelle, in die die Einträge kommen
   */
  private void readEntry(final Node element, final DataMap<ConfigEntry> map) {
    AttributeMap attr = new AttributeMap(element.getAttributes());
    // Label, value mode and enabled flag come from the entry element; every key child gets its own
    // ConfigEntry with these same three values, so one entry can be reached under several keys.
    String label = attr.getString(Parser.strings[10]);
    String value = attr.getString(Parser.strings[9]);
    boolean currentEnabled = attr.getBoolean(Parser.strings[8]);

    NodeList list = element.getChildNodes();
    for(int i = 0; i<list.getLength(); i++) {
      Node node = list.item(i);
      String nodeName = node.getNodeName();

      if(nodeName.equals(Parser.strings[3])) {
        attr = new AttributeMap(node.getAttributes());
        String key = attr.getString(Parser.strings[0]);
        map.put(key, new ConfigEntry(this, label, value, currentEnabled));
      }
    }
  }

  /**
   * Parst eine Zeile des Reports.
   * @param line die Zeile
   */
  @Override
  public void parseLine(final String line) {
    // Trimmed before any prefix test, so leading spaces in the report do not hide a keyword.
    currentLine = line.trim();
    if(currentLine.startsWith(Parser.strings[17])) {
      // The patient ID is the text after the first four characters, trimmed; such a line is not
      // classified any further.
      patientID = currentLine.substring(4).trim();

      return;
    }

    Integer type = keywordTypes.matchPrefix();
    if(type != null) {
      // handle keyword type
      if(type == Parser.TYPE_EIGHT) {
        String key = readLabel();
        if(key != null) {
          if(verbose) { System.out.println(Parser.strings[13] + key); }
        }
        // The returned label is not kept; the call is made for its effect of setting the fetus on
        // the measurement when the line holds a marker.
        stripFetusMarker(key);
      }
      if(type == Parser.TYPE_ONE) {
        // A new code heading resets the label and row context, so later value lookups cannot fall
        // back to keys from the previous section.
        codeKey = readLabel();
        if(codeKey != null) {
          if(this.verbose) { System.out.println(Parser.strings[21] + codeKey); }
          codeKey = stripFetusMarker(codeKey);
          labelKey = null;
        } else {
          codeKey = stripFetusMarker(codeKey);
          labelKey = null;
        }
        rowKey = null;
      }

      if(type == Parser.TYPE_FIVE) {
        labelKey = readLabel();
        if(labelKey != null) {
          if(verbose) { System.out.println(Parser.strings[16] + labelKey); }
        }
        rowKey = null;
      }

      if(type == Parser.TYPE_TWO) {
        rowKey = readLabel();
        if(rowKey != null) {
          if(verbose) { System.out.println(Parser.strings[20] + rowKey); }
        }
      }

      if(type == Parser.TYPE_THREE) {
        rowKey = null;
      }

      // readKey runs first and, on success, removes the key column from currentLine, so applyEntry
      // sees only value columns; when it returns null the line is left whole.
      if(type == Parser.TYPE_FOUR || type == Parser.TYPE_NINE) {
        String key = readKey();

        if(key != null) {
          if(verbose) { System.out.println(Parser.strings[15] + key); }
        }
        Object stored = null;
        if(key != null) {
          stored = entries.get(key);
        }
        // Fallback order runs from most to least specific: key on this line, then rowKey, labelKey
        // and codeKey; the first hit wins.
        if(stored == null) {
          if(rowKey != null) {
            stored = entries.get(rowKey);
          }
        }

        if(stored == null) {
          if(labelKey != null) {
            stored = entries.get(labelKey);
          }
        }

        if(stored == null) {
          if(codeKey != null) {
            stored = entries.get(codeKey);
          }
        }

        if(stored instanceof ConfigEntry) {
          // Entries whose mode equals strings[19] are applied only on TYPE_NINE lines, and all
          // other entries only on TYPE_FOUR lines.
          boolean found = ((ConfigEntry) stored).value.equals(Parser.strings[19]);
          if(found && type != Parser.TYPE_NINE) {
            return;
          }
          if(!found && type == Parser.TYPE_NINE) {
            return;
          }

          if(verbose) {
            System.out.println(Parser.strings[14] + ((ConfigEntry) stored).name);
          }
          applyEntry((ConfigEntry) stored);
        }

        if(stored instanceof EntryHolder) {
          EntryHolder holder = (EntryHolder) stored;
          ConfigEntry entry = holder.entries.get(key);

          // With no key on the line the holder is searched under the current row key instead.
          if(key == null && rowKey != null) {
            entry = holder.entries.get(rowKey);
          }
          if(entry != null) {
            if(verbose) {
              System.out.println(Parser.strings[18] + entry.name);
            }
            applyEntry(entry);
          }
        }
      }
    }
  }

  /**
   * Entfernt den Fetusmarker aus dem Label und setzt den Fetus der Messung.
   *
   * @param label das Label
   * @return der Text nach dem Fetusmarker oder, ohne Marker, das unveränderte Label
   */
  String stripFetusMarker(String label) {
    if(label == null) { return null; }
    String tmp = "";
    // Example: tokens w1 M B w2 w3, where M maps to TYPE_SIX, give fetus 1 and return "w2 w3";
    // without a marker word the label comes back unchanged.
    StringTokenizer st = new StringTokenizer(label, Parser.strings[12]);
    short fetus = -1;
    while(st.hasMoreTokens()) {
      String word = st.nextToken();

      if(fetus < 0) {
        // words up to and including the marker are dropped
        Integer type = keywordTypes.get(word);
        if(type != null) {
          if(type == Parser.TYPE_SIX && st.hasMoreTokens()) {
            word = st.nextToken();
            // Offset from the character 'A', so 'A' gives 0 and 'C' gives 2; a character below 'A'
            // leaves fetus negative and the search goes on.
            fetus = (short) (word.charAt(0) - 65);
            if(fetus >= 0) {
              // Only indexes 0 to 10 are set on the measurement; a larger index still counts as
              // found, so the text after the marker is returned without setting a fetus.
              if(fetus <= 10) {
                if(verbose) {
                  System.out.println(Parser.strings[11] + (fetus + 1));
                }

                measurement.setFetus(fetus);
              }
            }
          }
        }
      } else {
        int len = tmp.length();
        if(len > 0) {
          // Joined with single spaces whatever delimiters separated the words in the label.
          tmp += " ";
        }

        tmp += word;
      }
    }

    return fetus >= 0 ? tmp : label;
  }

  /**
   * Liest das Label aus einer Zeile des Befunds aus.
   *
   * Hängt alle Wörter in currentLine mit StringBuffer sb aneinander. Wörter mit dem Präfix, die
   * kürzer als zwei Zeichen sind oder als zweites Zeichen eine Ziffer haben, werden übersprungen.
   *
   * @return das Label oder null, wenn es leer ist.
   */
  private String readLabel() {
    StringTokenizer st = new StringTokenizer(currentLine, Parser.strings[12]);
    StringBuffer sb = new StringBuffer();
    String result = "";
    while(st.hasMoreTokens()) {
      String s = st.nextToken();
      boolean isFetusVar = s.startsWith("");
      if(isFetusVar) {
        int len = s.length();
        if(len < 2) {
          continue;
        }
        boolean isFetus = Character.isDigit(s.charAt(1));
        if(isFetus) {
          continue;
        }
      }
      int size = sb.length();
      if(size > 0) {
        sb.append(' ');
      }

      sb.append(s);
    }

    // Returns null rather than an empty string so callers can test for a missing label with a null
    // check.
    result = sb.toString().trim();

    int l = result.length();
    if(l == 0) {
      return null;
    }

    return result.trim();
  }

  /**
   * Versucht, die ersten Zeichen der aktuellen Zeile als einen Schlüssel zu interpretieren.
   *
   * Der Schlüssel ist der Text vor dem ersten Tabulator-Zeichen. Beginnt er mit einer Ziffer,
   * gibt es keinen Schlüssel. Sonst wird er aus der Zeile entfernt.
   *
   * @return der Schlüssel oder null, wenn die Zeile keinen hat.
   */
  private String readKey() {
    int idx = currentLine.indexOf('\t');
    // A tab at position 0 or no tab at all means the line has no key, and currentLine is left as
    // it is.
    if(idx > 0) {
      String s = currentLine.substring(0, idx).trim();
      int l = s.length();
      if(l > 0) {
        // A leading digit means the first column is a value, so it must stay in currentLine for
        // applyEntry.
        if(Character.isDigit(s.charAt(0))) {
          return null;
        }
      }

      // Example: "HC\t34,5\t35,1" returns "HC" and leaves "34,5\t35,1" for applyEntry.
      currentLine = currentLine.substring(idx + 1);
      return s.trim();
    }

    return null;
  }

  /**
   * Liest die Werte der aktuellen Zeile und trägt sie für den angegebenen Eintrag in die Messung ein.
   *
   * @param entry der Konfigurationseintrag
   */
  private void applyEntry(final ConfigEntry entry) {
    values.clear();

    String var_str = null;
    StringTokenizer st = new StringTokenizer(currentLine, "\t");
    while(st.hasMoreTokens()) {
      String s = st.nextToken().trim();
      int l = s.length();
      if(l == 0) {
        continue;
      }

      // decimal comma to point
      s = s.replace(',', '.');

      // A column matching a replacement sets the variable string and is not parsed as a number; if
      // several columns match, the last one wins.
      String replacement = replacements.findReplacement(s);
      if(replacement != null) {
        var_str = replacement;

        continue;
      }

      try {
        double d = Double.valueOf(s).doubleValue();
        // Zero and unparsable columns are dropped, so a line of only such columns sets nothing.
        if(d != 0) {
          values.add(new Double(d));
        }
      } catch(Exception ignored) {}
    }

    int size = values.size();
    if(size > 0) {
      if(var_str == null) {
        var_str = "";
      }

      double value = 0;

      // A single number takes its own path; the multi-value branch below therefore always has at
      // least two values, which keeps the size - 2 index in range.
      if(values.size() == 1) {
        double d = measurement.getValue(entry.name);

        double parsed_value = values.get(0).doubleValue();
        if(parsed_value < 0) {
          // a negative value needs a variable string
          if(var_str.length() == 0) {
            return;
          }

          // Stored as a magnitude; the sign is carried only by the presence of the variable
          // string.
          parsed_value = Math.abs(parsed_value);
        }

        if(entry.value.equals(Parser.strings[25])) {
          // only set when no value exists yet
          if(!Double.isNaN(d)) {
            return;
          }
        }

        if(entry.value.equals(Parser.strings[23])) {
          // keep a larger existing value
          if(!Double.isNaN(d) && d > parsed_value) {
            return;
          }
        }

        // The first argument is 0 for enabled entries and 1 otherwise.
        measurement.setValue(entry.enabled ? 0 : 1, entry.name, var_str, parsed_value);
        return;
      }

      // Example values 3.1, 3.4 and 3.2: this mode gives 3.4, the first-value mode 3.1, the
      // strings[19] mode 3.2 and the default 3.4.
      if(entry.value.equals(Parser.strings[24])) {
        // second to last value
        value = values.get(values.size() - 2).doubleValue();
      } else if(entry.value.equals(Parser.strings[25])) {
        value = values.get(0).doubleValue();
      } else if(entry.value.equals(Parser.strings[19])) {
        value = values.get(values.size() - 1).doubleValue();
      } else {
        // largest value, the last one excluded
        for(int idx = 0, count = values.size(); idx<count - 1; idx++) {
          double d = values.get(idx).doubleValue();
          if(d > value) {
            value = d;
          }
        }
      }

      measurement.setValue(entry.enabled ? 0 : 1, entry.name, var_str, value);
    }
  }

  @Override
  public String getPatientID() {
    // Null until a patient line has been parsed.
    return patientID;
  }

  public ParserOutputStream createOutputStream() {
    // The stream is given this parser, so it shares the parser's tables and measurement.
    return new ParserOutputStream(this);
  }

  @Override
  public String toString() {
    return Parser.strings[26];
  }
}
