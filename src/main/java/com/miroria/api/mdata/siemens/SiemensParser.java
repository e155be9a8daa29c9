/*
 * Parses text lines from a Siemens device into a Measurement, using name mappings loaded from XML
 * configuration. loadConfigFile reads a base document from the configuration directory and then an
 * optional user node, both through readConfigNode, which fills three maps: primary names,
 * secondary names and names indexed by token position. parseLine then handles each incoming line,
 * either as a "name;value" pair or, when the format string selects it, through parseValueLine,
 * which splits the line into tokens. Matched values go to the measurement through setValue with a
 * primary flag of 1 or 0, and fetus letters go to setFetus. The maps must be loaded before lines
 * are parsed, or no named values will be recorded.
 */
package com.miroria.api.mdata.siemens;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.DoubleValue;
import com.miroria.api.mdata.util.MeasurementParser;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Takes the incoming data from a Siemens machine and parses it into its data components
 */

public class SiemensParser implements MeasurementParser {
  /**
   * Maps a factory value name, taken from one attribute of a config entry, to the user name passed
   * to the measurement; values found here are recorded with primary flag 1, and a repeated factory
   * name overwrites the earlier entry.
   */
  private HashMap<String, String> primaryNames = new HashMap<String, String>();
  /**
   * Holds the same kind of mapping for non-primary names; lookups fall back here only when the
   * primary map has no entry, and such values are recorded with flag 0.
   */
  private HashMap<String, String> secondaryNames = new HashMap();
  /**
   * For multi-value lines, maps a value name to a table from token position (1 for the first token
   * after the name) to the user name recorded for that position.
   */
  private HashMap<String, HashMap<Integer, String>> indexedNames = new HashMap();
  boolean loaded = false;
  Measurement measurement;
  /**
   * A format starting with string table entry 1 sends every line to parseValueLine instead of the
   * semicolon path in parseLine.
   */
  String format;
  /**
   * Stays null until a patient ID line is seen; parseValueLine resets it to an empty string before
   * collecting characters.
   */
  String patientID;
  /**
   * Filled by the static block below and read by index throughout; its entries serve as config
   * element and attribute names, line markers, unit suffixes, the parser name and the arguments
   * used in main.
   */
  private static final String[] strings;

  // The string table is stored XOR-masked and decoded once here.
  static {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "", ""
    };
    String[] decoded = new String[encoded.length];
    for(int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      for(int i = 0; i < chars.length; i++) {
        int mask;
        // The mask depends on the character position modulo 5, so position 7 uses the case 2 mask,
        // and each string restarts the cycle at its own first character.
        switch(i % 5) {
          case 0:
            mask = 125;
            break;
          case 1:
            mask = 84;
            break;
          case 2:
            mask = 21;
            break;
          case 3:
            mask = 43;
            break;
          default:
            mask = 3;
            break;
        }
        chars[i] = (char)(chars[i] ^ mask);
      }
      // Each result keeps its slot, so table entry n always comes from encoded literal n.
      decoded[n] = new String(chars).intern();
    }
    strings = decoded;
  }

  /**
   * Constructor for SiemensParser
   * @param measurement the destination measurementData object
   * @param format the format
   */
  public SiemensParser(Measurement measurement, String format) {
    // The parser only writes into this measurement, through setFetus and setValue, and never reads
    // from it.
    this.measurement = measurement;
    this.format = format;
  }

  /**
   * Loads the configuration properties from the given file
   * @param fileName The name of the file to be loaded
   */
  @Override
  public boolean loadConfigFile(String fileName) {
    DocumentReader reader = new DocumentReader(strings[11], false);
    // The file name is resolved against AGlobal's configuration directory rather than the working
    // directory.
    Document document = reader.readDocument(new File(AGlobal.getConfigDir(), fileName));
    // When the reader yields no document and SiemensMeasurement.flowGuard is false, loading
    // reports failure without touching the maps.
    if(document==null && !SiemensMeasurement.flowGuard)
      return false;
    Element root = document.getDocumentElement();
    // DOM normalize merges adjacent text nodes under the root before readConfigNode walks its
    // children.
    root.normalize();
    readConfigNode(root);

    // The user node is read after the base document, so any factory name it repeats replaces the
    // base mapping, because HashMap.put overwrites.
    Node userConfig = UserFile.get(fileName);
    if(userConfig!=null)
      readConfigNode(userConfig);

    // True is returned whether or not a user node existed.
    return true;
  }

  /**
   * Reads the primary, secondary and indexed name mappings from the children of the given node.
   * @param root the configuration node
   */
  void readConfigNode(Node root) {
    // Every branch in this method is gated on flowGuard; the behavior described in these comments
    // is the path taken when it is false.
    boolean guard = SiemensMeasurement.flowGuard;
    NodeList treeNodes = root.getChildNodes();
    int index = 0;
    // The outer loop resets position to the current child index on each pass and the inner loop
    // handles one child before breaking back out, so together they visit each child of root once
    // and return when the index reaches the end of the list.
    while(true) {
      int position = index;
      nodes:
      while(true) {
        if(position < treeNodes.getLength()) {
          Node rootNode = treeNodes.item(index);
          String nodeName = rootNode.getNodeName();
          // A child named by entry 8 holds primary mappings; any other child is tested against
          // entry 6 for secondary mappings, and in both cases the name is finally tested against
          // entry 5 to decide whether the indexed block runs.
          boolean matches = nodeName.equals(strings[8]);
          sections: {
            if(!guard) {
              if(matches) {
                NodeList primaries = rootNode.getChildNodes();
                int i = 0;
                while(i < primaries.getLength()) {
                  Node item = primaries.item(i);
                  if(!guard) {
                    // Only children named by entry 9 carry a mapping; text and other nodes are
                    // skipped but still advance i.
                    matches = item.getNodeName().equals(strings[9]);
                    if(guard) {
                      break sections;
                    }
                    if(matches) {
                      AttributeMap map = new AttributeMap(item.getAttributes());
                      // Attribute 10 is the factory name used as the key and attribute 7 the user
                      // name stored as the value; secondary and indexed entries read the same two
                      // attributes.
                      String factoryName = map.getString(strings[10]);
                      String userName = map.getString(strings[7]);
                      primaryNames.put(factoryName, userName);
                    }
                    i++;
                  }
                  if(guard) {
                    break;
                  }
                }
                if(!guard) {
                  // The section ends with matches holding the indexed-name test, which decides
                  // whether control enters the indexed block below.
                  matches = nodeName.equals(strings[5]);
                  break sections;
                }
              }
              matches = nodeName.equals(strings[6]);
            }
            if(!guard) {
              if(matches) {
                NodeList secondaries = rootNode.getChildNodes();
                int i = 0;
                do {
                  if(i >= secondaries.getLength()) {
                    break;
                  }
                  Node item = secondaries.item(i);
                  if(!guard) {
                    matches = item.getNodeName().equals(strings[9]);
                    if(guard) {
                      break sections;
                    }
                    if(matches) {
                      AttributeMap map = new AttributeMap(item.getAttributes());
                      String factoryName = map.getString(strings[10]);
                      String userName = map.getString(strings[7]);
                      secondaryNames.put(factoryName, userName);
                    }
                    i++;
                  }
                } while(!guard);
                matches = nodeName.equals(strings[5]);
              } else {
                matches = nodeName.equals(strings[5]);
              }
            }
          }
          if(matches) {
            NodeList indexedValues = rootNode.getChildNodes();
            int i = 0;
            do {
              if(i >= indexedValues.getLength()) {
                break;
              }
              Node item = indexedValues.item(i);
              if(!guard) {
                // position is briefly reused as a match flag for entry 4; the outer loop resets it
                // from index, so the walk over children is not disturbed.
                position = item.getNodeName().equals(strings[4]) ? 1 : 0;
                if(guard) {
                  continue nodes;
                }
                if(position != 0) {
                  AttributeMap map = new AttributeMap(item.getAttributes());
                  String posKey = map.getString(strings[10]);
                  HashMap<Integer, String> positions = indexedNames.get(posKey);
                  // The inner map is created on the first entry for a key, with a small initial
                  // capacity, and later entries with the same key add to it.
                  if(!guard && positions == null) {
                    positions = new HashMap<Integer, String>(2);
                    indexedNames.put(posKey, positions);
                  }
                  String userName = map.getString(strings[7]);
                  // Attribute 3 gives the token position, counted from 1 for the first token after
                  // the name in parseValueLine; for example, entries at 1 and 3 for one key name
                  // the first and third tokens.
                  int posIndex = map.getInt(strings[3]);
                  positions.put(new Integer(posIndex), userName);
                }
                i++;
              }
            } while(!guard);
          }
          index++;
          if(!guard) {
            break;
          }
        }
        return;
      }
    }
  }

  /**
   * Get the Patient ID
   * @return the ID
   */
  @Override
  public String getPatientID() {
    return patientID;
  }

  /**
   * Parses the next line of the data
   * @param line the line to parse
   */
  @Override
  public void parseLine(String line) {
    // As in readConfigNode, the described path is the one taken when flowGuard is false.
    boolean guard = SiemensMeasurement.flowGuard;
    int pos = format.startsWith(strings[1]) ? 1 : 0;
    if(!guard) {
      // In value-line format the whole line goes to parseValueLine and nothing else in this method
      // runs.
      if(pos != 0) {
        parseValueLine(line);
        if(!guard) {
          return;
        }
      }
      pos = line.indexOf(';');
    }
    int separator = pos;
    // A line with no semicolon, or with one at index 0, has no name to look up and is ignored.
    if(separator <= 0)
      return;
    String name = line.substring(0, separator);
    int matches = name.equals(strings[2]) ? 1 : 0;
    if(!guard) {
      if(matches != 0) {
        // Entry 2 marks the patient ID line; everything after the first semicolon, trimmed,
        // becomes the ID.
        patientID = line.substring(separator + 1).trim();
        return;
      }
      matches = name.equals(strings[0]) ? 1 : 0;
    }
    if(!guard) {
      if(matches != 0) {
        String value = line.substring(separator + 1);
        // The fetus field must be exactly one character; A to D (codes 65 to 68) set fetus 0 to 3,
        // and any other character leaves the measurement unchanged. Example: a value of C gives
        // setFetus(2).
        int length = value.length();
        if(!guard) {
          if(length != 1) {
            return;
          }
          length = value.charAt(0);
        }
        int letter = length;
        int current = letter;
        int expected = 65;
        if(!guard) {
          if(current == expected) {
            measurement.setFetus((short)0);
          }
          current = letter;
          expected = 66;
        }
        if(!guard) {
          if(current == expected) {
            measurement.setFetus((short)1);
          }
          current = letter;
          expected = 67;
        }
        if(!guard) {
          if(current == expected) {
            measurement.setFetus((short)2);
          }
          current = letter;
          expected = 68;
        }
        if(current == expected) {
          measurement.setFetus((short)3);
        }
        return;
      }
      // The primary flag starts at 1 and drops to 0 only when the name is found in the secondary
      // map instead.
      matches = 1;
    }
    int primary = matches;
    String userName = primaryNames.get(name);
    String found = userName;
    lookup: {
      if(!guard) {
        if(found != null) {
          break lookup;
        }
        userName = secondaryNames.get(name);
        found = userName;
      }
      // Names in neither map are ignored; the indexed map is not consulted on this path.
      if(found == null) {
        return;
      }
      primary = 0;
    }
    // DoubleValue parses the text after the semicolon into a value and units, and text without
    // data is dropped rather than recorded.
    DoubleValue value = new DoubleValue(line.substring(separator + 1));
    if(value.hasData())
      measurement.setValue(primary, userName, value.getUnits(), value.getValue());
  }

  /**
   * Parse a line that has the value names in it.
   * @param line the line to parse
   */
  void parseValueLine(String line) {
    // The described path is the one taken when flowGuard is false.
    boolean guard = SiemensMeasurement.flowGuard;
    // A line containing marker entry 19 is a patient ID line: collection starts three characters
    // past the marker's start and stops at the first whitespace or the end of the line. Example: a
    // marker at index 4 starts collection at index 7.
    int idIndex = line.indexOf(strings[19]);
    int pos = idIndex;
    if(!guard) {
      if(pos >= 0) {
        patientID = "";
        idIndex += 3;
        while(idIndex < line.length()) {
          char ch = line.charAt(idIndex++);
          if(!guard) {
            if(Character.isWhitespace(ch)) {
              return;
            }
            patientID = patientID + ch;
          }
          if(guard) {
            break;
          }
        }
        return;
      }
      // A line starting with entry 18, ignoring case, carries the fetus letter at index 6; A, B
      // and C set fetus 0, 1 and 2, and any other letter sets nothing before returning.
      pos = line.toLowerCase().startsWith(strings[18]) ? 1 : 0;
    }
    fetus: {
      if(!guard) {
        if(pos == 0) {
          break fetus;
        }
        pos = line.length();
      }
      if(!guard) {
        // A matching line shorter than seven characters has no letter at index 6 and continues to
        // the token parsing below instead of returning.
        if(pos < 7) {
          break fetus;
        }
        pos = Character.toUpperCase(line.charAt(6));
      }
      int letter = pos;
      int current = letter;
      int expected = 65;
      if(!guard) {
        if(current == expected) {
          measurement.setFetus((short)0);
          if(!guard) {
            return;
          }
        }
        current = letter;
        expected = 66;
      }
      if(!guard) {
        if(current == expected) {
          measurement.setFetus((short)1);
          if(!guard) {
            return;
          }
        }
        current = letter;
        expected = 67;
      }
      if(current == expected) {
        measurement.setFetus((short)2);
      }
      return;
    }

    // The remaining lines are token lists whose first token is a value name and whose later tokens
    // are candidate numbers; name, units, position, positions and userName carry state from one
    // token to the next.
    String name = null;
    Object parsed = null;
    String units = "";
    int position = 0;
    HashMap<Integer, String> positions = null;
    String userName = null;
    int primary = 1;
    while(line != null) {
      String token = "";
      // Tokens are split at entry 14 and the rest resumes two characters past its start; the last
      // token is whatever remains when no separator is left.
      int separatorIndex = line.indexOf(strings[14]);
      if(!guard) {
        if(separatorIndex >= 0) {
          token = line.substring(0, separatorIndex).trim();
          line = line.substring(separatorIndex + 2).trim();
          if(guard) {
            token = line;
            line = null;
          }
        } else {
          token = line;
          line = null;
        }
      } else {
        line = null;
      }
      String number = null;
      String current = name;
      if(!guard) {
        if(current == null) {
          // The first token names the value
          name = token;
          positions = null;
          // Lookup order is primary, then secondary, then indexed, and primary stays 1 only for a
          // primary hit; a name in none of the three maps ends the line.
          userName = primaryNames.get(name);
          Object found = userName;
          if(!guard) {
            if(found == null) {
              userName = secondaryNames.get(name);
              primary = 0;
            }
            found = userName;
          }
          if(!guard) {
            if(found == null) {
              found = indexedNames.get(name);
              positions = (HashMap<Integer, String>)found;
              primary = 0;
            }
          } else {
            positions = (HashMap<Integer, String>)found;
            primary = 0;
          }
          if(userName == null && positions == null)
            return;
          // The following tokens are numbered from 1, matching the position attribute in the
          // indexed config entries.
          position = 1;
          if(!guard)
            continue;
        }
        current = token;
      }
      int length = current.length();
      numberParse: {
        if(!guard) {
          if(length <= 0) {
            break numberParse;
          }
          length = token.charAt(0);
        }
        if(!guard) {
          // A leading asterisk (code 42) is dropped before the unit suffix checks.
          if(length == 42) {
            token = token.substring(1);
          }
          // Each unit suffix is cut off by a fixed count of characters (2, 2, 3 and 4 for the four
          // suffixes), and the suffix itself becomes the units.
          length = token.endsWith(strings[13]) ? 1 : 0;
        }
        if(!guard) {
          if(length != 0) {
            number = token.substring(0, token.length() - 2);
            units = strings[13];
            break numberParse;
          }
          length = token.endsWith(strings[16]) ? 1 : 0;
        }
        if(!guard) {
          if(length != 0) {
            number = token.substring(0, token.length() - 2);
            units = strings[16];
            break numberParse;
          }
          length = token.endsWith(strings[17]) ? 1 : 0;
        }
        if(!guard) {
          if(length != 0) {
            number = token.substring(0, token.length() - 3);
            units = strings[17];
            break numberParse;
          }
          length = token.endsWith(strings[15]) ? 1 : 0;
        }
        if(!guard) {
          if(length != 0) {
            number = token.substring(0, token.length() - 4);
            units = strings[15];
            break numberParse;
          }
          length = 1;
        }
        // Without units the token counts as a number only if it has nothing but digits and dots
        int numeric = length;
        int charIndex = 0;
        int digit;
        while(true) {
          scan: {
            if(charIndex < token.length()) {
              char ch = token.charAt(charIndex);
              if(!guard) {
                digit = Character.isDigit(ch) ? 1 : 0;
                if(guard) {
                  break;
                }
                accept: {
                  if(digit == 0) {
                    char c = ch;
                    if(!guard) {
                      if(c == '.') {
                        break accept;
                      }
                      c = '\0';
                    }
                    numeric = c;
                    if(!guard) {
                      break scan;
                    }
                  }
                }
                charIndex++;
              }
              if(!guard) {
                continue;
              }
            }
          }
          digit = numeric;
          break;
        }
        if(digit != 0) {
          number = token;
        }
      }
      String check = number;
      if(!guard) {
        // A primary or secondary name takes only the first numeric token: it is recorded, a parse
        // failure is ignored, and the method returns either way.
        if(check != null) {
          check = userName;
          if(!guard) {
            if(check != null) {
              try {
                double parsedValue = Double.parseDouble(number);
                measurement.setValue(primary, userName, units, parsedValue);
              } catch(Exception ignored) {
              }
              return;
            }
            check = number;
          }
        } else {
          check = number;
        }
      }
      // For indexed names each token after the name advances position whether or not it held a
      // number, so positions follow token order. Example: tokens 5, x, 7 fall at positions 1, 2
      // and 3, and only positions with a configured name are recorded.
      indexed: {
        if(check != null) {
          Object entry = positions;
          if(!guard) {
            if(entry == null) {
              position++;
              break indexed;
            }
            entry = positions.get(new Integer(position));
          }
          String positionName = (String)entry;
          if(!guard) {
            if(positionName != null) {
              try {
                // A number that fails to parse is skipped, and position still advances.
                double parsedValue = Double.parseDouble(number);
                measurement.setValue(primary, positionName, units, parsedValue);
              } catch(Exception ignored) {
              }
            }
            position++;
          }
        } else {
          position++;
        }
      }
      if(guard) {
        break;
      }
    }
  }

  /**
   * Get an output stream to dump the input into.
   * @return The output stream to use with this parser
   */
  public ParserOutputStream createOutputStream() {
    // Each call creates a new stream bound to this parser.
    return new ParserOutputStream(this);
  }

  /**
   * Get the String version of this
   * @return the name of this parser
   */
  @Override
  public String toString() {
    // The parser's name is string table entry 12.
    return strings[12];
  }

  /**
   * Reads the file named by entry 21, parses it with format entry 22 and config file entry 20,
   * then dumps the filled measurement.
   */
  public static void main(String[] args) throws Exception {
    boolean guard = SiemensMeasurement.flowGuard;
    File file = new File(strings[21]);
    BufferedReader reader = new BufferedReader(new FileReader(file));
    SiemensMeasurement measurement = new SiemensMeasurement();
    SiemensParser parser = new SiemensParser(measurement, strings[22]);
    // The config is loaded before any line is parsed so the name maps are filled; its boolean
    // result is not checked.
    parser.loadConfigFile(strings[20]);

    // Lines are passed to parseLine in file order until readLine returns null.
    do {
      String line = reader.readLine();
      if(line == null)
        break;

      parser.parseLine(line);
    } while(!guard);

    // The measurement is dumped once, after the whole file has been parsed.
    measurement.dump();
  }
}
