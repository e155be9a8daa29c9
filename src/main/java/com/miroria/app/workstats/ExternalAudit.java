/*
 * Schedules and runs external audits whose job list is fetched by FTP. Settings come from a
 * properties file in the configuration directory, are edited in a configuration dialog and are
 * written back by storeSettings. shouldRun decides from the frequency, day, machine name and
 * last-run date whether a run is due. A run downloads the job document, builds one AuditJob per
 * matching root child and opens a RunDialog. exportAudits writes each enabled job's output, either
 * a CSV dump of a SQL query or a file from an ExtWorker class, then uploads it encrypted to that
 * job's server and deletes it. The UI controls exist only after doConfig, so refreshForm,
 * validateEntries and save must follow it.
 */
package com.miroria.app.workstats;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Crypt;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.mainframe.MiroriaFrame;
import com.miroria.app.workstats.resource.Resource;

import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JLabel;

import org.hs.formlayout.FormPanel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.miroria.stubs.ftp.TelnetInputStream;
import com.miroria.stubs.ftp.TelnetOutputStream;
import com.miroria.stubs.ftp.FtpClient;

/**
 Runs the audit jobs described in a file fetched by FTP, exports
 their results and uploads them.
*/
public class ExternalAudit
{
   // Strings used by this class, XOR-encoded in the class file and
   // decoded when the class is loaded.
   private static final String[] Members = {
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode("")
      };

   // Settings fields
   protected String host;
   protected String user;
   /**
    * Kept in plain form in memory; only the stored property is shifted, by loadSettings and save.
    */
   protected String password;
   protected String outputDir;
   /**
    * Remote path of the job document; fetchFile splits it into directory components and a file
    * name.
    */
   protected String remoteFile;
   /**
    * Name of the only machine allowed to run the audit; save stores an empty string when none is
    * set.
    */
   protected String machineName;
   /**
    * Also used as the index into frequencyBox, so the combo items must be added in the order of
    * these codes.
    */
   protected int frequency = 1;
      // 0 = weekly
      // 1 = monthly
      // 2 = yearly
   protected int dayValue = 1;
   /**
    * Set only by loadSettings, and only when host, user, password and output directory are all
    * non-empty; shouldRun refuses to run while it is false.
    */
   protected boolean ready;
   /**
    * Holds the stored string values; loadSettings turns them into the fields above, and save and
    * exportAudits write them back through storeSettings.
    */
   protected Properties settings = new Properties();
   /**
    * Rebuilt at the start of every run from the fetched document; it stays null until run is first
    * called, and exportAudits iterates it.
    */
   protected ArrayList<AuditJob> jobs;

   // UI stuff

   protected ResourceBundle bundle = ResourceBundle.getBundle( Resource.class.getName() );
   /**
    * These controls are created only by doConfig; refreshForm, validateEntries and save use them
    * without null checks.
    */
   ACheckBox thisMachine;
   AComboBox frequencyBox;
   AComboBox dayBox;
   ATextField hostField;
   ATextField userField;
   ATextField outputDirField;
   ATextField remoteFileField;
   APasswordField passwordField;
   JLabel statusLabel;
   
   /**
    @return the frame title
   */
   final String getDialogTitle()
      {
      // Used as the title of error reports and as the header comment written into the settings
      // file.
      return bundle.getString(Members[37]);
      }

   /**
    Construct a new ExternalAudit object and load its settings.
   */
   public ExternalAudit()
      {
      try
         {
         File dir = AGlobal.getConfigDir();
         File file = new File( dir,Members[8] );
         // With no settings file the object keeps its defaults (frequency 1, dayValue 1) and ready
         // stays false, so shouldRun returns false.
         if( !file.exists() )
            return;
         FileInputStream f = new FileInputStream( file );
         settings.load( f );
         f.close();
         loadSettings();
         }
      catch( IOException e )
         {
         ErrorReport.process(e);
         }
      }

   void loadSettings()
      {
      // Convert settings into their true value
      String s = settings.getProperty( Members[6] );
      // A missing key gives parseInt a null, which also throws NumberFormatException, so an absent
      // or non-numeric value leaves the default in place.
      try { frequency = Integer.parseInt(s); }
      catch( NumberFormatException e ) {}
      s = settings.getProperty( Members[1] );
      try { dayValue = Integer.parseInt(s); }
      catch( NumberFormatException e ) {}
      host = settings.getProperty( Members[2] );
      user = settings.getProperty( Members[0] );

      // Decrypt password
      password = settings.getProperty( Members[3] );
      // Reverses the shift applied in save: character i was stored shifted by count-i-5, so for
      // three characters the offsets are -2, -3 and -4, and subtracting them restores the
      // original, e.g. stored 95 at position 0 becomes 97. The shift keeps the length, so count
      // equals the length used when saving.
      if( password != null && password.length() > 0 )
         {
         int count = password.length();
         StringBuffer buf = new StringBuffer();
         for( int i = 0; i < count; i++ )
            buf.append( (char)(password.charAt(i) - (count-i-5)) );
         password = buf.toString();
         }
      outputDir = settings.getProperty( Members[4] );
      remoteFile = settings.getProperty( Members[7] );
      machineName = settings.getProperty( Members[5] );

      // See if we have enough data so we can actually do something
      if( host == null )
         return;
      if( host.length() == 0 )
         return;
      if( user == null )
         return;
      if( user.length() == 0 )
         return;
      if( password == null )
         return;
      if( password.length() == 0 )
         return;
      if( outputDir == null )
         return;
      if( outputDir.length() == 0 )
         return;
      ready = true;
      }

   /**
    Run immediately, and display our progress dialog.
    @return <code>true</code> if the run was successful and
    no exceptions were generated, <code>false</code> otherwise.
   */
   public boolean run()
      {
      return run( false );
      }

   /**
    Run, either showing the progress dialog or starting it
    directly without displaying it.
    @param unattended invoked unattended
   */
   public boolean run( boolean unattended )
      {
      // The list is replaced before the fetch, so a failed run leaves an empty list rather than
      // the previous jobs.
      jobs = new ArrayList<AuditJob>();
      try
         {
         // fetchFile reports its own errors and returns null, in which case run returns false
         // without creating a dialog.
         File file = fetchFile(remoteFile);
         if( file != null )
            {
            DocumentReader vr = new DocumentReader(getDialogTitle(),true);
            Document doc = vr.readDocument(new FileInputStream(file));
            if( doc == null )
               {
               ErrorReport.write( bundle.getString(Members[35]) + file,getDialogTitle() );
               return false;
               }

            // Exceptions are allowed to propagate here so we
            // can land in the exception handler of this function
            Element root = doc.getDocumentElement();
            root.normalize();
            NodeList list = root.getChildNodes();
            // Only direct children of the root whose node name equals the job element name become
            // jobs; text nodes and other elements are skipped. Each AuditJob reads its settings
            // from its node and is given this object.
            for( int i = 0; i < list.getLength(); i++ )
               {
               Node child = list.item( i );
               if( child.getNodeName().equals(Members[36]) )
                  jobs.add( new AuditJob(this,child) );
               }
            RunDialog dialog = new RunDialog( this );
            // In unattended mode the dialog's OK action is invoked without making it visible.
            // Either way, run returns true once the dialog exists, so the value does not reflect
            // whether the jobs succeeded.
            if( unattended )
               dialog.onOK();
            else
               dialog.setVisible( true );
            return true;
            }
         return false;
         }
      catch( Exception e )
         {
         ErrorReport.process(e, getDialogTitle());
         }
      return false;
      }

   /**
    Run each enabled job, write its output file, upload it and
    delete it again.
   */
   boolean exportAudits( RunDialog d )
      {
      try
         {
         // The same medium date format supplies the file name's date part and the text of date and
         // timestamp columns, so both follow the default locale.
         DateFormat formatter =
            DateFormat.getDateInstance(DateFormat.MEDIUM);
         String dateString = formatter.format(new Date());
         // One statement is shared by every query job; under JDBC each executeQuery closes the
         // previous result set of the same statement.
         Statement stmt = AGlobal.getConnection().createStatement();
         Iterator iter = jobs.iterator();
         while( iter.hasNext() )
            {
            File file = null;
            AuditJob job = (AuditJob)iter.next();
            // Disabled jobs produce no file and no upload.
            if( !job.enabled )
               continue;
            String sql = job.query;
            String jobName = job.name;
            String className = job.workerClass;
            // A job without a worker class is a plain SQL export. Otherwise the named class is
            // loaded by reflection and must implement ExtWorker and have an accessible no-argument
            // constructor.
            if( className == null )
               {
               d.progress.append( Members[14] + bundle.getString(Members[15]) + jobName );
               // Output directory, job name, date and suffix are joined with no separator added,
               // so outputDir must end with its own path separator.
               String nm = outputDir + "" + jobName + "" + dateString + Members[13];
               // sanitizeFileName is applied to the whole path, so any invalid character in the
               // directory part is replaced as well.
               file = new File( sanitizeFileName(nm) );
               PrintStream ps = new PrintStream( new FileOutputStream(file) );
               ResultSet rs = stmt.executeQuery(sql);
               ResultSetMetaData md = rs.getMetaData();

               // Dump field names
               for( int i = 1; i <= md.getColumnCount(); i++ )
                  {
                  if( i > 1 )
                     ps.print( ',' );
                  ps.print( quoteField(md.getColumnLabel(i)) );
                  }
               ps.println();

               // Dump fields
               while( rs.next() )
                  {
                  for( int i = 1; i <= md.getColumnCount(); i++ )
                     {
                     if( i > 1 )
                        ps.print( ',' );
                     int type = md.getColumnType( i );
                     // Date and timestamp columns are read with getDate and printed in the medium
                     // date format without quoting, so only the date part is written. A null of
                     // any type leaves an empty field between the commas.
                     if( type == Types.DATE || type == Types.TIMESTAMP )
                        {
                        java.sql.Date v = rs.getDate( i );
                        if( v != null )
                           ps.print( formatter.format(v) );
                        }
                     else
                        {
                        String v = rs.getString( i );
                        if( v != null )
                           ps.print( quoteField(v) );
                        }
                     }
                  ps.println();
                  }
               ps.flush();
               ps.close();
               }
            else
               {
               ExtWorker worker = (ExtWorker)Class.forName(className).newInstance();
               String nm = outputDir + "" + jobName + "" +
                  dateString + "" + worker.getFileType();
               file = new File(sanitizeFileName(nm));
               d.progress.append( Members[14] + bundle.getString(Members[15]) + jobName );

               // Only a worker that starts successfully is polled, every 100 ms with no time
               // limit. A failed worker still leaves file set, so the upload step below runs for
               // it too.
               boolean success = worker.run( file );
               if( success )
                  while( !worker.isComplete() )
                     Thread.sleep(100L);
               }

            // Upload the file, then delete it
            if( file != null )
               {
               // The file is deleted whatever uploadFile returns, and each upload is followed by a
               // one-second pause.
               uploadFile( file.getPath(),job );
               file.delete();
               Thread.sleep(1000L);
               }
            }
         stmt.close();
         // The last-run date is stored only when every job finished without an exception;
         // shouldRun compares it with today so the audit runs at most once per day.
         settings.setProperty( Members[12], new DateParser().getCurrentDate() );
         storeSettings();
         return true;
         }
      catch( FileNotFoundException e )
         {
         // A file that cannot be created ends the whole export here, printing the stack trace
         // instead of going through ErrorReport; the remaining jobs do not run and no last-run
         // date is stored.
         e.printStackTrace();
         }
      catch( Exception e )
         {
         ErrorReport.process(e, getDialogTitle());
         }
      return false;
      }

   /**
    @return <code>value</code>, wrapped in double quotes if it contains one
   */
   private String quoteField( String value )
      {
      // Values that contain a comma but no double quote are written unwrapped, and quotes inside a
      // wrapped value are left as they are.
      if( value.indexOf('"') >= 0 )
         return '"' + value + '"';
      return value;
      }

   /**
    Display a Configuration dialog
    @return <code>true</code> if the user hit OK, <code>false</code>
    if Cancel
   */
   public boolean doConfig()
      {
      FormPanel panel = new FormPanel( 8,8,16,16 );

      thisMachine = new ACheckBox(bundle.getString(Members[30]));
      statusLabel = new JLabel();
      frequencyBox = new AComboBox();
      dayBox = new AComboBox();
      // Lets the day list show up to 30 entries without scrolling.
      dayBox.setMaximumRowCount( 30 );
      hostField = new ATextField( 30 );
      userField = new ATextField( 30 );
      passwordField = new APasswordField( 30 );
      outputDirField = new ATextField( 30 );
      remoteFileField = new ATextField( 30 );

      panel.add( new JLabel(bundle.getString(Members[26])), 0,1 );

      AButton browse = new AButton( bundle.getString(Members[21]) );
      panel.add( browse, 1,1 );

      panel.add( new JLabel(" "), 2,1 );
      panel.add( thisMachine, 4,1 );
      panel.add( statusLabel, 4,1 );
      panel.add( new JLabel(bundle.getString(Members[22])), frequencyBox, 6,1 );
      panel.add( new JLabel(bundle.getString(Members[23])), dayBox, 6,2 );
      panel.add( new JLabel(" "), 6,3 );
      panel.add( new JLabel(" "), 7,1 );
      panel.add( new JLabel(bundle.getString(Members[29])), outputDirField, 10,1 );
      panel.add( new JLabel(" "), 11,1 );
      panel.add( new JLabel(bundle.getString(Members[24])), hostField, 14,1 );
      panel.add( new JLabel(bundle.getString(Members[19])), userField, 15,1 );
      panel.add( new JLabel(bundle.getString(Members[27])), passwordField, 16,1 );
      panel.add( new JLabel(bundle.getString(Members[31])), remoteFileField, 19,1 );
      AButton fileButton = new AButton(bundle.getString(Members[18]));
      panel.add( fileButton, 20,1 );

      fileButton.addActionListener( new ConfigListener(this,panel) );
      AButton clearButton = new AButton(bundle.getString(Members[25]));
      panel.add( clearButton, 20,2 );
      clearButton.addActionListener( new ClearListener(this) );

      // ModeListener is registered before the items are added and before refreshForm sets the
      // selection, so it can receive the resulting selection changes.
      frequencyBox.addItemListener( new ModeListener(this) );
      frequencyBox.addItem(bundle.getString(Members[17]));
      frequencyBox.addItem(bundle.getString(Members[20]));
      frequencyBox.addItem(bundle.getString(Members[28]));

      // Runs after the controls are built, so the stored values appear in the form before the
      // dialog is shown.
      this.refreshForm();
      browse.addActionListener(new BrowseListener(this,panel));

      BasicDialog dlg = new ConfigDialog(this,AGlobal.getFrame(),bundle.getString(Members[16]),false);
      dlg.getContentPane().add( panel );
      dlg.pack();
      dlg.setVisible(true);
      // main calls save only when this is true, that is, when ConfigDialog does not report itself
      // cancelled once setVisible returns.
      return (!dlg.isCancelled())? true : false;
      }

   /**
    Takes the form entries into the settings fields.
    @return always <code>true</code>
   */
   public boolean validateEntries()
      {
      // Unlike save, this leaves frequency, dayValue, machineName and the stored properties
      // unchanged.
      host = hostField.getText();
      user = userField.getText();
      password = new String( passwordField.getPassword() );
      outputDir = outputDirField.getText();
      remoteFile = remoteFileField.getText();
      return true;
      }

   /**
    Refresh form with current values
   */
   final void refreshForm()
      {
      // With no machine name the label shows one bundle text, with another machine's name it shows
      // a second text followed by that name, and only a case-insensitive match with this machine
      // ticks the check box.
      if( machineName == null || machineName.length() == 0 )
         statusLabel.setText( ""+bundle.getString(Members[33])+"" );
      else if( machineName.equalsIgnoreCase(AGlobal.getMachineName()) )
         {
         thisMachine.setSelected( true );
         }
      else
         statusLabel.setText( ""+bundle.getString(Members[34])+machineName+"" );

      frequencyBox.setSelectedIndex( frequency );
      // dayValue is 1-based and the combo index 0-based, so day 1 selects index 0; save adds the 1
      // back, and the index must exist in dayBox.
      dayBox.setSelectedIndex( dayValue - 1 );
      hostField.setText( host );
      userField.setText( user );
      passwordField.setText( password );
      outputDirField.setText( outputDir );
      remoteFileField.setText( remoteFile );
      }

   /**
    Take the values from the dialog into the settings and store them.
   */
   public void save()
      {
      // machineName changes only when the box is ticked; leaving it unticked keeps the previously
      // stored machine.
      if( thisMachine.isSelected() )
         machineName = AGlobal.getMachineName();

      host = hostField.getText();
      user = userField.getText();
      password = new String( passwordField.getPassword() );
      outputDir = outputDirField.getText();
      remoteFile = remoteFileField.getText();
      frequency = frequencyBox.getSelectedIndex();
      dayValue = dayBox.getSelectedIndex() + 1;

      // Jump in and make sure we have a valid machine entry
      if( machineName == null )
         machineName = "";

      settings.setProperty( Members[5], "" + machineName );
      settings.setProperty( Members[6], "" + frequency );
      settings.setProperty( Members[1], "" + dayValue );
      settings.setProperty( Members[2], host );
      settings.setProperty( Members[0], user );

      // Encrypt password
      int count = password.length();
      StringBuffer buf = new StringBuffer();
      for( int i = 0; i < count; i++ )
         {
         // Character i is shifted by count-i-5, so for three characters the shifts are -2, -3 and
         // -4; loadSettings subtracts the same amounts. An empty password is stored as an empty
         // string.
         buf.append( (char)(password.charAt(i) + (count-i-5)) );
         }
      settings.setProperty(Members[3],new String(buf));

      settings.setProperty( Members[4], outputDir );
      settings.setProperty( Members[7], remoteFile );
      // ready is not recomputed here, so shouldRun in the same process still uses the readiness
      // found when the object was constructed.
      storeSettings();
      }

   /**
    Save the settings for this run.
   */
   void storeSettings()
      {
      try
         {
         File dir = AGlobal.getConfigDir();
         File file = new File( dir,Members[8] );
         // The whole property set is rewritten, including the last-run entry set by exportAudits.
         FileOutputStream f = new FileOutputStream( file );
         settings.store( f,getDialogTitle() );
         f.flush();
         f.close();
         }
      catch( IOException e )
         {
         ErrorReport.process(e, getDialogTitle());
         }
      }

   /**
    Check to see if we want the Audit engine to run.
    Controllable by the frequency and day selector boxes.
    @return <code>true</code> if we should run the audit engine
   */
   public boolean shouldRun()
      {
      if( !ready )
         return false;
      // Only the machine whose name was saved runs the audit, compared ignoring case; an empty
      // name never matches.
      if( machineName == null || !machineName.equalsIgnoreCase(AGlobal.getMachineName()) )
         return false;

      // Check the frequency selectors
      Calendar cal = Calendar.getInstance();
      // Frequency 0 compares dayValue with DAY_OF_WEEK, where Sunday is 1, so dayValue 2 means
      // Monday. Frequency 1 compares with the day of the month and 2 with the day of the year. A
      // value that never occurs, such as 8 for weekly, means the audit never runs.
      if( frequency == 0 )
         {
         int day = cal.get( Calendar.DAY_OF_WEEK );
         if( day != dayValue )
            return false;
         }
      if( frequency == 1 )
         {
         int day = cal.get( Calendar.DATE );
         if( day != dayValue )
            return false;
         }
      if( frequency == 2 )
         {
         int day = cal.get(Calendar.DAY_OF_YEAR);
         if( day != dayValue )
            return false;
         }

      // If we last ran on the same day as now, return false
      // otherwise return true.
      String s = settings.getProperty(Members[12]);
      // A missing or unparsable last-run value does not block the run.
      if( s != null )
         {
         DateParser vdp = new DateParser();
         Date date = vdp.parse( s );
         if( date != null )
            {
            Calendar lastCal = Calendar.getInstance();
            lastCal.setTime( date );
            // Only year, month and day are compared, so a second call on the same date returns
            // false whatever the time.
            if( cal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR) &&
               cal.get(Calendar.MONTH) == lastCal.get(Calendar.MONTH) &&
               cal.get(Calendar.DAY_OF_MONTH) == lastCal.get(Calendar.DAY_OF_MONTH) )
               return false;
            }
         }
      return true;
      }

   /**
    Download the given file by FTP into a temporary file.

    @param fileName the file name to download, optionally with a directory path
    @return the temporary file on success,
    or <code>null</code> if the download failed
   */
   File fetchFile( String fileName )
      {
      File file = null;
      Frame frame = AGlobal.getFrame();
      try
         {
         // The frame's busy state covers the whole transfer and is cleared in finally; the cast
         // requires the frame to be a MiroriaFrame.
         if( frame != null )
            ((MiroriaFrame)frame).setBusy( true );
         FtpClient client = new FtpClient();
         client.openServer( host );
         client.login( user,password );

         // The path is split at the last separator. For a name made of a, b and c joined by the
         // separator, the client changes into a, then b, and fetches c. StringTokenizer skips
         // empty components, and a null fileName throws here and is reported below.
         int i = fileName.lastIndexOf( Members[9] );
         String dir = null;
         String fn = fileName;
         if( i >= 0 )
            {
            dir = fileName.substring( 0,i );
            fn = fileName.substring( i+1 );
            }
         if( dir != null && dir.length() > 0 )
            {
            StringTokenizer tok = new StringTokenizer( dir,Members[9] );
            while( tok.hasMoreTokens() )
               client.cd( tok.nextToken() );
            }
         client.binary();
         TelnetInputStream in = client.get( fn );
         // The temporary file is removed only when the JVM exits; run does not delete it sooner.
         File temp = File.createTempFile( Members[10],Members[11] );
         temp.deleteOnExit();
         BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream(temp) );
         while( true )
            {
            // Copies byte by byte until read returns -1 at the end of the stream.
            int ch = in.read();
            if( ch < 0 )
               break;
            out.write( ch );
            }
         in.close();
         out.flush();
         out.close();
         client.closeServer();
         // Assigned only after every step succeeded, so any exception makes the method return
         // null.
         file = temp;
         }
      catch( Exception e )
         {
         ErrorReport.process(e, getDialogTitle());
         }
      finally
         {
         if( frame != null )
            ((MiroriaFrame)frame).setBusy(false);
         }
      return file;
      }

   /**
    Upload the specified file, encrypted with the job's password,
    to the job's server and directory.

    @param sourceFile the source filename
    @param job the job giving the server, login and target directory
    @return <code>true</code> on success
   */
   boolean uploadFile( String sourceFile, AuditJob job )
      {
      try
         {
         TelnetOutputStream out;
         FtpClient client = new FtpClient();
         client.openServer( job.host );
         client.login( job.user,job.password );
         // Unlike fetchFile's argument, job.directory holds only directories; each component is
         // entered before the put.
         if( job.directory != null && job.directory.length() > 0 )
            {
            StringTokenizer tok = new StringTokenizer( job.directory,Members[9] );
            while( tok.hasMoreTokens() )
               client.cd( tok.nextToken() );
            }
         client.binary();
         // The remote file takes the local file's name without its directory.
         out = client.put( new File(sourceFile).getName() );
         // The job's password is the key for Crypt, so the uploaded bytes are the encrypted form
         // of the local file.
         InputStream in = new Crypt( new String( job.password).toCharArray() ).
            encryptStream( new BufferedInputStream(
            new FileInputStream(sourceFile)) );
         while( in.available() > 0 )
            out.write( in.read() );
         in.close();
         out.flush();
         out.close();
         client.closeServer();
         return true;
         }
      catch( Exception e )
         {
         ErrorReport.process(e, getDialogTitle());
         // exportAudits ignores this result; the file is deleted either way.
         return false;
         }
      }

   /**
    @param old string to sanitize
    @return the string with invalid filename chars replaced with an underscore
   */
   private String sanitizeFileName(String old)
      {
      // Each character found in the invalid set becomes one underscore, so the result keeps the
      // input's length.
      String invalidChars = Members[32];
      StringBuffer buf = new StringBuffer();
      for( int i = 0; i < old.length(); i++ )
         {
         char ch = old.charAt(i);
         if( invalidChars.indexOf(ch) < 0 )
            buf.append( ch );
         else
            buf.append( '_' );
         }
      return buf.toString();
      }

   /**
    Configure and, when due, run the audit from the command line.
   */
   public static void main( String[] args )
      throws Exception
      {
      // Properties and the database connection are set up first, because the constructor reads the
      // configuration directory and exportAudits uses the shared connection.
      AProperties.load();
      AProperties.setupConnection( 0 );

      ExternalAudit audit = new ExternalAudit();
      boolean b = audit.doConfig();
      if( b )
         audit.save();
      // Uses the readiness found in the constructor, not the values just saved.
      b = audit.shouldRun();
      if( b )
         audit.run();
      // Ends the process once run returns, including any Swing threads still alive.
      System.exit(0);
      }

   /**
    Decode a string of the string table by XOR with a repeating
    five-value key.
   */
   private static String decode( String encoded )
      {
      // Each character is XORed with the key picked by its position modulo 5, so positions 0, 5
      // and 10 share a key. Applying the same operation twice returns the input.
      char[] chars = encoded.toCharArray();
      for( int i = 0; i < chars.length; i++ )
         {
         int key;
         switch( i % 5 )
            {
            case 0: key = 124; break;
            case 1: key = 56; break;
            case 2: key = 7; break;
            case 3: key = 2; break;
            default: key = 22; break;
            }
         chars[i] = (char)(chars[i] ^ key);
         }
      // Interned, so equal decoded strings share one instance.
      return new String( chars ).intern();
      }
   }
