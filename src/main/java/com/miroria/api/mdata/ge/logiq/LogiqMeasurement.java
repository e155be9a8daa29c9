/*
 * Captures GE Logiq measurements in two ways. initialise opens a serial connection that passes
 * received lines to a LogiqParser. processFile and main instead push the lines of a saved text
 * recording through the same kind of parser. The parser reports values back to this measurement,
 * whose contents are then dumped. Settings come from a parser config file and from machine
 * properties for the serial port and the recording switch.
 */
package com.miroria.api.mdata.ge.logiq;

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

/**
 * Concrete measurement class for a GE Logiq.
 * Two methods of operation may be selected:
 * <ul>
 * <li>Online live 'streaming' measurement from serial port.
 * <li>Batch processing of a saved recording
 * </ul>
 */
public class LogiqMeasurement extends AbstractMeasurement {
    /**
     * Rebuilt with a freshly loaded config by both initialise and processFile, so parser state
     * such as mode and patient id starts empty each time.
     */
    private LogiqParser parser;
    /**
     * Owned by this measurement: stop ends it, and initialise stops an existing one before
     * replacing it.
     */
    private LogiqSerialConnection server;
    
    /**
     * When set, many of the usual checks in this package are skipped.
     */
    public static boolean quiet;

    /**
     * Use decides the roles: 0 and 1 are the recording property name and default, 2 and 4 the port
     * property name and default, 3 the value that turns recording on, 5 the parser config file
     * name, and 6 the test recording main reads.
     */
    private static final String[] strings = {
        decode(""), // 0
        decode(""), // 1
        decode(""), // 2
        decode(""), // 3
        decode(""), // 4
        decode(""), // 5
        decode("")  // 6
    };
    
    /**
     * Reverses the XOR masking applied to the literal strings.
     */
    private static String decode(String masked) {
        // The mask for each character depends on its index modulo 5, so index 7 gets the same mask
        // as index 2.
        char[] chars = masked.toCharArray();
        
        for (int i = 0; i < chars.length; i++) {
            int mask;
            
            switch (i % 5) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 40;
                    break;
                default:
                    mask = 109;
                    break;
            }
            
            chars[i] = (char) (chars[i] ^ mask);
        }
        
        return new String(chars).intern();
    }
    
    @Override
    public boolean initialise(MeasurementUser client) throws Exception {
        super.initialise(client);
        clear();
        
        parser = new LogiqParser(this);
        parser.loadConfigFile(strings[5]);
        
        if ((server != null) || quiet) {
            server.stopServer();
        }
        
        // The port name is upper-cased before lookup, and an unknown port makes getPortIdentifier
        // throw, which leaves initialise with that exception.
        CommPortIdentifier cpi = CommPortIdentifier.getPortIdentifier(
                AProperties.getMachineProperty(strings[2], strings[4]).toUpperCase());
        
        server = new LogiqSerialConnection(cpi, this, parser);
        
        // Recording is on only when the lower-cased property equals strings[3] exactly; any other
        // value turns it off.
        String sRecord = AProperties.getMachineProperty(strings[0],strings[1]).toLowerCase();
        server.setRecording( sRecord.equals(strings[3]));
        server.startServer();
        
        if (quiet) {
            AResource.verbose = !AResource.verbose;
        }
        
        return true;
    }
    
    @Override
    public void stop() {
        if ((server == null) && !quiet) {
            return;
        }
        
        server.stopServer();
    }
    
    @Override
    public String processFile(File file) {
        AProperties.load();
        
        // The dump and any stack trace both go to this in-memory stream, so the caller gets either
        // the parsed result or the error report as the returned string.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(os);
        
        try {
            parser = new LogiqParser(this);
            parser.loadConfigFile(strings[5]);
            
            FileReader rd = new FileReader(file);
            BufferedReader reader = new BufferedReader(rd);
            String sData;
            
            while (((sData = reader.readLine()) != null)) {
                parser.parseLine(sData);
                if (quiet) {
                    break;
                }
            }
            
            // only once the whole file has been read
            if (sData == null) {
                reader.close();
                dump(ps);
            }
            
        } catch (Exception e) {
            // An exception while loading config, opening or reading the file stops processing, and
            // its trace becomes the returned text.
            e.printStackTrace(ps);
        }
        
        ps.close();
        return os.toString();
    }
    
    /**
     * Console entry point: initialise opens the serial connection with a ConsoleUser as client,
     * and with no arguments the recording named by strings[6] is also parsed and dumped.
     */
    public static void main(String[] args) throws Exception {
        AProperties.load();
        LogiqMeasurement mm = new LogiqMeasurement();
        ConsoleUser client = new ConsoleUser(mm);
        mm.initialise(client);
        
        if (args.length == 0) {
            String sData;
            String strTest = strings[6];
            FileReader rd = new FileReader(strTest);
            BufferedReader reader = new BufferedReader(rd);
            
            while (((sData = reader.readLine()) != null)) {
                mm.parser.parseLine(sData);
                if (quiet) {
                    break;
                }
            }
            
            if (sData == null) {
                reader.close();
            }
            
            mm.dump();
        }
    }
}
