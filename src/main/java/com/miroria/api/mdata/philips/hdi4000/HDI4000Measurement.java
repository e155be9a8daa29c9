package com.miroria.api.mdata.philips.hdi4000;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;

/**
 * Make a measurement (data collection) and view the results.
 */

public class HDI4000Measurement extends AbstractMeasurement {

   private HDI4000Parser parser;                // the data parser
   private SerialConnection port;

   private static final String[] strings;
   /**
    * Fetch and initialise settings and acquire the serial port.
    */

   @Override
   public boolean initialise (MeasurementUser user) throws Exception {
      super.initialise (user);
      clear ();
      parser = new HDI4000Parser (this);
      parser.loadConfigFile (strings[3]);
      if (port != null) port.closePort ();

      CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier (AProperties.getMachineProperty
            (strings[6], strings[2]).toUpperCase ());
      port = new SerialConnection (portId, this, parser);
      String s = AProperties.getMachineProperty (strings[5]);
      if (s != null && s.length () > 0)
         try {
            int n = Integer.parseInt (s);
            if (n > 0) port.setFlushDelay (n);
         }
         catch (Exception ex) {}
      s = AProperties.getMachineProperty (strings[4], strings[1]).toLowerCase ();
      port.setDumpToFile (s.equals (strings[0]));
      port.openPort ();
      return true;
   }

   /**
    * Obtain the interface type.
    */

   @Override
   public int getInterfaceType () {
      return 2;
   }

   /**
    * Not required for this module.
    */

   public boolean requestData () {
      return true;
   }

   /**
    * Stop measurement, close serial port.
    */

   @Override
   public void stop () {
      if (port == null) return;
      port.closePort ();
   }

   /**
    * If the parser uses PC or network ASCII log files, process a log file and
    * return the resulting dump.
    */

   @Override
   public String processFile (File logFile) {
      AProperties.load ();
      ByteArrayOutputStream bufOut = new ByteArrayOutputStream ();
      PrintStream out = new PrintStream (bufOut);
      try {
         parser = new HDI4000Parser (this);
         parser.loadConfigFile (strings[3]);
         FileReader rd = new FileReader (logFile);
         BufferedReader brd = new BufferedReader (rd);
         String line = null;
         while (true) {
            line = brd.readLine ();
            if (line == null) break;
            parser.parseLine (line);
         }
         brd.close ();
         dump (out);
      }
      catch (Exception ex) {
         ex.printStackTrace (out);
      }
      out.close ();
      return bufOut.toString ();
   }

   /**
    * Test program: initialise the measurement and serial port, parse a
    * log file line by line and dump the results.
    */

   public static void main (String[] args) throws Exception {
      HDI4000Measurement test = new HDI4000Measurement ();
      test.initialise (new MeasurementDumpUser (test));

      String fileName = strings[7];

      test.port.setDumpToFile (true);
      FileReader rd = new FileReader (fileName);
      BufferedReader brd = new BufferedReader (rd);
      String line = null;
      while (true) {
         line = brd.readLine ();
         if (line == null) break;
         test.parser.parseLine (line);
      }
      brd.close ();
      test.dump ();
      test.port.closePort ();
   }

   static {
      String[] sA = new String[8];
      sA[0] = "";
      sA[1] = "";
      sA[2] = "";
      sA[3] = "";
      sA[4] = "";
      sA[5] = "";
      sA[6] = "";
      sA[7] = "";
      strings = sA;
   }

}
