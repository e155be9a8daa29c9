/*
 * Connects the patient list to an external lookup program: search runs that program in the base
 * directory with the mode and a number-plus-suffix key, waits for it to write an output file, and
 * reads the file's first line. Depending on the mode, the line is parsed either field by field in
 * parseRecord, which also looks up, inserts or updates rows through the application connection, or
 * by a parser manager with four segment parsers in parseResponse. Both parsers fill the shared
 * results map. Callers then read that single record through next, getObject, hasData, getData and
 * lookupPatient, and clear resets the map and cursor at the start of each search. initHISInterface
 * has to run before search, because it sets the mode and the static base directory that the
 * command and output file use. Text constants are read from a table decoded once when the class
 * loads.
 */
package com.miroria.app.plist.interfaces.ZIS;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.IdGen;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.SqlString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Implements HISInterface. One instance holds the results of one search at a time, while
 * baseDirectory is static and so shared by every instance.
 */
@SuppressWarnings("unchecked")
public class ZISInterface implements HISInterface
{
    /** the encoded string table, decoded when the class is loaded **/
    private static final String[] strings;

    /**
     * Java runs static initializers in textual order, so this block runs before the static fields
     * below it. supportedModes reads entries 37 and 49, so the table must be filled first or class
     * initialization fails with a NullPointerException.
     */
    static
    {
        // Sixty-four entries, indexes 0 to 63; every strings[n] used below must stay under 64.
        String[] table = new String[64];
        for(int i = 0; i < table.length; i++)
        {
            // Each entry passes through toChars and then decode, the two steps described at those
            // methods.
            table[i] = decode(toChars(""));
        }
        strings = table;
    }

    /** the results of the search */
    HashMap<String, Object> results = new HashMap<String, Object>();
    /** the position in the search results */
    int position;

    /** the base directory */
    static String baseDirectory = decode(toChars(""));

    /** supported interface modes **/
    public static final String []supportedModes = {strings[37]
    												,strings[49]
    												};
    /** the mode for the interface to run in **/
    String mode = "";

    /**
     * Serves as the interface's display name and as the title passed to the settings dialog in
     * configure.
     */
    public String toString()
    {
        return strings[58];
    }

    /**
     * Builds the settings dialog with a 40-column path field, loads the current settings into it
     * and shows it. Returns true unless the dialog reports that it was cancelled.
     */
    public boolean configure()
    {
        boolean fTmp = false;
        
        final ATextField filePathField = new ATextField(40); 
        BasicDialog dlg = new PathSettingsDialog(this,
                												AGlobal.getFrame(),
                												toString(),
                												filePathField
												                );

        // The label and the field share the dialog's main panel at the given grid position.
        dlg.getMainPanel().add(new JLabel(strings[62]), filePathField, 1, 1);

        // Called before the field is filled, so that baseDirectory already holds the machine
        // property value, when one is set, rather than the class default.
        initHISInterface();
        filePathField.setText(baseDirectory);

        dlg.pack();
		dlg.setVisible(true);
		
		fTmp = dlg.isCancelled();

		return(!fTmp);
    }

    /**
     * Builds the patient list button for this interface, with Z as its keyboard mnemonic.
     */
    public PatientListButton getButton()
    {
        PatientListButton btn = new PatientListButton();
        btn.setText(strings[57]);
        btn.setMnemonic('Z');
        return btn;
    }

    /**
     * Reads the base directory and the mode from machine properties; the mode defaults to
     * strings[49]. Returns true only when the mode is one of supportedModes and the file
     * strings[59] exists in the base directory.
     */
    public boolean initHISInterface()
    {
        String tmpBaseDir = AProperties.getMachineProperty(strings[61]);
        mode = AProperties.getMachineProperty(strings[60], strings[49]);

        /** fail by default **/
        boolean bRet = false;
        
        /** check that the configured mode is supported **/
        for(int i = 0; i < supportedModes.length; i++)
        {
            // Matching ignores case, and the stored mode is then replaced by the spelling held in
            // supportedModes. After a match, the mode later passed to the external command is
            // exactly one of the two supported strings.
            if(supportedModes[i].equalsIgnoreCase(mode) == true)
            {
                bRet = true;
                mode = supportedModes[i];
                break;
            }
        }
        
        // An unsupported mode skips the directory setup and returns false, leaving baseDirectory
        // unchanged.
        if(bRet == true)
        {
	        /*
	        	set the value of the interface directory
	        */
	        if(tmpBaseDir != null && tmpBaseDir.length() > 0)
	        {
	            /** if this is set then it is the base directory **/
	            baseDirectory = tmpBaseDir;
	        }
        
	        /** check that the interface file exists in this directory **/
	        File machineProperties = new File(baseDirectory, strings[59]);
	        // Only the file's existence is checked; it is not read here.
	        bRet = machineProperties.exists();
        }
            
        return bRet;
    }

    /**
     * Returns true without checking anything, whatever initHISInterface returned.
     */
    public boolean isHISInitialised()
    {
        return true;
    }

    /**
     * Allows a search only when hospNo has at least seven characters. search itself further needs
     * seven digits among them, or the whole of hospNo when a surname is given. The other arguments
     * are not read.
     */
    public boolean canSearch(
                                 String surname,
                                 String forename,
                                 java.sql.Date dob,
                                 String hospNo,
                                 String nhsNo
                             )
    {
        /** only search with more than 6 characters **/
        return hospNo.length() > 6;
    }

    /**
     * clear leaves position at -1, so the first call moves it to 0 and returns false, and later
     * calls move past 0 and return true. getObject answers only at position 0.
     */
    public boolean next()
    {
        position += 1;
        return position > 0;
    }

    /**
     * Only one record is ever held, so reading any field at a position other than 0 gives null.
     */
    public Object getObject(String sField)
    {
	    /*
            return the results for the current record or null
            for records beyond the first record 
        */
        if(position == 0)
        {
            return results.get(sField);
        }

        return null;
    }

	/**
		try and match the search results to a record on the Miroria database.
		
		@return the patient_id matched with the returned record or 0 if none found
	*/
    public int lookupPatient()
    {
        // In the strings[37] mode this key holds the first seven characters of the response, set
        // by parseRecord.
        String tmpHospNo = (String)getObject(strings[3]);
        String sQry = null;

        if(tmpHospNo != null && tmpHospNo.length() > 0)
        {
            // The value is placed into the SQL text after SqlString.format rather than bound as a
            // statement parameter.
            sQry = strings[2]+SqlString.format(tmpHospNo)+"";
        }

        if(sQry != null)
        {
            int patient_id = 0;

            try
            {
                /*
                    make a query against the database
                */
                Statement pstmt =
                    AGlobal.getConnection().
                                            createStatement();

                ResultSet rs = pstmt.executeQuery(sQry);

                // Only the first row counts, and its first column is taken as the patient id.
                if (rs.next() == true)
                {
                    patient_id = rs.getInt(1);
                }
                rs.close();

                pstmt.close();
            }
            catch(Exception ex)
            {
                // Database errors are reported, and the method still returns patient_id, which
                // stays 0 unless the read succeeded.
                ErrorReport.process(ex);
            }

            return patient_id;
        }
        // Also reached when the current record has no value under that key or the cursor has moved
        // past position 0.
        return 0;
    }

    public boolean hasData()
    {
        // True once a search or parseRecord has stored at least one value.
        return results.size() > 0;
    }

    /**
        store the search results in the record tree.
   */
    public boolean getData(
                          RecordTree rec,
                          int testMode,
                          boolean bZisKey
                      )
    {
        boolean bRetVal = true;

        // A positive testMode or an empty result leaves rec untouched and returns false.
        if(testMode > 0 || results.size() == 0)
        {
            bRetVal = false;
        }
        else
        {
            // Each entry is stored in rec by its runtime type, so a key keeps its String, Date or
            // Integer form. java.sql.Date values take the Date branch, since that class extends
            // java.util.Date.
            Set keys = results.keySet();
            for (Iterator it = keys.iterator(); it.hasNext();)
            {
                String key = (String) it.next();

                Object obj = results.get(key);
                if(obj == null)
                {
                    // Null values are skipped rather than stored.
                    continue;
                }

                if(obj instanceof String)
                {
                    rec.store(key, (String)obj, null);

                    // The value under strings[1] is stored twice: as a plain field, and wrapped in
                    // a Variable as episode data under strings[0].
                    if(key.equalsIgnoreCase(strings[1]) == true)
                    {
                        Variable recVar = new Variable(null);
                        recVar.Assign((String)obj);
                        rec.pushEpisodeData(strings[0], recVar);
                    }
                }
                else if(obj instanceof java.util.Date)
                {
                    rec.store(key, (java.util.Date)obj, null);
                }
                else if(obj instanceof Integer)
                {
                    rec.store(key, ((Integer)obj).intValue(), null);
                }
                else
                {
                    // Any other type, such as a Long, is stored in its string form.
                    rec.store(key, obj.toString(), null);
                }
            }
        }
        return bRetVal;
    }

    public boolean isHospNoKey()
    {
        return true;
    }

    /**
     * Empties the map and sets position to -1, so the next call to next lands on record 0. search
     * calls this first, so results never carry over from one search to the next.
     */
    public void clear()
    {
        results.clear();
        position = -1;
    }

    public boolean cleanupHISInterface()
    {
        // There is nothing to release, so this reports success unconditionally.
        return true;
    }

    /**
        conduct a search through the HIS interface.
     */
    public int search(
                         String surname,
                         String forename,
                         java.sql.Date dob,
                         String hospNo,
                         String nhsNo
                     ) throws HISInterfaceException
    {
        // The method returns 0 for no result and 1 for a parsed record. Failures while running the
        // program or parsing the reply throw HISInterfaceException instead.
        int RetStatus = 0;
        
        // Because the map is cleared first, an early return leaves hasData false and getObject
        // returning null.
        clear();

        // An empty hospNo returns 0 without running the external program.
        if(hospNo.length() == 0)
        {
            return RetStatus;
        }
        
        /** split the hospNo into its digits and its other characters **/
        String nhsno = hospNo;
        String suffix = "";
        
        // With no usable surname, hospNo is split: its digits form the number and its other
        // characters become the surname. For example, 1234567ab gives 1234567 and ab.
        if(surname.length() < 2)
        {
            nhsno = "";
            surname = "";

            for(int i = 0; i < hospNo.length(); i++)
            {
                char c = hospNo.charAt(i);

                if(Character.isDigit(c) == true)
                {
                    nhsno += c;
                }
                else
                {
                    surname += c;
                }
            }
        }

        // Fewer than seven characters in the number part returns 0, and nothing is run.
        if(nhsno.length() >= 7)
        {
            // A surname part shorter than two characters also returns 0, because the first two
            // letters are needed for the suffix.
            if(surname.length() < 2)
            {
                RetStatus = 0;
            }
            else
            {
                // For example, surname smith gives the suffix SM, so hospNo 1234567 becomes the
                // argument 1234567SM.
                suffix = surname.substring(0, 2).toUpperCase();
                surname = "";

	            File f = new File(baseDirectory, strings[55]);
	            String[] cmdStr = new String[3];

	            // Any old output file is removed first, since the wait below treats the file's
	            // appearance as the program's answer.
	            if(f.exists())
	            {
	                f.delete();
	            }

                // The command is baseDirectory joined directly to strings[50], followed by two
                // arguments: the mode and the number-plus-suffix key.
                cmdStr[0] = baseDirectory+strings[50];
                cmdStr[1] = mode;
                cmdStr[2] = nhsno+""+suffix;
                
	            BufferedReader in = null;
	            String s = null;
		
		        try
		        {
		            // Starts the process with the inherited environment and baseDirectory as its
		            // working directory. Its exit is not awaited; only its output file is.
		            Runtime.getRuntime().exec(cmdStr, null, new File(baseDirectory));

		            /** wait for the output file to be created or about 10 seconds to pass **/
		            int cnt = 100;

		            // Polls every 100 ms for up to 100 passes, about ten seconds. cnt is
		            // decremented on each test, so it is 99 when the file exists at the first
		            // check, 0 when the file appears only on the last pass, and -1 when it never
		            // appears.
		            while(cnt-- > 0)
		            {
		                if(f.exists() == false)
		                {
		                    Thread.sleep(100);
		                }
		                else
		                {
		                    break;
		                }
		            }

		            // Only the first line of the output file is read.
		            if(cnt > 0)
		            {
		                in = new BufferedReader(
		                                       new FileReader(f));
		                s = in.readLine();
		            }
		            else
		            {
		                /** output file not found **/
		                cnt = 0;
		            }

		            // A positive count means a line was read; 0 stops all further processing
		            // below.
		            RetStatus = cnt;
		
		        }
		        catch(Exception ex)
		        {
		        	// Any failure while starting the program, waiting or reading is wrapped with
		        	// the MIRORIA_INTERNAL_ERROR reason.
		        	throw new HISInterfaceException(HISInterfaceException.ReasonCode.MIRORIA_INTERNAL_ERROR, strings[38]+ex);
		        }
		        finally
		        {
		            // The close and delete happen only when the reader was opened. A close error
		            // is ignored and also skips the delete.
		            if(in != null)
		            {
		                try
		                {
		                    in.close();
		                    f.delete();
		                }
		                catch (IOException ex1)
		                {
		                }
		            }
		        }
		
		        if(RetStatus > 0)
		        {
		            // The raw response line is echoed to standard output.
		            System.out.println(strings[44]+s);
		
		            String error_message = null;
		
		            // A line that starts with one of five prefixes, or any line shorter than 30
		            // characters, is treated as an error reply.
		            if(s.startsWith(strings[45]))
		            {
		                error_message = strings[41];
		            }
		            else if(s.startsWith(strings[52]))
		            {
		                error_message = strings[47];
		            }
		            else if(s.startsWith(strings[48]))
		            {
		                error_message = strings[40];
		            }
		            else if(s.startsWith(strings[51]))
		            {
		                error_message = strings[53];
		            }
		            else if(s.startsWith(strings[42]))
		            {
		                error_message = strings[54];
		            }
		            else if(s.length() < 30)
		            {
		                error_message = strings[43];
		            }
		
		            if(error_message != null)
		            {
		                // A line longer than five characters has its text from index 5 shown in
		                // place of the fixed message. For example, a 20-character reply shows its
		                // last 15 characters.
		                if(s.length() > 5)
		                {
		                    error_message = s.substring(5);
		                }
		                // The user is told through an information dialog, and the search returns 0
		                // instead of throwing.
		                JOptionPane.showMessageDialog(AGlobal.getFrame(), error_message,
		                                              strings[31], JOptionPane.INFORMATION_MESSAGE);
		                RetStatus = 0;
		            }
		            else
		            {
		            	/** the record structure depends on the mode **/
		            	if(mode.equalsIgnoreCase(strings[37]) == true)
		            	{
				        	/*
				        		parse the response for the current patient
				        	*/
				            int nRec = parseRecord(s);

				            // parseRecord returns 1 even after catching an exception, so only its
				            // explicit early-return checks lead here. The full line is logged
				            // before the throw.
				            if(nRec != 1)
				            {
				            	String errorMsg = strings[43];
								MiroriaLogger.log(Level.SEVERE, errorMsg+strings[46]+s);
								
				            	throw new HISInterfaceException(HISInterfaceException.ReasonCode.INVALID_RESPONSE_FROM_HIS, strings[43]);
				            }
				            else
				            {
				            	RetStatus = 1;
				            }
			            }
			            else if(mode.equalsIgnoreCase(strings[49]) == true)
		            	{
				        	/*
				        		parse the response for the current patient
				        	*/
					        parseResponse(s);
					        // parseResponse returns 1 unconditionally, so parse problems can only
					        // surface as exceptions thrown from it.
					        RetStatus = 1;
		            	}
		            	else
		            	{
			            	// Reached when mode matches neither supported value, for example when
			            	// search runs before initHISInterface has set it.
			            	String errorMsg = strings[56]+mode+strings[39];
							MiroriaLogger.log(Level.SEVERE, errorMsg+strings[46]+s);
							
			            	throw new HISInterfaceException(HISInterfaceException.ReasonCode.INVALID_RESPONSE_FROM_HIS, strings[43]);
		            	}
		            }
		        }
        	}
        }

        return RetStatus;
    }
    
    /**
    	parse the response with the segment parsers and store the results.
      			
		@param s the string to parse
    */
    private int parseResponse(String s) throws HISInterfaceException
    {
        int RetStatus = 0;
    	 		
    	// A new manager is created on each call, so no segment state is shared between searches.
    	ZISParserManager parserManager = new ZISParserManager();
    	
    	/** add segment parsers **/
    	parserManager.addSegmentType(new QX1Segment());
    	parserManager.addSegmentType(new Q03Segment());
    	parserManager.addSegmentType(new Q04Segment());
    	parserManager.addSegmentType(new Q05Segment());

    	/** parse the data **/
   		parserManager.parse(s);

   		/** create the result map **/
   		parserManager.populateResultsMap(results);
   		
    	// Returns 1 regardless of content; results holds whatever populateResultsMap added.
    	return 1;
    }
    
    /** debug printing **/
    private void printResults(HashMap<String, Object> results)
    {
        // Prints each key and value between the strings[35] and strings[36] labels.
        Iterator it = results.entrySet().iterator();

        while(it.hasNext() == true)
        {
            Map.Entry entr = (Map.Entry)it.next();

            System.out.println(strings[35]+(String)entr.getKey()+strings[36]+entr.getValue());
        }
    }

	/**
        parse the returned record and store the values ready for processing by {@link
        #getObject(String)}.
         */
    private int parseRecord(String s)
    {
        /**
        	the date in the record
        */
        java.util.Date recordDateSearched = new DateParser().parse(s.substring(14, 24));

        // An unparseable date in characters 14 to 23 rejects the whole record with 0 before
        // anything is stored.
        if(recordDateSearched == null)
        {
            return 0;
        }

        results.put(strings[22], recordDateSearched);

        /**
        	the first seven characters of the record
        */
        results.put(strings[3], s.substring(0, 7));
        
		// Drops the fixed 24-character header. The rest must begin with strings[26], or the record
		// is rejected.
		s = s.substring(24);		
		if(!s.startsWith(strings[26]))
		{
			return 0;
		}
        
		// One slot per numbered segment; slots stay empty for segments that are absent.
		String[] splitRes = new String[5];
        
        try
        {
            for(int i = 0; i < 5; i++)
            {
                splitRes[i] = "";
            }

            /**
            	split up the response into its '#' separated segments
            */
            int pos = 0;
            // Segments are matched in ascending order at the head of the remaining text, so a
            // segment out of order is never picked up. Each match drops four leading characters as
            // its marker and ends at the next '#' or at the end of the text.
            for(int i = 1; i <= 5; i++)
            {
                if(s.startsWith(strings[20]+i) == true)
                {
                    pos = s.indexOf('#');
                    if(pos < 0)
                    {
                        splitRes[i - 1] = s.substring(4);
                        s = "";
                    }
                    else
                    {
                        splitRes[i - 1] = s.substring(4, pos);
                        s = s.substring(pos + 1);
                    }
                }
            }

            // Each segment below returns 0 if it has too few '~' fields, leaving any values
            // already stored in results in place.
            if(splitRes[0].length() > 0)
            {
                /** process the first segment **/
                ArrayList fields = splitFields(splitRes[0]);

                int nFields = fields.size();
                String parsedField;
                	
                // Ten fields, indexes 0 to 9, are required; field 5 is not read.
                if(nFields < 10)
                {
                    return 0;
                }

                parsedField = (String) fields.get(2);
                if(parsedField.length() > 0)
                {
                    results.put(strings[27], parsedField);
                }

                /** field 1 fills the same key if it is not yet populated **/
                parsedField = (String) fields.get(1);
                if(parsedField.length() > 0)
                {
                	// strings[27] was set just above only if field 2 was non-empty. So field 1
                	// takes that key when field 2 is empty and goes to strings[1] otherwise. For
                	// example, fields 1 and 2 of A and B give strings[27]=B and strings[1]=A.
                	Object obj = results.get(strings[27]);
                	if(obj == null)
                	{
	                	results.put(strings[27], parsedField);
                	}
                	else
                	{
                        results.put(strings[1], parsedField);
                	}
                }

                /* fields 3 and 4 make up the address */
                String address = "";
                parsedField = (String) fields.get(3);
                if(parsedField.length() > 0)
                {
                    address = parsedField;
                }

                parsedField = (String) fields.get(4);
                if(parsedField.length() > 0)
                {
                    // The two parts are joined with a single space. An empty field 3 with a field
                    // 4 of X yields the address " X", with a leading space.
                    address += " " + parsedField;
                }

                if(address.length() > 0)
                {
                    results.put(strings[8], address);
                }

                parsedField = (String) fields.get(6);
                if(parsedField.length() > 0)
                {
                    results.put(strings[10], parsedField);
                }

                parsedField = (String) fields.get(7);
                if(parsedField.length() > 0)
                {
                    results.put(strings[32], parsedField);
                }

                parsedField = (String) fields.get(8);
                if(parsedField.length() > 0)
                {
                    results.put(strings[25], parsedField);
                }

                parsedField = (String) fields.get(9);
                if(parsedField.length() > 0)
                {
                    results.put(strings[34], parsedField);
                }
            }

            if(splitRes[2].length() > 0)
            {
                /** process the third segment **/
                ArrayList fields = splitFields(splitRes[2]);

                int nFields = fields.size();
                String parsedField;

                // Five fields are required, though only fields 1 and 2 are read. Field 2 is stored
                // only when field 1 equals strings[11].
                if(nFields < 5)
                {
                    return 0;
                }

                parsedField = (String) fields.get(1);
                if(parsedField.equals(strings[11]) == true)
                {
                    parsedField = (String) fields.get(2);
                    if(parsedField.length() > 0)
                    {
                        results.put(strings[12], parsedField);
                    }
                }
            }

            if(splitRes[3].length() > 0)
            {
                /** process the fourth segment **/
                ArrayList fields = splitFields(splitRes[3]);

                int nFields = fields.size();
                String parsedField;

                // Seven fields, 0 to 6, are required, because fields 1 to 6 are written to the
                // database below.
                if(nFields < 7)
                {
                    return 0;
                }

                parsedField = (String) fields.get(1);
                if(parsedField.length() > 0)
                {
                    // Field 0, once trimmed, must be longer than four characters. Its last four
                    // are dropped and the rest is parsed as the lookup number; for example,
                    // 9876543210ABCD gives 9876543210.
                    parsedField = ((String) fields.get(0)).trim();
                    if(parsedField.length() > 4)
                    {
                        parsedField = parsedField.substring(0, parsedField.length() - 4);
                        parsedField = parsedField.trim();

                        /** parse into long **/
                        long nhs = Long.parseLong(parsedField);

                        // A value that is not a valid long throws NumberFormatException to the
                        // outer catch. That catch reports it and returns 1 without handling the
                        // fifth segment.
                        java.sql.PreparedStatement pstmt = AGlobal.getConnection().prepareStatement(strings[21]);
                        pstmt.setLong(1, nhs);
                        java.sql.ResultSet rs = pstmt.executeQuery();
                        int REC_ID = 0;

                        if (rs.next() == true)
                        {
                            REC_ID = rs.getInt(1);

                            results.put(strings[13], new Integer(REC_ID));
                        }
                        rs.close();
                        pstmt.close();

                        // 0 doubles as "not found", since the id is only read when a row exists.
                        if(REC_ID == 0)
                        {
                            // A new id from IdGen for strings[7] is inserted together with the
                            // number and fields 1 to 6, committed, and then stored under
                            // strings[13].
                            REC_ID = IdGen.getNextId(strings[7]);
                            assert(REC_ID > 0);
                            pstmt = AGlobal.getConnection().prepareStatement(strings[15]);
                            pstmt.setInt(1, REC_ID);
                            pstmt.setLong(2, nhs);
                            pstmt.setString(3, (String) fields.get(1));
                            pstmt.setString(4, (String) fields.get(2));
                            pstmt.setString(5, (String) fields.get(3));
                            pstmt.setString(6, (String) fields.get(4));
                            pstmt.setString(7, (String) fields.get(5));
                            pstmt.setString(8, (String) fields.get(6));
                            pstmt.executeUpdate();
                            pstmt.close();

                            AGlobal.getConnection().commit();
                            results.put(strings[13], new Integer(REC_ID));
                        }
                        else
                        {
                            pstmt = AGlobal.getConnection().prepareStatement(strings[23]);
                            // The id binds the seventh parameter and fields 1 to 6 bind the first
                            // six, refreshing the stored row.
                            pstmt.setInt(7, REC_ID);
                            pstmt.setString(1, (String) fields.get(1));
                            pstmt.setString(2, (String) fields.get(2));
                            pstmt.setString(3, (String) fields.get(3));
                            pstmt.setString(4, (String) fields.get(4));
                            pstmt.setString(5, (String) fields.get(5));
                            pstmt.setString(6, (String) fields.get(6));
                            pstmt.executeUpdate();
                            pstmt.close();

                            AGlobal.getConnection().commit();
                        }
                    }
                    else
                    {
                        /** no usable number, look the record up by fields 1 to 3 **/
                        PreparedStatement pstmt = AGlobal.getConnection().prepareStatement(strings[6]);
                        // Without a usable number, the row is matched on fields 1 to 3. If it is
                        // absent, it is inserted under a new id with fields 1 to 6 but no number.
                        pstmt.setString(1, (String) fields.get(1));
                        pstmt.setString(2, (String) fields.get(2));
                        pstmt.setString(3, (String) fields.get(3));
                        ResultSet rs = pstmt.executeQuery();
                        boolean bFound = false;

                        if (rs.next() == true)
                        {
                            results.put(strings[13], new Integer(rs.getInt(1)));
                            bFound = true;
                        }
                        rs.close();
                        pstmt.close();

                        if(bFound == false)
                        {
                            int REC_ID = IdGen.getNextId(strings[7]);
                            assert(REC_ID > 0);
                            pstmt = AGlobal.getConnection().prepareStatement(strings[4]);
                            pstmt.setInt(1, REC_ID);
                            pstmt.setString(2, (String) fields.get(1));
                            pstmt.setString(3, (String) fields.get(2));
                            pstmt.setString(4, (String) fields.get(3));
                            pstmt.setString(5, (String) fields.get(4));
                            pstmt.setString(6, (String) fields.get(5));
                            pstmt.setString(7, (String) fields.get(6));
                            pstmt.executeUpdate();
                            pstmt.close();

                            AGlobal.getConnection().commit();
                            results.put(strings[13], new Integer(REC_ID));
                        }
                    }
                }
            }

            if(splitRes[4].length() > 0)
            {
                /** process the fifth segment **/
                ArrayList fields = splitFields(splitRes[4]);

                int nFields = fields.size();
                String parsedField;

                // Three fields, 0 to 2, are required.
                if(nFields < 3)
                {
                    return 0;
                }

                parsedField = (String) fields.get(1);
                if(parsedField.length() > 0)
                {
                    int date_id = 0;

                    // Field 1 is looked up first; a hit stores its id under strings[30] as well as
                    // under strings[9] below.
                    PreparedStatement pstmt = AGlobal.getConnection().prepareStatement(strings[18]);
                    pstmt.setString(1, parsedField);
                    ResultSet rs = pstmt.executeQuery();
                    boolean bRet = rs.next();

                    if (bRet == true)
                    {
                        date_id = rs.getInt(1);

                        results.put(strings[30], new Integer(date_id));
                    }
                    rs.close();
                    pstmt.close();

                    if(date_id == 0)
                    {
                        // On a miss, a new id from IdGen for strings[28] is inserted with field 1
                        // bound to both text parameters, and the insert is committed at once.
                        date_id = IdGen.getNextId(strings[28]);
                        assert(date_id > 0);
                        pstmt = AGlobal.getConnection().prepareStatement(strings[14]);
                        pstmt.setInt(1, date_id);
                        pstmt.setString(2, parsedField);
                        pstmt.setString(3, parsedField);
                        pstmt.executeUpdate();
                        pstmt.close();

                        AGlobal.getConnection().commit();
                    }

                    // strings[9] always receives the id, whether it was found or newly created.
                    results.put(strings[9], new Integer(date_id));

                    try
                    {
                        // A second lookup by field 1 supplies five columns, which are copied onto
                        // the row with this id. Any SQLException here is reported locally, so
                        // fields 2 and 0 are still processed.
                        pstmt = AGlobal.getConnection().prepareStatement(strings[17]);
                        pstmt.setString(1, parsedField);
                        rs = pstmt.executeQuery();

                        if (rs.next() == true)
                        {
                            PreparedStatement pstmtUpdate = AGlobal.getConnection().prepareStatement(strings[19]);
                            pstmtUpdate.setString(1, rs.getString(1));
                            pstmtUpdate.setString(2, rs.getString(2));
                            pstmtUpdate.setString(3, rs.getString(3));
                            pstmtUpdate.setString(4, rs.getString(4));
                            pstmtUpdate.setString(5, rs.getString(5));
                            pstmtUpdate.setInt(6, date_id);
                            pstmtUpdate.executeUpdate();
                            pstmtUpdate.close();
                        }
                        rs.close();
                        pstmt.close();

                        AGlobal.getConnection().commit();
                    }
                    catch(SQLException ex)
                    {
                        ErrorReport.process(ex);
                    }
                }

                parsedField = (String) fields.get(2);
                if(parsedField.length() > 0)
                {
                    results.put(strings[16], parsedField);
                }

                parsedField = (String) fields.get(0);
                if(parsedField.length() > 0)
                {
                    /** map the field to a type number **/
                    int nType = 0;
                    // Field 0 maps to type 1, 2 or 3 by an exact, case-sensitive match with
                    // strings[5], strings[29] or strings[24]. Any other value stores no type.
                    if(parsedField.length() > 0)
                    {
                        if(parsedField.equals(strings[5]) == true)
                        {
                            nType = 1;
                        }
                        else if(parsedField.equals(strings[29]) == true)
                        {
                            nType = 2;
                        }
                        else if(parsedField.equals(strings[24]) == true)
                        {
                            nType = 3;
                        }
                    }

                    if(nType > 0)
                    {
                        results.put(strings[33], new Integer(nType));
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Errors from any segment, including the database work, are reported under the
            // strings[31] title. The method still returns 1 and keeps whatever was stored before
            // the failure.
            ErrorReport.process(ex, strings[31]);
        }
        return 1;
    }

	/**
		break a string into fields. The fields are separated by ~ characters
	*/
    private ArrayList<String> splitFields(String inStr)
    {
        // Empty fields are kept, and at least one field is always returned. For example, a~~b~
        // gives a, an empty field, b and an empty field, and an empty string gives one empty
        // field.
        ArrayList al = new ArrayList();

        int pos;
        do
        {
            pos = inStr.indexOf('~');
            if(pos < 0)
            {
                al.add(inStr);
                break;
            }
            al.add(inStr.substring(0, pos));
            inStr = inStr.substring(pos + 1);
        }
        while(true);
        return al;
    }

	/**
		test the interface from the command line
	*/
    public static void main(String args[]) throws Exception
    {
        // Properties and connection 0 are set up before parsing, because parseRecord's fourth and
        // fifth segments use AGlobal.getConnection().
        AProperties.load();
        AProperties.setupConnection(0);

        ZISInterface demZis = new ZISInterface();

		// Feeds the sample record strings[63] straight to parseRecord, bypassing the external
		// program and search.
		demZis.parseRecord(strings[63]);
    }

    /** first decoding step: a single character string has its character flipped **/
    private static char[] toChars(String s)
    {
        // The returned array is the one decode later changes in place. Strings of any length other
        // than one pass through untouched.
        char[] chars = s.toCharArray();
        if(chars.length == 1)
        {
            // This XOR is applied before the key in decode, so a one-character string is flipped
            // twice.
            chars[0] ^= 0x48;
        }
        return chars;
    }

    /** second decoding step: every character is flipped with a repeating five value key **/
    private static String decode(char[] chars)
    {
        // The key is chosen by position modulo 5; for example, index 7 gives 7 % 5 = 2 and key 86.
        // The array passed in is overwritten.
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
