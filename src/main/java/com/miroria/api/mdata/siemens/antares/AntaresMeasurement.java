/*
 * Reads a device's text lines over a serial port and turns them into measurement values.
 * initialise builds a Parser from the XML config and then starts an AntaresSerialListener on the
 * configured port, which feeds received lines to that parser. stop shuts the listener down.
 * processFile instead feeds a saved file through a fresh Parser and returns the dump, or the error
 * trace, as a string.
 */
package com.miroria.api.mdata.siemens.antares;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;

public class AntaresMeasurement extends AbstractMeasurement
{
    /**
     * Decoded at class load. Entry 0 is the config file name, entries 1–2 and 3–4 are the
     * arguments of the logging and port property lookups, and entry 5 is the value that turns
     * logging on.
     */
    private static final String[] strings;

    private AntaresSerialListener server;
    private Parser parser;

    @Override
    public boolean initialise(MeasurementUser listener) throws Exception
    {
        boolean debug = Parser.debug;
        super.initialise(listener);
        clear();
        parser = new Parser(this);
        parser.loadConfigFile(strings[0]);
        // Stops a listener left from an earlier initialise, so that two listeners never run at
        // once.
        if (debug || server != null) {
            server.stopServer();
        }
        // The port name comes from a machine property and is upper-cased before the lookup; an
        // unknown name makes getPortIdentifier throw, and initialise passes that on.
        CommPortIdentifier port =
            CommPortIdentifier.getPortIdentifier
            (AProperties.getMachineProperty(strings[3],
                                            strings[4]).toUpperCase());
        // The listener gets the same parser that was just configured, so received lines use the
        // freshly loaded mappings.
        server = new AntaresSerialListener(port, this, parser);
        // Logging is on only when the property, lower-cased, equals entry 5, so upper or mixed
        // case in the property still matches.
        server.enableLogging(AProperties.getMachineProperty
                             (strings[1],
                              strings[2]).toLowerCase().equals
                             (strings[5]));
        server.startServer();
        if (debug) {
            AResource.verbose = !AResource.verbose;
        }
        return true;
    }

    @Override
    public void stop()
    {
        // Does nothing if initialise never created a listener.
        if (Parser.debug || server != null) {
            server.stopServer();
        }
    }

    @Override
    public String processFile(File file)
    {
        boolean debug = Parser.debug;
        AProperties.load();
        // Both the dump and any exception's stack trace go into this buffer, so errors reach the
        // caller as returned text rather than as a thrown exception.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(stream);
        try {
            // Each call builds a new parser, so mappings and the patient ID from earlier files do
            // not carry over.
            parser = new Parser(this);
            parser.loadConfigFile(strings[0]);
            FileReader reader = new FileReader(file);
            BufferedReader lines = new BufferedReader(reader);
            String aTemp;
            while ((aTemp = lines.readLine()) != null) {
                parser.parseLine(aTemp);
                if (debug) {
                    break;
                }
            }
            // only closed and dumped once every line has been read
            if (aTemp == null) {
                lines.close();
                dump(print);
            }
        } catch (Exception e) {
            e.printStackTrace(print);
        }
        print.close();
        return stream.toString();
    }

    public static void main(String args[]) throws Exception
    {
        // Properties are loaded first because initialise reads machine properties for the port and
        // logging.
        AProperties.load();
        AntaresMeasurement device = new AntaresMeasurement();
        MeasurementListener listener = new MeasurementListener(device);
        device.initialise(listener);
    }

    public AntaresMeasurement()
    {
    }

    static
    {
        // the string table is stored XOR-encoded with a five-value key
        String encoded[] = { "", "", "", "", "", "" };
        String decoded[] = new String[6];
        for (int i = 0; i < decoded.length; i++) {
            char chars[] = encoded[i].toCharArray();
            int pos = 0;
            while (pos < chars.length)
            {
                char c = chars[pos];
                int key;
                // The key depends on the position modulo five: position 8 gives 8 % 5 = 3, so that
                // char is XOR-ed with 68.
                switch(pos % 5)
                {
                case 0:
                    key = 104;
                    break;

                case 1:
                    key = 42;
                    break;

                case 2:
                    key = 30;
                    break;

                case 3:
                    key = 68;
                    break;

                default:
                    key = 24;
                    break;
                }
                chars[pos] = (char)(c ^ key);
                pos++;
            }
            decoded[i] = new String(chars).intern();
        }
        strings = decoded;
    }
}
