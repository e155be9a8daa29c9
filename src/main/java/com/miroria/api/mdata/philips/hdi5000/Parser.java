package com.miroria.api.mdata.philips.hdi5000;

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

/**
 * Philips HDI 5000 measurement data parser.
 */
public class Parser implements MeasurementParser {
   /**
    * Line kind of a group line.
    */
   public final static Integer KIND_TEXT = new Integer(1);

   /**
    * Line kind of a measurement line.
    */
   public final static Integer KIND_MEASURE = new Integer(2);

   /**
    * Line kind that clears the current measurement name.
    */
   public final static Integer KIND_NOTE = new Integer(3);

   /**
    * Line kind of an end line; its values are parsed as well.
    */
   public final static Integer KIND_END = new Integer(4);

   /**
    * Line kind of a sample line.
    */
   public final static Integer KIND_SAMPLE = new Integer(5);

   /**
    * Keyword kind that is followed by a fetus letter.
    */
   public final static Integer KIND_FETUS = new Integer(6);

   /**
    * Further keyword kind, not handled by this parser.
    */
   public final static Integer KIND_RESERVED = new Integer(7);

   /**
    * Line kind of a header line, which may select the fetus.
    */
   public final static Integer KIND_HEADER = new Integer(8);

   /**
    * Line kind of a value line.
    */
   public final static Integer KIND_VALUE = new Integer(9);

   /**
    * A separate measurement object is used to receive the measurement
    * results from the parsed measurement data.
    */
   private Measurement measurement;

   /**
    * The value translator is used to translate value labels read from the data.
    */
   private ValueTranslator translator;

   /**
    * The keyword table is used to decide the kind of each line received.
    */
   private KeywordTable keywords;

   /**
    * All value stacks that are configured for use are contained in this map.
    */
   private DataMap<Object> sections;

   /**
    * The patient ID is stored here.
    */
   private String patientID;

   /**
    * Set to true, debug output is printed.
    */
   private boolean debug;

   /**
    * The line that is being analyzed.
    */
   String currentLine;

   /**
    * The group name is set with the last valid header group line data.
    */
   private String groupName;

   /**
    * The sample name is set with the last valid sample line data.
    */
   private String sampleName;

   /**
    * The sub name is set with the last valid measurement sub line data.
    */
   private String subName;

   /**
    * This is a temporary buffer used by the storeValue method.
    */
   private ArrayList<Double> values;
   
   /**
    * When set, each new parser toggles AResource.verbose.
    */
   public static boolean enabled;

   /**
    * Encoded string constants, decoded at class initialization.
    */
   private static final String[] STRINGS;

   static {
      String[] encoded = {
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", ""
      };
      STRINGS = new String[encoded.length];
      for (int n = 0; n < encoded.length; ++n) {
         STRINGS[n] = decode(encoded[n]);
      }
   }

   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int n = 0; n < chars.length; ++n) {
         int key;
         switch (n % 5) {
            case 0:
               key = 116;
               break;
            case 1:
               key = 8;
               break;
            case 2:
               key = 14;
               break;
            case 3:
               key = 42;
               break;
            default:
               key = 71;
               break;
         }
         chars[n] = (char) (chars[n] ^ key);
      }
      return new String(chars).intern();
   }

   /**
    * Creates a new Parser object.
    */
   public Parser(Measurement measurement) {
      translator = new ValueTranslator(this);
      keywords = new KeywordTable(this);
      sections = new DataMap<>();
      debug = false;
      groupName = null;
      sampleName = null;
      subName = null;
      values = new ArrayList<>();
      this.measurement = measurement;
      if (enabled) {
         AResource.verbose = !AResource.verbose;
      }
   }

   /**
    * Loads the configuration data for the parser from the given XML file
    * in the configuration directory and from the user file of that name.
    * @param fileName the name of the file from which the data are loaded.
    * @return false if the configuration file could not be read.
    */
   @Override
   public boolean loadConfigFile(String fileName) {
      Document document = new DocumentReader(STRINGS[11], false)
         .readDocument(new File(AGlobal.getConfigDir(), fileName));
      if (!enabled) if (document == null) return false;
      Element root = document.getDocumentElement();
      root.normalize();
      NodeList children = root.getChildNodes();
      for (int i = 0; i < children.getLength(); ++i) {
         Node node = children.item(i);
         boolean flag = node.getNodeName().equals(STRINGS[8]);
         if (!enabled) if (flag) readMappings(node);
         flag = node.getNodeName().equals(STRINGS[10]);
         if (!enabled) if (flag) readKeywords(node);
         flag = node.getNodeName().equals(STRINGS[9]);
         if (!enabled) if (flag) readSections(node);
      }
      Node userNode = UserFile.get(fileName);
      if (userNode == null) return (true);
      children = userNode.getChildNodes();
      for (int i = 0; i < children.getLength(); ++i) {
         Node node = children.item(i);
         boolean flag = node.getNodeName().equals(STRINGS[8]);
         if (!enabled) if (flag) readMappings(node);
         flag = node.getNodeName().equals(STRINGS[10]);
         if (!enabled) if (flag) readKeywords(node);
         flag = node.getNodeName().equals(STRINGS[9]);
         if (!enabled) if (flag) readSections(node);
      }
      return (true);
   }

   /**
    * Reads the value mappings from
    * @param root the passed Node into the value translator object.
    */
   private void readMappings(Node root) {
      NodeList children = root.getChildNodes();
      for (int i = 0; i < children.getLength(); ++i) {
         Node node = children.item(i);
         String typeName = node.getNodeName();
         if (!enabled) if (typeName.equals(STRINGS[1])) {
            AttributeMap flags = new AttributeMap(node.getAttributes());
            String valueParam = flags.getString(STRINGS[0]);
            NodeList subNodes = node.getChildNodes();
            for (int j = 0; j < subNodes.getLength(); ++j) {
               Node subNode = subNodes.item(j);
               String subName = subNode.getNodeName();
               boolean flag = subName.equals(STRINGS[3]);
               if (!enabled) {
                  if (flag) {
                     AttributeMap subFlags = new AttributeMap(subNode.getAttributes());
                     String fieldParam = subFlags.getString(STRINGS[2]);
                     translator.addMapping(valueParam, fieldParam);
                  }
               }
            }
         }
      }
   }

   /**
    * Reads the keyword types from
    * @param root the passed Node into the keyword table.
    */
   private void readKeywords(Node root) {
      NodeList children = root.getChildNodes();
      for (int i = 0; i < children.getLength(); ++i) {
         Node node = children.item(i);
         String typeName = node.getNodeName();
         boolean flag = typeName.equals(STRINGS[23]);
         if (!enabled) if (flag) {
            AttributeMap flags = new AttributeMap(node.getAttributes());
            String name = flags.getString(STRINGS[0]);
            NodeList subNodes = node.getChildNodes();
            for (int j = 0; j < subNodes.getLength(); ++j) {
               Node subNode = subNodes.item(j);
               String subName = subNode.getNodeName();
               flag = subName.equals(STRINGS[3]);
               if (!enabled) {
                  if (flag) {
                     AttributeMap subFlags = new AttributeMap(subNode.getAttributes());
                     String sectionName = subFlags.getString(STRINGS[2]);
                     keywords.addKeyword(name, sectionName);
                  }
               }
            }
         }
      }
   }

   /**
    * Reads the sample types from
    * @param root the passed Node into the section map.
    */
   private void readSections(Node root) {
      NodeList children = root.getChildNodes();
      for (int i = 0; i < children.getLength(); ++i) {
         Node node = children.item(i);
         String typeName = node.getNodeName();
         if (typeName.equals(STRINGS[5])) readColumns(node, sections, false);
         if (typeName.equals(STRINGS[7])) {
            ParserBuffer parseBuffer = new ParserBuffer(this);
            AttributeMap flags = new AttributeMap(node.getAttributes());
            boolean flag = flags.getBoolean(STRINGS[6]); 
            NodeList subNodes = node.getChildNodes();
            for (int j = 0; j < subNodes.getLength(); ++j) {
               Node subNode = subNodes.item(j);
               String subName = subNode.getNodeName();
               if (subName.equals(STRINGS[3])) {
                  AttributeMap subFlags = new AttributeMap(subNode.getAttributes());
                  String name = subFlags.getString(STRINGS[2]);
                  sections.put(name, parseBuffer);
               }
               else if (subName.equals(STRINGS[5])) readColumns(subNode, parseBuffer.entries, flag);
            }
         }
      }
   }

   /**
    * Reads the column types from
    * @param root the passed Node into the specified
    * @param entries data map.
    * @param entryEnabled the flag passed to each created entry.
    */
   private void readColumns(Node root, DataMap<Object> entries, boolean entryEnabled) {
      boolean flag;
      AttributeMap flags = new AttributeMap(root.getAttributes());
      String mode = flags.getString(STRINGS[27]);
      String digits = flags.getString(STRINGS[28]);
      NodeList children = root.getChildNodes();
      for (int i = 0; i < children.getLength(); ++i) {
         Node node = children.item(i);
         flag = node.getNodeName().equals(STRINGS[3]);
         if (!enabled) if (flag) {
            flags = new AttributeMap(node.getAttributes());
            String value = flags.getString(STRINGS[2]);
            ParserEntry entry = new ParserEntry(this, mode, digits, entryEnabled);
            entries.put(value, entry);
         }
      }
   }

   /**
    * Parses a single line.
    * All values with resolvable field names generated from this line
    * are passed to the current measurement.
    * @param line the line to parse.
    */
   @Override
   public void parseLine(String line) {
      currentLine = line.trim();
      if (!enabled) if (currentLine.startsWith(STRINGS[22])) {
         int index = currentLine.indexOf(':');
         if (index > 0)
            patientID = currentLine.substring(index + 1).trim();
         return;
      }
      Integer kind = keywords.getLineKind();
      if (!enabled) if (kind == null) return;
      if (kind == KIND_HEADER) {
         String name = joinTextTokens();
         if (!enabled) if ((name != null) && debug) {
            System.out.println(STRINGS[19] + name);
         }
         resolveFetus(name);
      }
      if (!enabled) if (kind == KIND_TEXT) {
         groupName = joinTextTokens();
         if (!enabled) if ((groupName != null) && debug) {
            System.out.println(STRINGS[15] + groupName);
         }
         //A fetus designation in the name selects the fetus.
         groupName = resolveFetus(groupName);
         sampleName = null;
         subName = null;
      }
      if (!enabled) if (kind == KIND_SAMPLE) {
         sampleName = joinTextTokens();
         if (!enabled) if ((sampleName != null) && debug) {
            System.out.println(STRINGS[17] + sampleName);
         }
         subName = null;
      }
      if (!enabled) if (kind == KIND_MEASURE) {
         subName = joinTextTokens();
         if (!enabled) if ((subName != null) && debug) {
            System.out.println(STRINGS[14] + subName);
         }
      }
      if (!enabled) if (kind == KIND_NOTE) {
         subName = null;
      }
      if (!enabled) if (kind != KIND_END && kind != KIND_VALUE) return;
      String title = splitLabel();
      if (!enabled) if ((title != null) && debug) {
         System.out.println(STRINGS[16] + title);
      }
      Object unit = null;
      //Get a matching buffer or ParserEntry for the label; if there is none,
      //try the current measure, then the current sample, then the current group.
      if (!enabled) if (title != null) unit = sections.get(title);
      if (!enabled) if (unit == null) if (subName != null) unit = sections.get(subName);
      if (!enabled) if (unit == null) if (sampleName != null) unit = sections.get(sampleName);
      if (!enabled) if (unit == null) if (groupName != null) unit = sections.get(groupName);
      //If we have neither a buffer nor an entry, there is no further use.
      if (unit instanceof ParserEntry) {
         ParserEntry entry = (ParserEntry) unit;
         //Entries of this type are only taken from value lines, all others only from end lines.
         if (entry.value.equals(STRINGS[20])) {
            if (kind != KIND_VALUE) return;
         }
         else if (kind == KIND_VALUE) return;
         if (debug) {
            System.out.println(STRINGS[18] + entry.name);
         }
         storeValue(entry);
      }
      else if (unit instanceof ParserBuffer) {
         ParserBuffer buffer = (ParserBuffer) unit;
         ParserEntry entry = (ParserEntry) buffer.entries.get(title);
         if ((title == null) && (subName != null)) entry = (ParserEntry) buffer.entries.get(subName);
         if (entry != null) {
            if (debug) {
               System.out.println(STRINGS[21] + entry.name);
            }
            storeValue(entry);
         }
      }
   }

   /**
    * This method returns the patient ID read from the recorder data.
    * If no such line exists, the method returns <b>null</b>.
    * @return the patient ID or null.
    */
   @Override
   public String getPatientID() {
      return (patientID);
   }

   /**
    * This function resolves any possible fetus notation from the passed
    * initial name and sets the fetus value for the current
    * Measurement object member, if necessary.
    * @param name the initial name to parse.
    * @return the tokens following the fetus notation, or the initial name
    * if there is none.
    */
   String resolveFetus(String name) {
      if (name == null) return (null);
      String string = "";
      StringTokenizer tokens = new StringTokenizer(name, STRINGS[12]);
      short fetusNumber = -1;
      while (tokens.hasMoreTokens()) {
         String token = tokens.nextToken();
         if (!enabled) if (fetusNumber < 0) {
            //Tokens up to and including the fetus notation are dropped.
            Integer keyword = keywords.get(token);
            if ((keyword != null) && (keyword == KIND_FETUS) && tokens.hasMoreTokens()) {
               token = tokens.nextToken();
               fetusNumber = (short) (token.charAt(0) - 'A');
               if ((fetusNumber >= 0) && (fetusNumber <= 10)) {
                  if (debug) System.out.println(STRINGS[13] + (fetusNumber + 1));
                  measurement.setFetus(fetusNumber);
               }
            }
            continue;
         }
         if (!enabled) if (string.length() > 0) string += " ";
         string += token;
      }
      if (fetusNumber >= 0) name = string;
      return (name);
   }

   /**
    * Joins the text tokens of the current line.
    * Single characters and tokens with a digit in second place are left out.
    * @return a string containing the text, or null if there is none.
    */
   private String joinTextTokens() {
      StringTokenizer tokenizer = new StringTokenizer(currentLine, STRINGS[12]);
      StringBuffer buffer = new StringBuffer();
      String token;
      while (tokenizer.hasMoreTokens()) {
         token = tokenizer.nextToken();
         if (!enabled) if (token.startsWith("")) {
            if (token.length() < 2) continue;
            if (Character.isDigit(token.charAt(1))) continue;
         }
         if (!enabled) if (buffer.length() > 0) {
            buffer.append(' ');
         }
         buffer.append(token);
      }
      token = buffer.toString().trim();
      if (!enabled) if (token.length() == 0) return (null);
      return (token.trim());
   }

   /**
    * Checks whether the current line contains a label up to the first
    * tab and, if so, cuts the label from the current line and returns it.
    * @return a string containing any label.
    */
   private String splitLabel() {
      String label = null;
      int index;
      index = currentLine.indexOf('\t');
      if (index > 0) {
         label = currentLine.substring(0, index).trim();
         //A label beginning with a digit is not a valid label.
         if (!enabled) {
            if (label.length() > 0) {
               if (Character.isDigit(label.charAt(0))) return (null);
            }
            currentLine = currentLine.substring(index + 1);
            label = label.trim();
         }
      }
      return (label);
   }

   /**
    * Resolves the values from the current line using
    * the information contained in the specified entry.
    * The resolved value is passed to the current measurement.
    * @param entry the parser entry that defines this one value.
    */
   private void storeValue(ParserEntry entry) {
      values.clear();
      String valueLabel = null;
      StringTokenizer tokens = new StringTokenizer(currentLine, "\t");
      while (tokens.hasMoreTokens()) {
         String token = tokens.nextToken();
         token = token.trim();
         int length = token.length();
         if (length == 0) {
            continue;
         }
         if (token.charAt(0) == '[') {
            if (token.charAt(length - 1) == ']') {
               token = token.substring(1, length - 1);
            }
         }
         //First check whether the token is a known value label.
         String label = translator.translate(token);
         if (label != null) {
            valueLabel = label;
            continue;
         }
         try {
            //Otherwise, the string might be a numeric value.
            Double val = Double.valueOf(token);
            if (val.doubleValue() != 0.0) {
               values.add(val);
            }
         }
         //If the value cannot be resolved it is ignored.
         catch (Exception exc) { }
      }
      int valueCount = values.size();
      if (valueCount > 0) {
         if (valueLabel == null) {
            valueLabel = "";
         }
         double blood = 0.0;
         if (valueCount == 1) {
            double value = measurement.getValue(entry.name);
            blood = values.get(0).doubleValue();
            if (blood < 0.0) {
               //A negative value is only kept with a label, and then as a positive one.
               if (valueLabel.length() == 0) return;
               blood = Math.abs(blood);
            }
            //Depending on the entry, an existing value is kept.
            if (entry.value.equals(STRINGS[25])) {
               if (!Double.isNaN(value)) return;
            }
            if (entry.value.equals(STRINGS[26])) {
               if (!Double.isNaN(value) && (value > blood)) return;
            }
            measurement.setValue(entry.enabled ? 0 : 1, entry.name, valueLabel, blood);
            return;
         }
         if (entry.value.equals(STRINGS[24])) blood = values.get(values.size() - 2).doubleValue();
         else if (entry.value.equals(STRINGS[25])) blood = values.get(0).doubleValue();
         else if (entry.value.equals(STRINGS[20])) blood = values.get(values.size() - 1).doubleValue();
         else {
            //Otherwise take the largest of all values but the last.
            for (int i = 0; i < values.size() - 1; ++i) {
               double current = values.get(i).doubleValue();
               if (current > blood) {
                  blood = current;
               }
            }
         }
         measurement.setValue(entry.enabled ? 0 : 1, entry.name, valueLabel, blood);
      }
   }

   /**
    * Creates an output stream that passes the data written to it
    * to this parser.
    * @return a stream for parser input operations.
    */
   public ParserOutputStream createOutputStream() {
      return (new ParserOutputStream(this));
   }

   /**
    * Returns a descriptive name of this parser.
    * @return a descriptive string.
    */
   @Override
   public String toString() {
      return (STRINGS[4]);
   }
}
