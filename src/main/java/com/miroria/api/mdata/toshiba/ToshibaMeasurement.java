/*
 * Links the measurement framework to a device on a serial port. initialise builds and configures a
 * parser, and requestData reads a port name and an option from machine properties, then runs a
 * ToshibaCollector while the application is marked busy. processFile replays a saved file line by
 * line through a fresh parser and returns either the dump or the stack trace as text. main runs
 * one request from the command line.
 */
package com.miroria.api.mdata.toshiba;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;

public class ToshibaMeasurement extends AbstractMeasurement {
    private ToshibaMeasurementParser configParser;
    /**
     * By use: 0 is the parser config file, 6 and 7 are the port property key and default, 1 and 3
     * are the option key and default, 4 is the value that enables the option, and 2, 5 and 8 are
     * console labels.
     */
    private static final String[] TEXT = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    //Strings are stored XOR-ed with a repeating five value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 100;
                break;
            case 1:
                key = 9;
                break;
            case 2:
                key = 17;
                break;
            case 3:
                key = 21;
                break;
            default:
                key = 85;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public boolean initialise(MeasurementUser owner) throws Exception {
        super.initialise(owner);
        // Any collected data is emptied before the parser is built.
        clear();
        configParser = new ToshibaMeasurementParser(this);
        configParser.loadConfigFile(TEXT[0]);
        return true;
    }

    @Override
    public int getInterfaceType() {
        return 1;
    }

    //----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean requestData(String title, String details) {
        clear();
        try {
            // An unknown port name makes getPortIdentifier throw; the catch below reports it and
            // returns false.
            String portName = AProperties.getMachineProperty(TEXT[6], TEXT[7]).toUpperCase();
            System.out.println(TEXT[2] + portName);
            CommPortIdentifier commPortId = CommPortIdentifier.getPortIdentifier(portName);

            ToshibaCollector collector = new ToshibaCollector(commPortId, this, configParser);

            String optionText = AProperties.getMachineProperty(TEXT[1], TEXT[3]).toLowerCase();
            System.out.println(TEXT[5] + optionText);
            // The option is on only when the lower-cased property equals TEXT[4] exactly.
            collector.setOption(optionText.equals(TEXT[4]));

            AGlobal.setBusy(true);
            System.out.println(TEXT[8]);
            try {
                collector.getMeasurements();
            } finally {
                // Busy is cleared even when collection throws; the exception then reaches the
                // outer catch, so the method returns false.
                AGlobal.setBusy(false);
            }
        }
        catch (Exception ex) {
            ErrorReport.process(ex);
            return false;
        }
        return true;
    }

    @Override
    public void stop() {
    }

    /**
     * Shared by all instances; when it is nonzero, processFile stops after the first line.
     */
    public static int mode;

//! Process measured data from file.

    @Override
    public String processFile(File file) {
        // Read once, so a change made while parsing does not alter this loop.
        int mode = ToshibaMeasurement.mode;
        AProperties.load();
        ByteArrayOutputStream str = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(str);
        try {
            // A new parser is built and configured on every call.
            configParser = new  ToshibaMeasurementParser(this);
            configParser.loadConfigFile(TEXT[0]);
            FileReader r = new FileReader(file);
            BufferedReader bufRead = new BufferedReader(r);
            String data = null;
            while ((data = bufRead.readLine()) != null) {
                configParser.parseLine(data);
                if (mode != 0)
                    break;
            }
            // data is null only when the loop reached the end of the file. Example: with mode 1
            // and a three-line file, one line is parsed and an empty string is returned; an empty
            // file is always dumped.
            if (data == null) {
                r.close();
                dump(out);
            }
        }
        catch (Exception e) {
            // Failures are written into the returned text instead of being thrown.
            e.printStackTrace(out);
        }
        out.close();
        return str.toString();
    }

//! Requests data from the device and dumps it

    public static void main(String _args[]) throws Exception {
        AProperties.load();
        ToshibaMeasurement t = new ToshibaMeasurement();
        // With this owner, each successful receive prints and dumps, and the dump below runs once
        // more after the request.
        t.initialise(new DumpOnReceiveUser(t));
        t.requestData(null, null);
        t.dump();
    }
}
