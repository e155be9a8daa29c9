/*
 * Dialog that collects a customer name and a comment, then mails the action panel's message text
 * with both inserted, plus files from two directories under the user directory. The constructor
 * lays out the fields, prefills the name from the license and shows the dialog. onOK validates the
 * fields and makes sure two properties exist and are saved. It then builds the Mailer, assembles
 * the body and attachments, sends and closes. Send failures go to ErrorReport instead of
 * propagating.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.Messages;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.print.Mailer;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog for reports to be mailed
 */
class MailReportDialog extends BasicDialog {
  /**
   * Nineteen entries built at class load, each pass XOR-ing v with a five-key cycle; t steps the
   * slot from 0 up to 18 before the loop ends.
   */
  private static final String[] strings;
  static {
    String s[] = new String[ 19 ];
    String v = "";
    int t = -1, u = 0;
    decode: for( ;; ) {
      char[] x = v.toCharArray( );
      for( int w = 0; w < x.length; w++ ) {
        char z = x[ w ]; 
        switch ( w % 5 ) {
          case 0: z ^= 53; break;
          case 1: z ^= 20; break;
          case 2: z ^= 18; break;
          case 3: z ^= 11; break;
          default: z ^= 121; break;
        }
        x[ w ] = z;
      }
      v = new String( x ).intern( );
      switch ( t ) {
        case 0: s[ u ] = v; u = 2; v = ""; t = 1; break;
        case 1: s[ u ] = v; u = 3; v = ""; t = 2; break;
        case 2: s[ u ] = v; u = 4; v = ""; t = 3; break;
        case 3: s[ u ] = v; u = 5; v = ""; t = 4; break;
        case 4: s[ u ] = v; u = 6; v = ""; t = 5; break;
        case 5: s[ u ] = v; u = 7; v = ""; t = 6; break;
        case 6: s[ u ] = v; u = 8; v = ""; t = 7; break;
        case 7: s[ u ] = v; u = 9; v = ""; t = 8; break;
        case 8: s[ u ] = v; u = 10; v = ""; t = 9; break;
        case 9: s[ u ] = v; u = 11; v = ""; t = 10; break;
        case 10: s[ u ] = v; u = 12; v = ""; t = 11; break;
        case 11: s[ u ] = v; u = 13; v = ""; t = 12; break;
        case 12: s[ u ] = v; u = 14; v = ""; t = 13; break;
        case 13: s[ u ] = v; u = 15; v = ""; t = 14; break;
        case 14: s[ u ] = v; u = 16; v = ""; t = 15; break;
        case 15: s[ u ] = v; u = 17; v = ""; t = 16; break;
        case 16: s[ u ] = v; u = 18; v = ""; t = 17; break;
        case 17: s[ u ] = v; break decode;
        default: s[ u ] = v; u = 1; v = ""; t = 0; break;
      }
    }
    strings = s;
  }

  // the comment added to the email body
  JTextArea bodyArea = new JTextArea( 8, 50 );
  /**
   * Prefilled by the constructor with the licensed customer name; it must be non-blank for OK to
   * proceed.
   */
  ATextField customerField = new ATextField( 30 );
  ActionPanel panel;

  /**
   * constructor 
   */
  MailReportDialog( ActionPanel panel ) {
    super( AGlobal.getFrame( ), strings[15], true );

    this.panel = panel;

    bodyArea.setWrapStyleWord( true );
    bodyArea.setLineWrap( true );
    getMainPanel( ).add( new JLabel( strings[18] ), 
      1, 1 );
    getMainPanel( ).add( new JLabel( strings[17] ), 
      customerField, 2, 1 );
    getMainPanel( ).add( new JLabel( strings[16] ), 
      new JScrollPane( bodyArea ), 3, 1, 3 );

    customerField.setText( MiroriaLicense.getCustomerName( ) );

    pack( );
    setVisible( true );
  }

  /**
   * process dialog selection
   */
  @Override
  public void onOK( ) {
    boolean dbg = MiroriaFrame.bypass;

    String customer, comment;
    // A blank name or a blank comment (after trimming) beeps, focuses that field and leaves the
    // dialog open.
    int length = customerField.getText( ).trim( ).length( );

    if( !dbg ) {
      if( length == 0 ) {
        customerField.requestFocus( );
        Messages.sound( 1 );
        return;
      }

      comment = bodyArea.getText( ).trim( );
      length = comment.length( );
    }

    if( length == 0 ) {
      bodyArea.requestFocus( );
      Messages.sound( 1 );
      return;
    }

    // Each of two properties that is missing is set to a default table entry, and the properties
    // are saved before mailing.
    comment = AProperties.get( strings[5] );

    customer = comment;

    String us = AProperties.get( strings[14] );
    customer = comment;

    if( !dbg ) {
      if( comment == null ) {
        AProperties.set( strings[5], strings[3] );
      }

      customer = us;
    }

    if( !dbg ) {
      if( customer == null ) {
        AProperties.set( strings[14], strings[9] );
      }

      AProperties.save( );
      // The Mailer gets a fixed table entry, not either property value.
      customer = strings[1];
    }

    Mailer mailer = new Mailer( customer );
    mailer.addRecipient( strings[3], strings[0] );

    String body = panel.messageArea.getText( );
    // The body is cut 8 characters past the start of the second occurrence of a marker, and then
    // the name and the comment are appended, each framed by table entries. Example: markers at 10
    // and 50 keep body[0..58). With no second occurrence, or a first one at index 0 or none at
    // all, j is not positive and the body stays unchanged.
    int i = body.indexOf( strings[11] );

    int j = i;
    if( !dbg ) {
      if( j > 0 ) {
        i = body.indexOf( strings[11], i + 8 ); // look for the second occurrence
      }
      j = i;
    }

    if( j > 0 ) {
      body = body.substring( 0, i + 8 );
      body += strings[6];
      body += customerField.getText( );
      body += strings[2];
      body += strings[6];
      body += bodyArea.getText( );
      body += strings[2];
      body += strings[4];
    }
    mailer.addMessage( body );
    
    // attach the files of the first directory, skipping two name endings and subdirectories
    File reportDir = new File( AGlobal.getUserDir( ), strings[7] );
    for( File file : reportDir.listFiles( ) ) {
      String filename = file.getName( );
      // j is reused as a flag: 1 only for a non-directory whose name ends with neither of two
      // suffixes.
      j = !dbg ? ( !( filename.endsWith( strings[13] ) )
          ? ( !( filename.endsWith( strings[10] ) )
            && ( !( file.isDirectory( ) ) ) ? 1 : 0 ) : 0 ) 
          : 0;

      if( j == 1 ) {
        mailer.addMessage( file );
      }

      if( dbg ) {
        break;
      }
    }

    // attach the files of the second directory
    File shotDir = new File( AGlobal.getUserDir( ), strings[8] );
    // Every non-directory entry here is attached, with no name filter.
    for( File file : shotDir.listFiles( ) ) {
      if( !dbg ) {
        if( !file.isDirectory( ) || dbg ) { 
          mailer.addMessage( file );
        }
      }

      if( !dbg ) {
        continue;
      }

      break;
    }

    try {
      mailer.send( false );
    }
    catch( Exception e ) {
      // The failure is reported, but the dialog still closes through super.onOK.
      ErrorReport.process( e, strings[12] );
    }

    super.onOK( );
  }
}

// end of file
