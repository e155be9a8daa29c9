/*
 * Turns an XML measurement report into values on a Measurement, guided by a mapping read from a
 * configuration file. loadConfigFile must run first: it fills entries, keyed by id, with either
 * one ParserField or a list of them. read then streams the report through SAX, and startElement
 * and endElement share current, valid, pendingValue and unit across elements to match each group
 * against entries and emit values through setValue. Once parsing ends, the measurement's user is
 * notified if the measurement has data.
 */
package com.miroria.api.mdata.toshiba.aplio;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Parser extends DefaultHandler {
  Measurement measurement;
  /**
   * Maps an id to a single ParserField when the entry has no value name, or to an ArrayList of
   * ParserFields; never cleared, so repeated loads add to it.
   */
  HashMap<String, Object> entries = new HashMap<>();
  /**
   * Entry for the open group: a ParserField, an ArrayList of them, or null when no group is open
   * or its name has no entry.
   */
  Object current;
  /**
   * Passed to setValue as 1 or 0.
   */
  boolean valid;
  /**
   * NaN means no value is waiting to be emitted.
   */
  double pendingValue;
  String unit;
  String patientId;
  private static final String[] strings;

  static {
    // Literals are stored XOR-encoded with a five-character key
    String[] encoded = new String[] {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", ""
    };
    String[] decoded = new String[encoded.length];

    for (int i = 0; i < encoded.length; i++) {
      char[] ac = encoded[i].toCharArray();

      for (int j = 0; j < ac.length; j++) {
        char c1;

        switch (j % 5) {
          case 0:
            c1 = ' ';
            break;
          case 1:
            c1 = ',';
            break;
          case 2:
            c1 = 'H';
            break;
          case 3:
            c1 = 'Y';
            break;
          default:
            c1 = 'F';
            break;
        }

        ac[j] = (char) (ac[j] ^ c1);
      }

      decoded[i] = (new String(ac)).intern();
    }

    strings = decoded;
  }

  public Parser(Measurement measurement) {
    this.measurement = measurement;
  }

  /**
   * Reads the named file from the config directory, then any user node stored under the same name;
   * user entries come second, so they replace a single-field id and append to a list id. Returns
   * false if the document cannot be read, otherwise whether any entry exists.
   */
  public boolean loadConfigFile(String s) throws Exception {
    Document document = (new DocumentReader(strings[24], false)).readDocument(new File(AGlobal.getConfigDir(), s));

    if (document == null) {
      return false;
    }

    Element element = document.getDocumentElement();

    element.normalize();
    collectEntries(element);
    Node userNode = UserFile.get(s);
    if (userNode != null)
      collectEntries(userNode);

    return entries.size() > 0;
  }

  /**
   * Only direct children with the entry element name are read, each yielding one ParserField from
   * five attributes.
   */
  void collectEntries(Node node) {
    NodeList nodelist = node.getChildNodes();

    for (int i = 0; i < nodelist.getLength(); i++) {
      Node node1 = nodelist.item(i);
      String s = node1.getNodeName();

      if (!s.equals(strings[22]))
        continue;

      AttributeMap map = new AttributeMap(node1.getAttributes());
      String id = map.getString(strings[17]);
      String name = map.getString(strings[20]);
      String value = map.getString(strings[21]);
      String alias = map.getString(strings[18]);
      String format = map.getString(strings[19]);

      if (value == null || value.length() == 0) {
        // A single field is stored directly under its id
        entries.put(id, new ParserField(this, name, value, alias, format));
        continue;
      }

      // Fields with a value name are collected in a list under their id
      ArrayList list = (ArrayList) entries.get(id);
      if (list == null) {
        list = new ArrayList<>();
        entries.put(id, list);
      }

      list.add(new ParserField(this, name, value, alias, format));
    }
  }

  public String getPatientID() {
    return patientId;
  }

  public void read(InputStream inputstream) throws Exception {
    patientId = null;
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // external entities are never resolved
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // This object is the SAX handler; with no entries loaded every group resolves to null and
    // nothing is set.
    factory.newSAXParser().parse(inputstream, this);

    // Users are notified only after the whole document is parsed.
    if (!measurement.hasData()) {
      return;
    }

    MeasurementUser user = measurement.getUser();

    if (user == null)
      return;

    user = measurement.getUser();
    user.dataReceived();
  }

  @Override
  public void startElement(String s, String s1, String s2, Attributes attributes) throws SAXException {
    // Any exception in a branch is printed and swallowed so parsing continues with the next
    // element.
    try {
      // A group start looks up its entry by normalized name and resets validity and the pending
      // value.
      if (s2.equals(strings[4])) {
        String name = normalizeName(attributes.getValue(strings[16]));

        if (name == null)
          current = null;
        else
          current = entries.get(name);

        valid = true;
        pendingValue = Double.NaN;
        return;
      }

      if (s2.equals(strings[10])) {
        // Modifiers outside a known group are ignored.
        if (current == null)
          return;
        String value = attributes.getValue(strings[16]);

        // A fetus modifier sets the fetus number; a non-numeric value is ignored.
        if (value != null && value.equals(strings[13])) {
          try {
            int fetus = Integer.parseInt(attributes.getValue(strings[12]));
            measurement.setFetus((short) fetus);
            return;
          } catch (Exception exception) {
            return;
          }
        }

        // A status modifier with a value other than the expected one marks the group's values not
        // valid; a missing value leaves it valid.
        if (value != null && value.equals(strings[15])) {
          String state = attributes.getValue(strings[12]);

          if (state != null && !state.equals(strings[14]))
            valid = false;
        }
        return;
      }

      if (s2.equals(strings[9])) {
        String name = normalizeName(attributes.getValue(strings[16]));

        if (name == null)
          return;

        // For a single field, a matching item only replaces a value already pending, and the unit
        // is always kept for endElement.
        if (current instanceof ParserField) {
          ParserField field = (ParserField) current;

          if (name.equals(field.alias) && !Double.isNaN(pendingValue)) {
            String value = attributes.getValue(((ParserField) current).format);

            if (value != null) {
              try {
                pendingValue = Double.parseDouble(value);
              } catch (Exception exception) {
              }
            }
          }

          unit = attributes.getValue(strings[8]);
          return;
        }

        if (current == null)
          return;

        // List entries emit at once: every field whose value name equals the item name is parsed
        // and set, so one item can set several fields.
        ArrayList list = (ArrayList) current;

        for (int i = 0; i < list.size(); i++) {
          ParserField parserfield = (ParserField) list.get(i);

          if (!name.equals(parserfield.value))
            continue;

          String s6 = attributes.getValue(strings[12]);
          unit = attributes.getValue(strings[8]);

          // Without a value attribute the unit is kept but nothing is emitted.
          if (s6 == null)
            continue;

          try {
            // If parsing fails, setValue is skipped and pendingValue stays as it was.
            pendingValue = Double.parseDouble(s6);

            // Map the unit reported by the device to the one used internally
            if (unit != null) {
              // Three reported units are mapped; any other or missing unit becomes the empty
              // string.
              if (unit.equals(strings[1]))
                unit = strings[5];
              else if (unit.equals(strings[3]))
                unit = strings[0];
              else if (unit.equals(strings[6]))
                unit = strings[2];
              else
                unit = "";
            } else {
              unit = "";
            }

            measurement.setValue(valid ? 1 : 0, parserfield.name, unit, pendingValue);
            pendingValue = Double.NaN;
            unit = null;
          } catch (Exception exception1) {
          }
        }
        return;
      }

      // A value element for a single field reads the attribute named by the field's format;
      // endElement emits it.
      if (s2.equals(strings[7])) {
        if (!(current instanceof ParserField))
          return;
        String value = attributes.getValue(((ParserField) current).format);

        if (value != null) {
          try {
            pendingValue = Double.parseDouble(value);
          } catch (Exception exception2) {
          }
        }
        return;
      }

      // A later element of this kind overwrites the patient id.
      if (s2.equals(strings[11])) {
        patientId = attributes.getValue(strings[12]);
      }
    } catch (Exception exception3) {
      exception3.printStackTrace();
    }
  }

  @Override
  public void endElement(String s, String s1, String s2) throws SAXException {
    if (!s2.equals(strings[4]))
      return;

    // A single field is emitted once, when its group closes, with the last unit seen; list fields
    // were emitted already.
    if (current instanceof ParserField && !Double.isNaN(pendingValue)) {
      // Map the unit reported by the device to the one used internally
      if (unit != null) {
        if (unit.equals(strings[1]))
          unit = strings[5];
        else if (unit.equals(strings[3]))
          unit = strings[0];
        else if (unit.equals(strings[6]))
          unit = strings[2];
        else
          unit = "";
      } else {
        unit = "";
      }

      measurement.setValue(valid ? 1 : 0, ((ParserField) current).name, unit, pendingValue);
      pendingValue = Double.NaN;
      unit = null;
    }

    // Clearing current makes elements between groups be ignored.
    current = null;
  }

  /**
   * Returns null unless the name starts with the prefix, then drops the first four characters and
   * a trailing underscore-digit pair: a remainder "dist_2" becomes "dist", while "ab" or "dist_x"
   * stay as they are.
   */
  String normalizeName(String s) {
    if (!s.startsWith(strings[23]))
      return null;

    s = s.substring(4);
    int length = s.length();

    if (length <= 2)
      return s;

    // Strip a trailing "_<digit>" suffix
    if (s.charAt(length - 2) == '_') {
      if (Character.isDigit(s.charAt(length - 1)))
        s = s.substring(0, length - 2);
    }

    return s;
  }
}
