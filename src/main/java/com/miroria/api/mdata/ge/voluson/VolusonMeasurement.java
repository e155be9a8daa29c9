/*
 * Receives Voluson data: initialise builds a Parser, reads its configuration and, on success,
 * listens on a ServerSocket whose port is the parser's configVersion, with a ConnectionAcceptor
 * serving it. stop closes that socket, which ends the acceptor, and clears the user. processFile
 * parses a file offline and returns the dump text, and main runs a standalone parse of a fixed
 * file with a dump user.
 */
package com.miroria.api.mdata.ge.voluson;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

/**
 * Receives Voluson measurement data through a server socket or
 * from a file. The implementation extends the use of the
 * AbstractMeasurement class.
 *
 */

public class VolusonMeasurement extends AbstractMeasurement
{
    Parser parser;
    /**
     * Non-null while listening; ConnectionAcceptor polls this field between connections.
     */
    ServerSocket serverSocket;
    protected static String basePath;
    public static boolean bypass = false;

    /**
     * Returns false without opening a socket when the configuration cannot be read; a ServerSocket
     * failure, such as a port in use, propagates as an exception.
     */
    public boolean initialise (MeasurementUser measuser)
        throws Exception
    {
        super.initialise (measuser);
        parser = new Parser (this);

        boolean b = parser.readConfiguration (strings [1]);

        if (bypass == false) {
            if (b == false)
                return (false);
            serverSocket = new ServerSocket (parser.configVersion);
            new ConnectionAcceptor (this).start ();

            b = true;
        }
        return (b);
    }

    public Parser getParser () {
        return (parser);
    }

    public void stop ()
    {
        boolean b = bypass;

        if (b == false) {
            if (serverSocket != null) {
                // The field is not cleared after closing, so the acceptor ends through the
                // IOException from accept, not through its null check.
                synchronized (this) {
                    try {
                        serverSocket.close ();
                    }
                    catch (Exception exception) {}
                }
            }
        }
        // Runs even if no socket was opened.
        setUser (null);
    }

    /**
     * Debugging output, switched off.
     *
     */

    void log (Object object)
    {
        if (false)
            System.out.println (object);
    }

    /**
     * Uses a fresh Parser in place of any from initialise, and captures the dump and any stack
     * trace in one string. If the configuration cannot be read the file is not parsed, but the
     * dump is still returned.
     */
    public String processFile (File file)
    {
        AProperties.load ();

        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream ();
        PrintStream printstream = new PrintStream (bytearrayoutputstream);

        try {
            parser = new Parser (this);
            boolean b = bypass;
            if (b == false)
                if (parser.readConfiguration (strings [1])) {
                    FileInputStream fileinputstream = new FileInputStream (file);

                    parser.parse (fileinputstream);
                    fileinputstream.close ();
                }
            dump (printstream);
        }
        catch (Exception exception) {
            exception.printStackTrace (printstream);
        }
        printstream.close ();
        // Decoded with the platform default charset.
        return (bytearrayoutputstream.toString ());
    }

    /**
     * initialise also opens the server socket, so main listens while it parses the file in
     * strings[0]; stop then closes the socket. The dump is printed explicitly here, apart from any
     * printed by MeasurementDumpUser.
     */
    public static void main (String[] params) throws Exception
    {
        boolean b = bypass;

        AProperties.load ();

        VolusonMeasurement volusonmeasurement = new VolusonMeasurement ();

        MeasurementUser measurementuser = new MeasurementDumpUser (volusonmeasurement);

        volusonmeasurement.initialise (measurementuser);

        String s = strings [0];

        FileInputStream fileinputstream = new FileInputStream (s);

        volusonmeasurement.parser.parse (fileinputstream);
        fileinputstream.close ();
        volusonmeasurement.dump ();
        volusonmeasurement.stop ();
        if (AResource.verbose) VolusonMeasurement.bypass = !b;
    }

    /**
     * Index 0 is the file main parses and index 1 the configuration name passed to
     * readConfiguration.
     */
    private static final String[] strings;

    static
    {
        final String s_0$[] = new String [2];
        s_0$[0] = decodeChars (prepareChars (""));
        s_0$[1] = decodeChars (prepareChars (""));
        strings = s_0$;
        basePath = decodeChars (prepareChars (""));
    }

    /** First step in restoring a string stored scrambled in the class file. */
    private static char[] prepareChars (String string)
    {
        // Arrays of any length other than 1 are returned unchanged; a single character is first
        // XORed with an extra key before decodeChars runs.
        char[] cs = string.toCharArray ();
        int length;
        do {
            length = cs.length;
            if (length != 1)
                return cs;
        } while (length == 0);
        cs[0] ^= 0x5e;
        return cs;
    }

    /** Second step in restoring a string stored scrambled in the class file. */
    private static String decodeChars (char[] cs)
    {
        // Each character is XORed in place with one of five keys picked by its position modulo 5,
        // and the result is interned.
        int i = 0;
        while (i < cs.length) {
            int key;
            switch (i % 5) {
            case 0:
                key = 34;
                break;
            case 1:
                key = 60;
                break;
            case 2:
                key = 3;
                break;
            case 3:
                key = 105;
                break;
            default:
                key = 94;
                break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        }
        return new String (cs).intern ();
    }
}
