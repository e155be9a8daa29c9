/*
 * Connects to a remote patient host over TCP, runs patient searches there and exposes the returned
 * records through a cursor, then copies a chosen record into a RecordTree and links it to a local
 * database row. initHISInterface reads host, port and alternate port from the application
 * properties and must succeed before search. search sends its request again and again on the
 * primary port, adding each batch of record strings to results until a batch comes back empty.
 * next and getObject walk those strings, using fieldMap to turn field names into '^' token
 * positions, and lookupPatient and getData read the same cursor. getData calls lookupRecordId on
 * the alternate port, and findOrCreateRecord inserts or updates a local row for each reply entry
 * it tries; every connection clears results and shares the socket and log fields, which are closed
 * when the request ends.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.DataMap;
import com.miroria.api.data.IdGen;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.db.SqlString;
import com.miroria.app.plist.resource.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * One instance holds one result set, one socket and one log stream at a time, so a search and a
 * lookupRecordId on the same instance share and reset that state.
 */
public class PMIInterface implements HISInterface
{
   /**
    * Raw record strings from the host, one per entry; getObject casts each back to String and
    * tokenizes it on '^'. search fills it and every connect empties it.
    */
   private ArrayList<Object> results = new ArrayList<Object>();
   /**
    * Cursor into results: -1 means before the first record, and getObject returns null until next
    * or getData has moved it into range.
    */
   private int               rowIndex = -1;
   String                  host;
   /**
    * Default ports, kept when the matching property fails to parse; search connects on port and
    * lookupRecordId on altPort.
    */
   int                     port = 9000;
   int                     altPort = 9280;
   private boolean           logEnabled = false;
   /**
    * connect opens a new stream when logging is on, and the finally block of the request that
    * opened it closes it.
    */
   PrintStream               logStream = null;
   private Socket            socket;
   /**
    * Shared by all instances; it formats birth dates for search criteria and parses date fields in
    * getObject. It is assigned in the static block once the string table is built.
    */
   private static SimpleDateFormat dateFormat;
   
   /**
    * Maps each field name either to an Integer token position or to an int array of positions,
    * whose tokens getObject joins into one value.
    */
   private DataMap<Object> fieldMap = new DataMap<Object>();
   
   /**
    * Instance initialisers run after class initialisation, so the string table is already filled
    * when these read it.
    */
   private String requestPrefix = strings[21]; 
   private String updatePrefix = strings[14];

   /**
    * Positions are zero-based token indexes within a record; positions 20 and 21 are not mapped
    * here because getData reads them directly.
    */
   public PMIInterface()
   {
      fieldMap.put(strings[27], new Integer( 0));
      fieldMap.put(strings[18], new Integer( 1));
      fieldMap.put(strings[22], new Integer( 2));
      fieldMap.put(strings[16], new Integer( 5));
      // Array entries are joined: for tokens g, h and i at positions 6, 7 and 8, the result is "g
      // h i" with the default space delimiter.
      fieldMap.put(strings[28], new int [] { 6, 7, 8 } );
      fieldMap.put(strings[20], new Integer( 9));
      fieldMap.put(strings[30], new Integer( 11));
      fieldMap.put(strings[25], new int [] { 13, 14 });
      fieldMap.put(strings[17], new Integer( 15));
      fieldMap.put(strings[15], new Integer( 16));
      fieldMap.put(strings[29], new Integer( 17));
      fieldMap.put(strings[23], new Integer( 18));
      fieldMap.put(strings[19], new Integer( 27));
      fieldMap.put(strings[26], new int [] { 28, 29, 30, 31, 32 } );
      fieldMap.put(strings[24], new int [] { 38, 39 });
   }
   
   public String toString()
   {
      return(strings[40]);
   }
   
   public boolean isHISInitialised()
   {
      // Always reports initialised; whether the settings are present is decided by
      // initHISInterface instead.
      return(true);
   }
   
   public boolean configure()
   {
      ATextField        hostTF = new ATextField( 20);
      // Grouping is switched off so that a port such as 9280 is shown and read without a grouping
      // separator.
      DecimalFormat     df = new DecimalFormat( strings[2]);
      df.setGroupingUsed( false);
      NumericTextField  portNTF = new NumericTextField( 6, df);
      NumericTextField  altPortNTF = new NumericTextField( 6, df);
      BasicDialog       dialog = new PMIConfigDialog( this, AGlobal.getFrame(), this.toString(),
                                                    hostTF, portNTF, altPortNTF);
      dialog.getMainPanel().add( new JLabel(strings[1]), hostTF, 1, 1);
      dialog.getMainPanel().add( new JLabel(strings[0]), portNTF, 2, 1);
      dialog.getMainPanel().add( new JLabel(strings[3]), altPortNTF, 3, 1);
      // Reloads the settings from the properties; only a full set of host, port and alternate port
      // pre-fills the fields, otherwise they start empty.
      boolean           res = initHISInterface();
      
      if (res)
      {
         hostTF.setText( host);
         portNTF.setValue( port);
         altPortNTF.setValue( altPort);
      }
      dialog.pack();
      dialog.setVisible( true);
      // Returns true unless the dialog reports that it was cancelled.
      res = dialog.isCancelled();         
      return(!res);      
   }

   /**
    * Initialise the HIS interface
    */
   public boolean initHISInterface()
   {
      String portStr;
      String altPortStr;
      // The settings are checked in turn and each must be present and non-empty; a missing host,
      // port or alternate port returns false, although host has already been overwritten by then.
      // A non-numeric port is reported, but the earlier value (9000 or 9280 by default) stays and
      // setup still succeeds.
      host = AProperties.get( strings[34]);
      if (host != null) 
      {
         if (host.length() != 0) 
         {
            portStr = AProperties.get( strings[33]);
            if (portStr != null) 
            {
               if (portStr.length() != 0) 
               {
                  try
                  {
                     port = Integer.parseInt( portStr);
                  }
                  catch (Exception e)
                  {
                     ErrorReport.process( e, strings[10]);
                  }
                  altPortStr = AProperties.get( strings[36]);
                  if (altPortStr != null) 
                  {
                     if (altPortStr.length() != 0) 
                     {
                        try
                        {
                           altPort = Integer.parseInt( altPortStr);
                        }
                        catch (Exception e)
                        {
                           ErrorReport.process( e, strings[10]);
                        }
                        // Logging is enabled only when this property's value equals strings[32].
                        logEnabled = AProperties.get( strings[35], strings[31]).equals( strings[32]);
                        return(true);
                     }
                  }
               }
            }
         }
      }
      return(false);
   }

   /**
    * @return a toolbar button for performing patient searches
    */
   public PatientListButton getButton()
   {
      PatientListButton button;
      AResource         res;

      button = new PatientListButton();
      // The label and the mnemonic both come from the application's resource bundle for the
      // current locale, looked up by the same key.
      res = (AResource) ResourceBundle.getBundle( Resource.class.getName(),
                                                  Lang.getCurrentLocale());
      button.setText( res.getString( strings[4]));
      button.setMnemonic( res.getMnemonic( strings[4]));
      return(button);
   }

   /**
    * @param surname
    * @param forename
    * @param birthDate
    * @param hospNo
    * @return true if the information provided is sufficient to attempt a 
    * search of the HIS, false otherwise
    */
   public boolean canSearch( String surname,
                             String forename,
                             Date birthDate,
                             String hospNo,
                             String postCode)
   {
      // Any one of surname, forename, birth date or hospital number is enough, and postCode is
      // ignored. A null string that is reached throws NullPointerException; for example, a
      // non-empty surname short-circuits before forename is checked.
      return(surname.length() > 0 || forename.length() > 0 ||
             birthDate != null || hospNo.length() > 0);
   }

   /**
    * @return true if the hospital number is used as the key
    */
   public boolean isHospNoKey()
   {
      // Patients are matched instead in lookupPatient, by the fields at token positions 0 and 1.
      return(false);
   }

   /**
    * @return true always
    */
   public boolean cleanupHISInterface()
   {
      return(true);
   }

   /**
    * Clear the search results
    */
   public void clear()
   {
      results.clear();
      // Resetting to -1 makes the next call to next move to the first record.
      rowIndex = -1;
   }

   /**
    * Create socket connection to Plist host
    * @param primary true to use the primary port, false for the alternate port
    * @return true if successful, false on error.
    */
   private boolean connect( boolean primary)
   {
      InetAddress       addr;
      File              logFile;

      // Every connection drops the previous results and cursor, including the ones made through
      // lookupRecordId, so callers must read search results before any further lookup.
      clear();
      try
      {
         // Failures to resolve the host or to open the socket are reported, not thrown.
         if ((addr = InetAddress.getByName( host)) == null)
         {
            return(false);
         }
         socket = new Socket( addr, primary ? port : altPort);
         // A read on this socket that waits longer than 2000 ms throws SocketTimeoutException.
         socket.setSoTimeout( 2000);
      }
      catch (Exception e)
      {
         ErrorReport.process( e, strings[42]);
      }
      if (logEnabled)
      {
         try
         {
            // Each connection writes to a new temp file in a subdirectory of the user directory,
            // so the requests of each call are logged separately.
            logFile = File.createTempFile( strings[43], 
                                           strings[41], 
                                           new File( AGlobal.getUserDir(), 
                                                     strings[41]));
            logStream = new PrintStream( new FileOutputStream( logFile));
         }
         catch (IOException e)
         {
            ErrorReport.process( e);
         }         
      }
      // Success means only that a socket object exists; the log file is optional, and a failure to
      // create it does not change the result.
      return(socket != null);
   }
   
   /**
    * Search the HIS for matching records.
    *
    * @param surname
    * @param forename
    * @param birthDate
    * @param hospNo
    * @return the number of records read.
    */
   public int search( String surname,
                      String forename,
                      Date birthDate,
                      String hospNo,
                      String postCode) throws HISInterfaceException
   {
      Iterator          it;
      StringBuffer      reqSb = new StringBuffer();
      String            plistResults;
      StringBuffer      criteria = new StringBuffer( strings[44]);
      PlistLineReader   plReader;
      InputStream       inStream;
      PrintStream       outStream;
      int               numResults;
      boolean           firstRequest = true;
      
      // Searches use only the primary port; if connect fails nothing is sent, and the result count
      // of the just-cleared list, 0, is returned.
      if (connect( true)) 
      {
         // The header is the prefix, the current user's name and a fixed separator; the same
         // header opens each repeated request and the closing one.
         reqSb.append( requestPrefix);
         reqSb.append( AGlobal.getCurrentUser().getUserName());
         reqSb.append( strings[48]);

         // A null criterion is left out while the fixed separators are still appended, so each
         // later value keeps its position.
         if (hospNo != null) criteria.append( hospNo);
         criteria.append( strings[46]);
         if (forename != null) criteria.append( forename);
         criteria.append( "");
         if (surname != null) criteria.append( surname);
         criteria.append( strings[45]);
         // Birth dates use the shared dateFormat, so search criteria and the date fields parsed in
         // getObject follow the same layout.
         if (birthDate != null) criteria.append( dateFormat.format( birthDate));
         criteria.append( strings[47]);
         
         try
         {
            // create input and output streams
            inStream = socket.getInputStream();
            outStream = new PrintStream( socket.getOutputStream());
            // repeat the request for as long as the host keeps returning records
            loop : for (;;) 
            {
               outStream.print( reqSb.toString() +
                                (firstRequest ? "" : "") +
                                criteria.toString());
               if (logStream != null) 
               {
                  logStream.println(strings[6] + 
                                    reqSb.toString() +
                                    (firstRequest ? "" : "") +
                                      criteria.toString());
               }
               firstRequest = false;
               // Each pass builds a new reader on the same input stream and adds its records to
               // results, so the count returned is the total over all passes; for example, passes
               // yielding 20, 20 and 0 records return 40.
               plReader = new PlistLineReader( this, inStream);
               plistResults = plReader.getHeader();
               // When the header does not match the compared value, any reply body is shown in an
               // error dialog and the request is closed without storing records from that pass.
               if (!plistResults.equals("")) 
               {
                  plistResults = plReader.getBody();
                  if (plistResults != null && plistResults.length() > 0) 
                  {
                     JOptionPane.showMessageDialog( AGlobal.getFrame(), plistResults, strings[10], JOptionPane.ERROR_MESSAGE);
                  }
               }
               else
               {
                  it = plReader.iterator();
                  numResults = 0;
                  while (it.hasNext())
                  {
                     results.add( it.next());
                     numResults++;
                  }
                  // Only an empty batch ends the loop; the header then goes out with the end
                  // marker strings[7] to close the request.
                  if (numResults != 0)
                  {
                     continue loop;
                  }
               }
               // no more records, end the request
               outStream.print( reqSb.toString() + strings[7]);
               if (logStream != null) 
               {
                  logStream.println(strings[6] + 
                                    reqSb.toString() +
                                    strings[7]);
               }
               break;
            }
         }
         catch( Exception e)
         {
            // On any failure the error is reported and 0 is returned, even if earlier passes
            // already added records to results.
            ErrorReport.process( e, strings[10]);
            return(0);
         }
         finally
         {
            // Runs on the normal exit and on the early error return alike, closing the socket
            // first and then this call's log file.
            try 
            {
               if (socket != null) 
               {
                  if (!socket.isClosed())
                  {
                     socket.close();
                  }
               }
               if (logStream != null) 
               {
                  logStream.flush();
                  logStream.close();
               }
            }
            catch (IOException e) { }
         }
      }
      // Returns the stored total, which next and getData then walk by index.
      return(results.size());
   }

   /**
    * Get next record
    *
    * @return true if more data available
    */
   public boolean next()
   {
      // Pre-increments: with two results, successive calls return true, true and then false,
      // leaving rowIndex at 2, where getObject yields null.
      return(++rowIndex < results.size());
   }

   /**
    * Get the value of the named field
    *
    * @param fieldName
    * @return the field value
    */
   public Object getObject( String fieldName)
   {
      String            record;
      Object            obj;
      FieldTokenizer         ggi;
      int []            a;
      String            delim;
      String            s;
      String            tok;
      int               tokid;
      StringBuffer      sb;
                       
      if (rowIndex >= 0) 
      {
         if (rowIndex < results.size()) 
         {
            delim = " ";
            // Joined values use a space unless the field name contains strings[37] after its first
            // character, in which case strings[39] separates them.
            if (fieldName.indexOf( strings[37]) > 0) delim = strings[39];
            record = (String) results.get( rowIndex);
            // Names that are not in fieldMap return null.
            if ((obj = fieldMap.get( fieldName)) != null) 
            {
               if (obj instanceof Integer) 
               {
                  // A single-position field returns the raw token, or null when the record has too
                  // few tokens.
                  tok = getToken( record, ((Integer) obj).intValue());
                  if (tok != null) 
                  {
                     s = (fieldName.toUpperCase());
                     // When the upper-cased name contains strings[38] after its first character,
                     // the token is parsed as a date, and a token that cannot be parsed returns
                     // null rather than the text.
                     if (s.indexOf(strings[38]) > 0) try
                     {
                        return(dateFormat.parse( tok));
                     }
                     catch (ParseException e)
                     {
                        return(null);
                     }
                  }
                  return(tok);
               }
               else
               {
                  a = (int []) obj;
                  sb = new StringBuffer();
                  // Walks every token once and appends those whose position is listed, adding a
                  // delimiter only when the buffer does not already end with one. So tokens g,
                  // empty, i at positions 6, 7 and 8 give "g i", while g, h, empty gives "g h "
                  // with a trailing delimiter.
                  for (ggi = new FieldTokenizer( this, record, '^'), tokid = 0;
                       ggi.hasMoreTokens();) 
                  {
                     tok = ggi.nextToken();
                     for (int i = 0; i < a.length; i++) 
                     {
                        if (a[i] == tokid) 
                        {
                           if (sb.length() > 0)
                           {
                              if (!(sb.toString().endsWith(delim)))
                              {
                                 sb.append(delim);
                              }
                           }
                           sb.append(tok);
                        }
                     }
                     tokid++;
                  }
                  return(sb.toString());
               }
            }
         }
      }
      return(null);
   }
   
   /**
    * Returns the zero-based idx-th token of s from a '^' FieldTokenizer, or null when s yields no
    * more than idx tokens.
    */
   private String getToken( String s, int idx)
   {
      String            tok;

      FieldTokenizer ggi = new FieldTokenizer(this, s, '^');
      for (int i = 0; ggi.hasMoreTokens();) 
      {
         tok = ggi.nextToken();
         if (i++ == idx)
            return( tok);
      }
      return( null);
   }

   /**
    * Look up the current record in the local database
    *
    * @return the id found, or 0 if there is none
    */
   public int lookupPatient()
   {
      String            keyValue;
      String            altKeyValue;
      String            sql = null;
      int               id = 0;
      Statement         stmt;
      ResultSet         rset;

      // Needs a current row set by next or getData; otherwise no query is run and 0 is returned.
      if (rowIndex < 0 || rowIndex >= results.size())
      {
         return(0);
      }
      // Matches first on the field at token position 0, then falls back to the field at position 1
      // when no id was found.
      keyValue = (String) getObject( strings[27]);
      if (keyValue != null && keyValue.length() > 0)
      {
         sql = strings[50] + SqlString.format( keyValue) + "";
      }
      if (sql == null)
      {
         return(0);
      }
      try
      {
         stmt = AGlobal.getConnection().createStatement();
         rset = stmt.executeQuery( sql);
         // Only the first column of the first matching row is used; any further rows are ignored.
         if (rset.next())
         {
            id = rset.getInt( 1);
         }
         rset.close();
         stmt.close();
      }
      catch (Exception e)
      {
         // A failed query is reported and leaves id at 0, which sends control into the fallback
         // below.
         ErrorReport.process( e);
      }
      if (id == 0)
      {
         // fall back to the second key
         altKeyValue = (String) getObject( strings[18]);
         if (altKeyValue != null && altKeyValue.length() > 0)
         {
            sql = strings[49] + SqlString.format( altKeyValue) + "";
         }
         if (sql == null)
         {
            return(0);
         }
         try
         {
            stmt = AGlobal.getConnection().createStatement();
            rset = stmt.executeQuery( sql);
            if (rset.next())
            {
               id = rset.getInt( 1);
            }
            rset.close();
            stmt.close();
         }
         catch (Exception e)
         {
            ErrorReport.process( e);
         }
      }
      // A result of 0 means neither key matched a local row.
      return(id);
   }

   /**
    * @return true if there is any data available, false otherwise.
    */
   public boolean hasData()
   {
      return(results.size() > 0);
   }
   
   /**
    * Copy the specified record into the supplied RecordTree
    * 
    * @param rtree heirarchical data tree
    * @param keyFieldId index of the record to copy
    * @return false if there are no records, true otherwise
    */
   public boolean getData( RecordTree rtree,
                           int keyFieldId,
                           boolean stripMiddle)
   {
      Object            obj;
      String            record;
      String            encounter;
      String            tok;
      String            tok2;
      int               id;
      boolean           isEpisode = false;
      Iterator          it;
      String            key;
      
      // The cursor moves to the requested index without a range check. Out of range, each
      // getObject returns null and the token lookup below throws and is reported, yet true is
      // still returned.
      rowIndex = keyFieldId;
      if (results.size() == 0) 
      {
         return(false);
      }
      // The encounter field decides whether episode fields are pushed; isEpisode stays false when
      // that field is null.
      encounter = (String) (getObject( PMIInterface.strings[19]));
      if (encounter != null) 
      {
         if (encounter.equals("")) isEpisode = true;
         else if (encounter.equals("")) isEpisode = true;
      }
      // Every mapped field with a value is copied. Keys starting with strings[51] go to episode
      // data only for episodes, dates keep their type, and other strings are stored as text.
      for (it = fieldMap.keySet().iterator(); it.hasNext();) {
         key = (String) it.next();
         if ((obj = getObject( key)) != null) 
         {
            if (key.startsWith( strings[51])) 
            {
               if (isEpisode) {
                  // Each episode value is wrapped in a Variable assigned from the field text
                  // before it is pushed.
                  Variable v = new Variable( null);
                  v.Assign( (String) obj);
                  rtree.pushEpisodeData( key, v);
               }
            }
            else if (obj instanceof String)
            {
               rtree.store( key, (String) obj, null);
            }
            else if (obj instanceof java.util.Date)
            {
               rtree.store( key, (java.util.Date) obj, null);
            }
            else
            {
               rtree.store( key, obj.toString(), null);
            }
         }         
      }
      try 
      {
         record = (String) (results.get( rowIndex));
         // Tokens 20 and 21 go to the host as the reference type and code, and a positive id is
         // stored in the tree under strings[52].
         tok = getToken( record, 20);
         tok2 = getToken( record, 21);
         if ((tok != null) && tok2 != null) 
         {
            // lookupRecordId opens a new connection, which clears results and resets the cursor,
            // so after this step the search results are no longer available to next or getObject.
            id = lookupRecordId( tok, tok2);
            if (id > 0) 
            {
               rtree.store( strings[52], id, null);
            }
         }
      }
      catch (Exception e)
      {
         ErrorReport.process( e, strings[42]);
      }
      return(true);
   }

   /**
    * Look up (and create if necessary) the local record matching the
    * specified code.
    * 
    * @param type reference type sent to the host
    * @param code reference code
    * @return the record id or 0 if not found
    */
   int lookupRecordId( String type, String code)
   {
      StringBuffer      reqSb;
      StringBuffer      data;
      InputStream       inStream;
      PrintStream       outStream;
      int               refId = 0;
      PlistLineReader   plReader;
      String            plistResults;

      // Uses the alternate port; if it cannot connect, 0 is returned without sending a request.
      if (connect( false)) 
      {
         try
         {
            // Same header layout as search, but with the update prefix and a different separator.
            reqSb = new StringBuffer( updatePrefix);
            reqSb.append( AGlobal.getCurrentUser().getUserName());
            reqSb.append( strings[8]);
            
            data = new StringBuffer( strings[5]);
            data.append( type);
            data.append( "");

            // create input and output streams
            inStream = socket.getInputStream();
            outStream = new PrintStream( socket.getOutputStream());
            // send request
            outStream.print( reqSb.toString() + data.toString());
            if (logStream != null) 
            {
               logStream.println(strings[6] + 
                                 reqSb.toString() + data.toString());
            }
            plReader = new PlistLineReader( this, inStream);
            plistResults = plReader.getHeader();
            // When the header matches, entries are tried in order; the first positive id from
            // findOrCreateRecord wins, and the remaining entries are skipped.
            if (plistResults.equals("")) 
            {
               for (Iterator it = plReader.iterator(); it.hasNext();) {
                  refId = findOrCreateRecord( (String) it.next(), code);
                  if (refId > 0) 
                  {
                     break;
                  }
               }
            }
            // The closing request goes out whatever the header was, as the end step in search
            // does.
            outStream.print( reqSb.toString() + strings[7]);
            if (logStream != null) 
            {
               logStream.println(strings[6] + 
                                 reqSb.toString() +
                                 strings[7]);
            }
         }
         catch (Exception e)
         {
            // ignore, keep any id already found
         }
         finally
         {
            // Closes the socket and then the log on both the normal and the error exit; failures
            // while closing are ignored.
            try 
            {
               if (socket != null) 
               {
                  if (!socket.isClosed())
                  {
                     socket.close();
                  }
               }                  
               if (logStream != null) 
               {
                  logStream.flush();
                  logStream.close();
               }
            }
            catch (Exception e)
            {
               // ignore
            }
         }
      }
      // Returns 0 when there is no connection, no matching entry, or a failure before a match.
      return(refId);
   }
   
   /**
    * Find the local record for the given host entry, creating or updating
    * it as needed.
    *
    * @return the record id, or 0 if the entry does not match the code or on error
    */
   int findOrCreateRecord( String reqId, String code)
   {
      FieldTokenizer         ggi;
      int               tokIdx;
      String            tok;
      String            plCode = null;
      String            plData0 = null;
      String            plData1 = null;
      String            plData2 = null;
      String            plData3 = null;
      String            plReqName = null;
      String            plReqSurname = null;
      
      // Keeps only the tokens at positions 0, 1, 4, 5, 6, 7 and 9; position 0 is the host code
      // used to find the local row, and the others become data columns.
      ggi = new FieldTokenizer( this, reqId, '^');
      // A mismatch at token 14 rejects the entry before any database work, but an entry with fewer
      // than 15 tokens is never checked and goes on to be stored.
      for (tokIdx = 0; ggi.hasMoreTokens(); tokIdx++) {
         tok = ggi.nextToken();
         if (tokIdx == 0)
         {
            plCode = tok;
         }
         else if (tokIdx == 1)
         {
            plReqName = tok;
         }
         else if (tokIdx == 4)
         {
            plReqSurname = tok;
         }
         else if (tokIdx == 5)
         {
            plData0 = tok;
         }
         else if (tokIdx == 6)
         {
            plData1 = tok;
         }
         else if (tokIdx == 7)
         {
            plData2 = tok;
         }
         else if (tokIdx == 9)
         {
            plData3 = tok;
         }
         else if (tokIdx == 14)
         {
            // the entry must belong to the requested code
            if (!code.equalsIgnoreCase( tok))
            {
               return(0);
            }
         }
      }
      try {
         int plRefId = 0;
         // The select binds the host code and the requested code, and the first column of the
         // first row is the existing id.
         PreparedStatement stmt = AGlobal.getConnection().prepareStatement( PMIInterface.strings[11]);
         stmt.setString( 1, plCode);
         stmt.setString( 2, code);
         ResultSet rset = stmt.executeQuery();
         if (rset.next()) {
            plRefId = rset.getInt( 1);
         }
         rset.close();
         if (plRefId == 0) {
            // With no existing row, a new id comes from IdGen for key strings[13], and a row is
            // inserted holding the fixed values 1 and 2 in parameters 2 and 9 alongside both
            // codes.
            plRefId = IdGen.getNextId( PMIInterface.strings[13]);
            assert plRefId > 0;
            // insert row
            stmt = AGlobal.getConnection().prepareStatement( PMIInterface.strings[9]);
            stmt.setInt( 1, plRefId);
            stmt.setInt( 2, 1);
            stmt.setString( 3, plReqName);
            stmt.setString( 4, plReqSurname);
            stmt.setString( 5, plData0);
            stmt.setString( 6, plData1);
            stmt.setString( 7, plData2);
            stmt.setString( 8, plData3);
            stmt.setInt( 9, 2);
            stmt.setString( 10, plCode);
            stmt.setString( 11, code);
            stmt.executeUpdate();
         } else {
            // update row
            stmt = AGlobal.getConnection().prepareStatement( PMIInterface.strings[12]);
            stmt.setString( 1, plReqName);
            stmt.setString( 2, plReqSurname);
            stmt.setString( 3, plData0);
            stmt.setString( 4, plData1);
            stmt.setString( 5, plData2);
            stmt.setString( 6, plData3);
            stmt.setInt( 7, plRefId);
            stmt.executeUpdate();
         }
         stmt.close();
         // Changes are committed on the shared connection before the id is returned, and any
         // failure is reported and gives 0.
         AGlobal.getConnection().commit();
         return( plRefId);
      } catch (Exception e) {
         ErrorReport.process( e, PMIInterface.strings[10]);
      }
      return 0;
   }

   public static void main( String[] args)
   {
      int res;
      PMIInterface  pmii;
      // Properties are loaded first because initHISInterface reads them; the reference lookup runs
      // only when setup succeeded, and the exit code is 0 either way.
      AProperties.load();
      pmii = new PMIInterface();
      res = pmii.initHISInterface() ? 1 : 0;
      if (res != 0)
      {
         pmii.lookupRecordId( strings[53], strings[54]);
      }
      System.exit( 0);
   }
   
   static final String[] strings;
   static {
     // string table, each entry XOR-decoded with a five-value key
     String[] encoded = {
       "", "", "", "", "", "", "", "",
       "", "", "", "", "", "", "", "",
       "", "", "", "", "", "", "", "",
       "", "", "", "", "", "", "", "",
       "", "", "", "", "", "", "", "",
       "", "", "", "", "", "", "", "",
       "", "", "", "", "", "", "", ""
     };
     // Each encoded entry becomes one string of the same length, every char combined with the
     // constant chosen by its position modulo 5; for example, position 7 uses the case 2 value.
     // Results are interned.
     strings = new String[ encoded.length];
     for (int n = 0; n < encoded.length; n++) {
       char[] temp = encoded[n].toCharArray();
       for (int i = 0; i < temp.length; i++) {
         switch (i % 5) {
           case 0:
             temp[i] = (char) (temp[i] ^ 79);
             break;
           case 1:
             temp[i] = (char) (temp[i] ^ 49);
             break;
           case 2:
             temp[i] = (char) (temp[i] ^ 23);
             break;
           case 3:
             temp[i] = (char) (temp[i] ^ 9);
             break;
           default:
             temp[i] = (char) (temp[i] ^ 122);
         }
       }
       strings[n] = new String( temp).intern();
     }
     // Must come after the loop because the date pattern is read from the table, which is why the
     // static field is set here rather than where it is declared.
     dateFormat = new SimpleDateFormat( PMIInterface.strings[55]);
   }
}
