/*
 * Collects EUB 6500 measurements by polling a configured location once a second and parsing the
 * first matching data file it finds there. initialise loads the parser configuration, resolves and
 * checks the watched path, reads the archive setting and starts a repeating Swing timer.
 * pollWatchDirectory reads a file through the parser, optionally copies it to a temporary archive
 * file, then deletes it. processFile and main parse a single file outside the timer, for
 * inspection or testing.
 */
package com.miroria.api.mdata.hitachi;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.Timer;

/**
 * <BR><BR><B>EUB 6500 machine :</B>
 * The directory named in the machine properties is polled once a second for a data file,
 * which is parsed and then deleted.
 * <BR><BR>The data file is archived to a temporary file first if the corresponding
 * machine property has been set.
 */
public
class EUB6500Measurement
  extends AbstractMeasurement
{
  private Parser parser;
  private Timer  pollTimer;
  private File   watchDir;
  private boolean archiveEnabled;

  public
  boolean
  initialise( MeasurementUser controller )
  throws Exception
  {
    super.initialise( controller );
    clear();
    // Stops any timer left from an earlier initialise, so re-initialising never leaves two pollers
    // running.
    stop();
    parser = new Parser( this );
    if( ! parser.loadConfigFile( msg[1] ) ) return false;
    String Property = AProperties.getMachineProperty( msg[10], msg[5] );
    if( Property == null )
      return false;
    else
      if( Property.length() == 0 ) return false;
    // The property must name an existing directory. watchDir is then replaced by a named entry
    // inside it, and that entry is what pollWatchDirectory lists.
    watchDir = new File( Property );
    boolean ok = watchDir.exists();
    if(ok)
      if( watchDir.isDirectory() )
        watchDir = new File( Property, msg[7] );
      else
        ok = false;
    if( ! ok ) return false;
    archiveEnabled = AProperties.getMachineProperty( msg[6], msg[9] ).equals( msg[8] );
    // A Swing Timer fires on the event dispatch thread, so parsing runs there every 1000 ms until
    // stop is called.
    pollTimer = new Timer( 1000, new ActionForwarder( this ) );
    pollTimer.setRepeats( true );
    pollTimer.start();
    if ( AResource.verbose )
      Parser.checksDisabled = !Parser.checksDisabled;
    return true;
  }

  public
  void
  stop()
  {
    if( pollTimer == null ) return;
    pollTimer.stop();
    pollTimer = null;
  }

  final
  void
  pollWatchDirectory()
  {
    File[] list = watchDir.listFiles(
      new ExtensionFilter( EUB6500Measurement.this )
      );
    // listFiles returns null when the path is not a directory or cannot be read, so polling just
    // waits for the next tick.
    if( list == null ) return;
    // Only the first match is handled per tick; a zero-length file is left in place and looked at
    // again later.
    if( list.length > 0 ) if( list[0].length() > 0 )
    {
      clear();
      try
      {
        BufferedReader reader = new BufferedReader(
          new FileReader( list[0] )
          );
        parser.readAll( reader );
        reader.close();
        // Archiving happens before deletion so the copy exists before the original goes. If
        // readAll throws, the file is not deleted and is read again on the next tick.
        if( archiveEnabled ) archiveFile( list[0] );
        list[0].delete();
      }
      catch( Exception e ){ e.printStackTrace(); }
    }
  }

  private
  void
  archiveFile( File file )
  {
    try
    {
      // The temporary file is created in a subdirectory of the user directory, with prefix and
      // suffix taken from the message table.
      File temp = File.createTempFile(
        msg[3], msg[2], new File( AGlobal.getUserDir(), msg[4] )
        );
      BufferedOutputStream bos = new BufferedOutputStream(
        new FileOutputStream( temp )
        );
      BufferedInputStream bis = new BufferedInputStream( new FileInputStream( file ) );
      int i;
      while( ( i = bis.read() ) >= 0 ) bos.write( i );
      bis.close();
      bos.flush();
      bos.close();
    }
    catch( IOException e ){ e.printStackTrace(); }
  }
  /**
   * Parses one file with a fresh parser and returns the dump as text; stack traces of any failure
   * are written into that same text.
   */
  public
  String
  processFile( File file )
  {
    AProperties.load();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream print = new PrintStream( out );
    try
    {
      parser = new Parser( this );
      if( parser.loadConfigFile( msg[1] ) )
      {
        BufferedReader reader = new BufferedReader( new FileReader( file ) );
        parser.readAll( reader );
        reader.close();
      }
      dump( print );
    }
    catch( Exception e )
    { e.printStackTrace( print ); }
    print.close();
    return out.toString();
  }
  public
  static
  void
  main( String args[] )
  throws Exception
  {
    AProperties.load();
    EUB6500Measurement eub6500 = new EUB6500Measurement();
    // Starts the poll timer with a DataDumpUser, reads the table-named file directly, then stops
    // the timer again.
    eub6500.initialise( new DataDumpUser( eub6500 ) );
    BufferedReader reader = new BufferedReader( new FileReader( msg[0] ) );
    eub6500.parser.readAll( reader );
    eub6500.stop();
    if ( Parser.checksDisabled )
      AResource.verbose = !AResource.verbose;
  }

  /**
   * Same scheme as other measurement classes, with a different five-value key; holds config,
   * property and file names.
   */
  private static final String[] msg = new String[11];
  static
  {
    // message table, each entry XOR-encoded with a five byte key by character position
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
    for( int n = 0; n < encoded.length; n++ )
    {
      char[] c = encoded[n].toCharArray( );
      int p = 0;
      while (p < c.length)
      {
        c[p] = ( char ) ( c[p] ^ ( p % 5 == 0 ? 61 : p % 5 == 1 ? 99 :
          p % 5 == 2 ? 102 : p % 5 == 3 ? 14 : 104 ) );
        p++;
      }
      msg[n] = new String( c ).intern( );
    }
  }
}
