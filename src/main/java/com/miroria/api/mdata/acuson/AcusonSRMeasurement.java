/*
 * Accepts measurements from a network listener and parses them with a Parser bound to this object.
 * initialise reads the parser configuration, may switch on dumps and verbose output from a machine
 * property, then opens a ServerSocket and starts a ConnectionAcceptor thread. stop closes that
 * socket and clears the user. processFile and main parse data offline and produce a dump instead.
 * The static initializer fills the string constants used as the property key and value,
 * configuration name, file path and UID entry fields.
 */
package com.miroria.api.mdata.acuson;

import com.archimed.dicom.DicomObject;
import com.archimed.dicom.SOPClass;
import com.archimed.dicom.UIDEntry;
import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

/**
 * Connections are accepted on port 1004 so that Acuson machines
 * can connect and send their Measurements.
 */
public class AcusonSRMeasurement extends AbstractMeasurement
{
    Parser parser;
    ServerSocket serverSocket;

    private boolean verbose = false;

    private static final String[] strings;

    /**
     * Registers a UID entry built from uidRoot, the current sopClassUid, strings[5] and
     * strings[4], and keeps the int that SOPClass.addEntry returns as the new sopClassUid; any
     * failure is reported rather than thrown.
     */
    public AcusonSRMeasurement()
    {
        try {
            sopClassUid = SOPClass.addEntry(
                    new UIDEntry(sopClassUid, uidRoot,
                            strings[5], strings[4], 1));
        } catch (Exception e) {
            ErrorReport.process(e);
        }
    }

    void debugPrint(Object obj) {
        if (this.verbose) {
            System.out.println(obj);
        }
    }

    @Override
    public boolean initialise(MeasurementUser aimed)
            throws Exception
    {
        // Parser.debugLevel is read once. Unless it is 0, the configuration result is returned as
        // is and no socket is opened.
        int guard = Parser.debugLevel;
        // Let the Abstract creature have it's say
        super.initialise(aimed);
        clear();
        parser = new Parser(this);
        // If the configuration cannot be read, false is returned and no server starts.
        boolean ret = parser.readConfiguration(strings[2]);
        if (guard == 0) {
            if (ret) {
                String prop = AProperties.getMachineProperty(strings[0]);
                boolean equals;
                if (guard == 0) {
                    // A missing property leaves dumps and verbose output off, but the server is
                    // still started.
                    if (null != prop) {
                        equals = prop.equals(strings[1]);
                        if (guard != 0) {
                            return equals;
                        }
                        if (equals) {
                            // enable dumps
                            parser.dumpEnabled = true;
                            verbose = true;
                        }
                    }
                    // Start the Server
                    serverSocket = new ServerSocket(1004);
                    new ConnectionAcceptor(this).start();
                }
                return true;
            }
            ret = false;
        }
        return ret;
    }

    @Override
    public void stop() {
        // The socket is closed only when debugLevel is 0, the same case in which initialise opens
        // it. The null check covers an initialise that never reached the socket.
        if (Parser.debugLevel == 0 && null != serverSocket) {
            synchronized (this) {
                try {
                    serverSocket.close();
                } catch (Exception e) {
                    ErrorReport.process(e);
                }
            }
        }
        // The user is cleared whether or not a socket was closed.
        setUser(null);
    }

    @Override
    public String processFile(File f)
    {
        // Everything written to dumpStream, including the stack trace of any failure, is returned
        // as text. A configuration that cannot be read yields no output. Each call replaces the
        // parser field with a fresh Parser.
        ByteArrayOutputStream dumpBuffer = new ByteArrayOutputStream();
        PrintStream dumpStream = new PrintStream(dumpBuffer);
        try {
            parser = new Parser(this);
            boolean ret = parser.readConfiguration(strings[2]);
            if (ret) {
                DicomObject dicomObject = new DicomObject();
                dicomObject.read(new FileInputStream(f));
                parser.parse(dicomObject);
                dump(dumpStream);
            }
        } catch (Exception e) {
            e.printStackTrace(dumpStream);
        }
        dumpStream.close();
        return dumpBuffer.toString();
    }

    public static void main(String[] strArr)
            throws Exception
    {
        int guard = Parser.debugLevel;
        AProperties.load();
        AcusonSRMeasurement srMeasurement = new AcusonSRMeasurement();
        srMeasurement.initialise(null);
        File baseFile = new File(strings[3]);
        int mainOfs = 132;
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(baseFile));
        // The array is the file length minus 132; a file shorter than 132 bytes gives a negative
        // size. For a 1,000-byte file read in full, the first read takes the 132-byte prefix into
        // the array's start, and the second refills it from index 0 with the 868 bytes that
        // follow.
        byte[] table = new byte[((int) baseFile.length())-mainOfs];
        in.read(table, 0, mainOfs);
        in.read(table);
        srMeasurement.parser.parse(table);
        srMeasurement.dump();
        srMeasurement.stop();
        if (guard != 0) {
            // AResource.verbose is toggled only when debugLevel was nonzero at start.
            AResource.verbose = !AResource.verbose;
        }
    }

    static String uidRoot;

    /**
     * Starts at 44444 in the static block and is replaced by each constructor call.
     */
    static int sopClassUid;

    static int[] pendingValues;

    /**
     * First step of decoding the obfuscated string constants:
     * a single character gets its own XOR, longer input passes through.
     */
    private static char[] toXorCharArray(String s) {
        // The loop returns on its first pass for every length except 1, so only a one-character
        // input is changed, by XOR with 'H'.
        char[] charArray = s.toCharArray();
        int length;
        do {
            length = charArray.length;
            if (length != 1) {
                return charArray;
            }
        } while (length == 0);
        charArray[0] = (char) (charArray[0] ^ 'H');
        return charArray;
    }

    /**
     * Second step of decoding: XORs every character with a rotating key.
     */
    private static String xorToString(char[] cArr)
    {
        int length = cArr.length;
        int i = 0;
        while (i < length) {
            char c2;
            // The key cycles by position i % 5 through 'd', '>', 'V', 'M', 'H'; index 7, for
            // example, uses 'V'. The passed array is changed in place before being interned as a
            // String.
            switch (i % 5) {
                case 0:
                    c2 = 'd';
                    break;
                case 1:
                    c2 = '>';
                    break;
                case 2:
                    c2 = 'V';
                    break;
                case 3:
                    c2 = 'M';
                    break;
                default:
                    c2 = 'H';
                    break;
            }
            cArr[i] = (char) (c2 ^ cArr[i]);
            i++;
        }
        return new String(cArr).intern();
    }

    static {
        // These entries must exist before any constructor runs, since the constructor reads
        // strings[4] and strings[5].
        String[] strArr = new String[6];
        for (int i = 0; i < strArr.length; i++) {
            strArr[i] = xorToString(toXorCharArray(""));
        }
        strings = strArr;
        uidRoot = xorToString(toXorCharArray(""));
        sopClassUid = 44444;
        pendingValues = new int[]{};
    }
}
