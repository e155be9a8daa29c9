/*
 * Builds a channel lookup from an XML configuration and a matching user file, then turns lines of
 * monitor text into values for the measurement. loadConfigFile walks sections, groups, sensors and
 * channels, filling the channels map (group name to ChannelSpecs keyed by label) and the set of
 * fetus labels. sectionFlag carries the kind of the enclosing section down to each channel created
 * inside it. parseLine then reads lines in order: a bracketed header either switches fetus or
 * selects currentGroup, and later labelled lines in that group are looked up and their parsed
 * numbers passed to the measurement. Configuration must be loaded before lines are parsed, or
 * every data line is dropped.
 */
package com.miroria.api.mdata.philips.hdi4000;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.DoubleValue;
import com.miroria.api.mdata.util.MeasurementParser;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads in monitor data, parses the data and passes the results to the measurement module.
 */

public class HDI4000Parser implements MeasurementParser {

   Measurement measurement;                        // the measurement module
   /**
    * Several group names can share one inner map, because each sensor element registers the same
    * map under every name it lists.
    */
   protected HashMap <String, HashMap<String, ChannelSpec>> channels =
      new HashMap <String, HashMap<String, ChannelSpec>> ();
   protected HashSet <String> fetusLabels = new HashSet <String> ();   // labels that select the current fetus

   boolean sectionFlag;                               // true in sections of the first kind,
   // false in sections of the second kind
   HashMap <String, ChannelSpec> currentGroup;

   String patientId;                               // patient ID found in the data

   private static final String[] strings;

   /**
    * The measurement receives fetus switches and channel values from parseLine.
    */
   public HDI4000Parser (Measurement m) {
      measurement = m;
   }

   /**
    * Read and parse a specific configuration file, then any matching user file.
    */

   @Override
   public boolean loadConfigFile (String fileName) {
      DocumentReader reader = new DocumentReader (strings[8], false);
      Document doc = reader.readDocument (new File (AGlobal.getConfigDir (), fileName));
      if (doc == null) return false;
      Element root = doc.getDocumentElement ();
      root.normalize ();
      parseSections (root);
      Node userRoot = UserFile.get (fileName);
      // The user file is parsed after the main one, so a group name it defines replaces the main
      // file's mapping, while fetus labels from both files are kept.
      if (userRoot != null) parseSections (userRoot);
      return true;
   }

   void parseSections (Node root) {
      NodeList list = root.getChildNodes ();
      for (int ix = 0; ix < list.getLength (); ix++) {
         Node node = list.item (ix);
         // sectionFlag is set before descending so that parseChannels can copy it into every
         // ChannelSpec made within this section.
         if (node.getNodeName ().equals (strings[2])) {
            sectionFlag = true;
            parseGroups (node);
         } else if (node.getNodeName ().equals (strings[3])) {
            sectionFlag = false;
            parseGroups (node);
         }
      }
   }

   private void parseGroups (Node root) {
      NodeList list = root.getChildNodes ();
      for (int ix = 0; ix < list.getLength (); ix++) {
         Node node = list.item (ix);
         if (node.getNodeName ().equals (strings[0]))
            parseSensors (node);
         else if (node.getNodeName ().equals (strings[1]))
            parseLabels (node);
      }
   }

   private void parseSensors (Node root) {
      // One map per sensor element; since every name element stores this same map, channels added
      // later in the element are still visible under all of its names.
      HashMap <String, ChannelSpec> sensor = new HashMap <String, ChannelSpec> ();
      NodeList list = root.getChildNodes ();
      for (int ix = 0; ix < list.getLength (); ix++) {
         Node node = list.item (ix);
         if (node.getNodeName ().equals (strings[6])) {
            AttributeMap atm = new AttributeMap (node.getAttributes ());
            String name = atm.getString (strings[5]);
            // A repeated name overwrites the earlier group mapping.
            channels.put (name, sensor);
         } else if (node.getNodeName ().equals (strings[7]))
            parseChannels (node, sensor);
      }
   }

   private void parseChannels (Node root, HashMap <String, ChannelSpec> sensor) {
      AttributeMap atm = new AttributeMap (root.getAttributes ());
      // Every channel in this element gets this attribute as its reported name; the per-channel
      // name attribute serves only as the lookup key.
      String parser = atm.getString (strings[11]);
      NodeList list = root.getChildNodes ();
      for (int ix = 0; ix < list.getLength (); ix++) {
         Node node = list.item (ix);
         if (node.getNodeName ().equals (strings[6])) {
            atm = new AttributeMap (node.getAttributes ());
            String channel = atm.getString (strings[5]);
            sensor.put (channel, new ChannelSpec (this, parser, sectionFlag));
         }
      }
   }

   private void parseLabels (Node root) {
      NodeList list = root.getChildNodes ();
      for (int ix = 0; ix < list.getLength (); ix++) {
         Node node = list.item (ix);
         if (node.getNodeName ().equals (strings[6])) {
            AttributeMap atm = new AttributeMap (node.getAttributes ());
            String label = atm.getString (strings[5]);
            fetusLabels.add (label);
         }
      }
   }

   /**
    * Parse a single line of received serial data.
    */

   @Override
   public void parseLine (String line) {
      // Text from the first comma onward is dropped; a comma at index 0 is left in place.
      int commaIx = line.indexOf (',');
      if (commaIx > 0) line = line.substring (0, commaIx);
      line = line.trim ();
      if (line.length () == 0) return;

      // Patient lines are checked before headers; the ID is whatever follows the first colon,
      // trimmed.
      if (line.startsWith (strings[9]) || line.startsWith (strings[10])) {
         int ix = line.indexOf (':');
         if (ix > 0) patientId = line.substring (ix + 1).trim ();
         return;
      }

      if (line.charAt (0) == '[') {
         // The first and last characters are stripped as the brackets.
         line = line.substring (1, line.length () - 1);
         for (String s: fetusLabels) {
            // The first matching label wins, in HashSet iteration order. For example, label
            // "Fetus" and header "[Fetus 2]" leave "2", giving setFetus(1), so fetus numbers
            // become zero-based. A fetus header never changes currentGroup.
            if (line.startsWith (s)) {
               char chs = line.substring (s.length ()).trim ().charAt (0);
               if (Character.isDigit (chs)) measurement.setFetus ((short) (chs - '1'));
               return;
            }
         }
         // An unknown name sets currentGroup to null, so data lines are ignored until a known
         // header arrives.
         currentGroup = channels.get (line);
         return;
      }

      if (currentGroup == null) return;
      int colonIx = line.indexOf (':');
      // Requires a colon after the first character with at least one character following it.
      if (colonIx < 1 || colonIx > line.length () - 2) return;
      // Expects a space on each side of the colon. For "HR (FHR) : 140 bpm", colonIx is 9 and the
      // label is "HR (FHR)". Cutting at the parenthesis gives "HR", and the value text is "140
      // bpm".
      String label = line.substring (0, colonIx - 1);
      int ix = label.indexOf ('(');
      if (ix > 0) label = label.substring (0, ix - 1);
      label = label.trim ();
      ChannelSpec spec = currentGroup.get (label);
      if (spec == null) return;
      String valueStr = line.substring (colonIx + 2).trim ();
      DoubleValue value = new DoubleValue (valueStr);
      // Values without data are dropped; the spec's enabled flag and name travel with the units
      // and the number.
      if (value.hasData ()) measurement.setValue (spec.enabled, spec.name,
                                                  value.getUnits (), value.getValue ());
   }

   /**
    * After some data, return any patient ID found.
    */

   @Override
   public String getPatientID () { return patientId; }

   /**
    * Create an output stream for serial port data.
    */

   public ParserOutputStream createOutputStream () {
      return new ParserOutputStream (this);
   }

   @Override
   public String toString () { return strings[4]; }

   public static int flag;
   static {
      String[] sA = new String[12];
      sA[0] = "";
      sA[1] = "";
      sA[2] = "";
      sA[3] = "";
      sA[4] = "";
      sA[5] = "";
      sA[6] = "";
      sA[7] = "";
      sA[8] = "";
      sA[9] = "";
      sA[10] = "";
      sA[11] = "";
      strings = sA;
   }

}
