/*
 * Collects parsed measurement data, which arrives either from a serial port or from a file,
 * through a Parser driven by a config file. initialise builds a new Parser and closes any earlier
 * SerialConnection. It then creates a connection for the port named in the machine properties,
 * applies the flush-delay and dump-mode properties, and opens the port only if the config loaded.
 * processFile parses a file offline and returns the dump as text, and main uses initialise with a
 * DumpingUser. Results build up in this object and reach the user given to initialise.
 */
package com.miroria.api.mdata.philips.hdi5000;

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

public class HDI5000Measurement
    extends AbstractMeasurement {

    /**
     * Replaced on each initialise after the previous connection is closed.
     */
    private SerialConnection server;
    private Parser parser;
    /**
     * Index 0 is the parser config file. Indexes 6 and 4 are the arguments of the port-name
     * lookup, and 2 and 3 are those of the dump-mode lookup. Index 1 is the mode value that turns
     * dumping on, 5 the flush-delay key and 7 the input file for main.
     */
    private static final String constants[];
    static  {
        // Strings are stored XOR-encoded with a five-character key.
        String encoded[] = { "", "", "", "", "", "", "", "" };
        String decoded[] = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char chars[] = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 115;
                        break;
                    case 2:
                        key = 123;
                        break;
                    case 3:
                        key = 92;
                        break;
                    default:
                        key = 21;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        constants = decoded;
    }

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        boolean enabled = Parser.enabled;
        super.initialise(user);
        clear();
        parser = new Parser(this);
        if (enabled || server != null) {
            server.closePort();
        }
        CommPortIdentifier portIdentifier = CommPortIdentifier
            .getPortIdentifier(AProperties.getMachineProperty(constants[6], constants[4]).toUpperCase());
        server = new SerialConnection(portIdentifier, this, parser);
        // Lower-cased, so the mode is compared with constants[1] in lower case.
        String dumpMode = AProperties.getMachineProperty(constants[2], constants[3]).toLowerCase();
        String delayProperty = AProperties.getMachineProperty(constants[5]);
        if (!enabled) {
            // A missing, empty, non-numeric or non-positive delay keeps the current static value.
            // For example, "750" sets 750 ms, while "0" or "abc" change nothing.
            if (delayProperty != null && delayProperty.length() > 0) {
                try {
                    int delay = Integer.parseInt(delayProperty);
                    if (delay > 0) {
                        server.setFlushDelay(delay);
                    }
                } catch (Exception exception) {
                    // an invalid delay keeps the default
                }
            }
            server.setDumpToFile(dumpMode.equals(constants[1]));
        }
        // When the config fails to load, the new connection stays closed and false is returned.
        boolean loaded = parser.loadConfigFile(constants[0]);
        if (!enabled && loaded) {
            server.openPort();
            return true;
        }
        return loaded;
    }

    public Parser getParser() {
        return parser;
    }

    public SerialConnection getServer() {
        return server;
    }

    @Override
    public void stop() {
        SerialConnection connection = server;
        if (Parser.enabled || connection != null) {
            server.closePort();
        }
    }

    /**
     * Parses a file without using the serial port and returns the dump text, with any stack trace
     * after it. A new Parser replaces the current one, so a later serial session keeps writing to
     * the connection's older parser.
     */
    @Override
    public String processFile(File file) {
        boolean enabled = Parser.enabled;
        AProperties.load();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(bytes);
        try {
            parser = new Parser(this);
            // If the config does not load, the file is skipped but dump still runs and reports
            // whatever the measurement already held.
            if (!enabled && parser.loadConfigFile(constants[0])) {
                FileReader fileReader = new FileReader(file);
                BufferedReader reader = new BufferedReader(fileReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    parser.parseLine(line);
                }
                reader.close();
            }
            dump(printStream);
        }
        catch(Exception exception) {
            exception.printStackTrace(printStream);
        }
        printStream.close();
        return bytes.toString();
    }

    public static void main(String args[])
        throws Exception {
        boolean enabled = Parser.enabled;
        AProperties.load();
        String fileName = constants[7];
        HDI5000Measurement measurement = new HDI5000Measurement();
        // initialise also opens the configured serial port when the config loads, so an unknown
        // port name makes main throw before the file is read.
        measurement.initialise(new DumpingUser(measurement));
        FileReader fileReader = new FileReader(fileName);
        BufferedReader reader = new BufferedReader(fileReader);
        while (true) {
            String line = reader.readLine();
            if (line != null) {
                measurement.parser.parseLine(line);
                if (enabled) {
                    break;
                }
                continue;
            }
            reader.close();
            // Dump runs after the last line is parsed, and stop then releases the port that
            // initialise opened.
            measurement.dump();
            measurement.stop();
            break;
        }
        if (AResource.verbose) {
            Parser.enabled = !enabled;
        }
    }

}
