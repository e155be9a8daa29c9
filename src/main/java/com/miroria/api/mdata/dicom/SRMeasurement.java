/*
 * Sets up DICOM Structured Report measurement intake from machine properties and hands each parsed
 * report to a `Parser`, whose results `dump` prints. `initialise` reads the parser configuration
 * and may turn on logging. It then opens a `ServerSocket` served by a `ConnectionAcceptor` thread
 * and may start a Swing `Timer` that polls an import directory through `FileImportListener`.
 * `processFile` builds a fresh parser for one file and returns the dump, or the stack trace, as
 * text. `stop` closes the socket and clears the user. `main` runs the same steps once, standalone,
 * on a configured file.
 */
package com.miroria.api.mdata.dicom;

import com.archimed.dicom.DicomObject;
import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import javax.swing.Timer;

/**
 * <code>SRMeasurement</code> reads a Dicom Structured Report and extracts
 * measurements related to the patient.
 */
public class SRMeasurement extends AbstractMeasurement {



    /**
     * Initialises the Measurement.
     */
    @Override
    public boolean initialise( MeasurementUser mUser ) throws Exception {

        super.initialise( mUser );

        // clean values (MasterRecord etc...)

        this.clear();
        
        // get the context properties

        String properties = AProperties.getMachineProperty( strings[1], strings[7] );

        // get the parser

        parser = new Parser( this );

        // read the parser configuration

        if ( parser.readConfiguration( strings[9], properties ) ) {

            // set verbose?

            properties = AProperties.getMachineProperty( strings[10] );
            // Logging stays off unless the property exists and equals `strings[5]`; the flag is
            // shared with the parser and `log`.
            if ( properties != null && properties.equals( strings[5] ) ) {
                parser.setLogging( true );
                logging = true;
            }

            // create the serversocket to listen to connections...

            int portNum = 1004;
            // If the property is missing or not a number, `parseInt` throws, the trace is printed
            // and port 1004 is kept.
            properties = AProperties.getMachineProperty( strings[3], strings[2] );
            try {
                portNum = Integer.parseInt( properties );
            } catch ( NumberFormatException e ) {
                e.printStackTrace();
            }

            // A port that cannot be bound throws out of `initialise`, so no acceptor thread
            // starts.
            serverSocket = new ServerSocket( portNum );
            new ConnectionAcceptor( this ).start();

            // check the File import directory and poll it

            properties = AProperties.getMachineProperty( strings[6] );
            // With no import directory configured, setup still succeeds; only socket connections
            // feed the parser.
            if ( properties == null || properties.length() <= 0 ) {
                return true;
            }

            File directory = new File( properties );
            if ( directory.exists() && directory.isDirectory() ) {
                // The timer fires every 4000 ms on the Swing event thread and keeps repeating
                // until stopped.
                Timer stoppUhr = new Timer( 4000, new FileImportListener( this, directory ) );
                stoppUhr.setRepeats( true );
                stoppUhr.start();
                System.out.println( strings[4] + properties );
                return true;
            }

            // A configured path that is missing or not a directory is only reported; `initialise`
            // still returns true.
            ErrorReport.write( strings[8] + properties + strings[0] );

            return true;
        }

        // False only when the parser configuration cannot be read; then neither the socket nor the
        // timer is started.
        return false;

    }

    public Parser getParser() {
        return parser;
    }

    @Override
    public void stop() {

        if ( serverSocket != null ) {
            // Closing and nulling the socket happen together under the instance lock.
            synchronized ( this ) {
                try {
                    serverSocket.close();
                } catch ( Exception e ) {
                    ErrorReport.process( e );
                }
                serverSocket = null;
            }
        }

        setUser( null );

    }

    @Override
    public String processFile( File file ) {

        // Properties are reloaded for each file, so the current machine settings apply to that
        // file.
        AProperties.load();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // `dump` output and any exception trace go into `bos`, and that text is the return value.
        PrintStream ps = new PrintStream( bos );

        try {

            // reset the parser

            parser = new Parser( this );

            // get the parser properties

            String properties = AProperties.getMachineProperty( strings[1] );

            // get the parser

            parser = new Parser( this );

            // read the parser configuration

            if ( parser.readConfiguration( strings[9], properties ) ) {

                // parse the dicom

                DicomObject test = new DicomObject();
                test.read( new FileInputStream( file ) );

                parser.parse( test );

                // show it
                dump( ps );
            }

        } catch ( Exception ex ) {

            // No exception leaves `processFile`; the caller gets the trace instead of the dump.
            ex.printStackTrace( ps );

        }

        ps.close();

        return bos.toString();

    }

    void log( Object object ) {
        if ( logging ) {
            System.out.println( object );
        }
    }

    public static void main( String[] args ) throws Exception {

        // load the properties

        AProperties.load();

        SRMeasurement mr = new SRMeasurement();

        // No `MeasurementUser` is passed in standalone runs.
        if ( !mr.initialise( null ) ) {
            throw new Exception( strings[11] );
        }

        // set verbose

        mr.parser.setLogging( false );
        mr.parser.setVerbose( true );

        // open data from file

        String fileName = strings[12];
        DicomObject test = new DicomObject();
        test.read( new FileInputStream( fileName ) );

        // log parsed results

        mr.parser.parse( test );
        mr.dump();

        mr.stop();

    }

    Parser parser;

    ServerSocket serverSocket;

    private boolean logging = false;

    /**
     * Decoded once at class load. Each character is XORed with a key that cycles through five
     * values by position; for example, index 7 gives 7 % 5 = 2, so key 26.
     */
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for ( int n = 0; n < encoded.length; n++ ) {
            char[] chars = encoded[n].toCharArray();
            for ( int k = 0; k < chars.length; k++ ) {
                chars[k] ^=
                        ( k % 5 == 0 ? 26 : ( k % 5 == 1 ? 103 : ( k % 5 == 2 ? 26 : ( k % 5 == 3 ? 50 : 95 ) ) ) );
            }
            strings[n] = ( new String( chars ) ).intern();
        }
    }
}
