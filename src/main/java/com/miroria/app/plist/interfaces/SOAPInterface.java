/*
 * Links the patient list to a hospital information service over HTTP, keyed only by hospital
 * number. search builds a request around the hospital number and stored credentials, posts it, and
 * parses the reply into an XmlPlistHandler. next then reports the single patient, and getData or
 * getObject read from the parsed reply. getData also finds or inserts matching visit and patient
 * rows in the database and stores their ids in the RecordTree. Service address, user name and
 * password are read from AProperties in initHISInterface and shown for editing in configure, and
 * every fixed text comes from STRINGS.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.PatientListButton;
import com.miroria.api.data.IdGen;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.db.SqlString;
import com.miroria.app.plist.resource.Resource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SOAPInterface implements HISInterface {
	// Text constants, kept XOR-encoded and decoded once when the class is loaded
	static final String[] STRINGS = new String[71];

	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			""
		};
		for (int index = 0; index < encoded.length; index++)
			STRINGS[index] = decode (encoded[index]);
	}

	/**
	 * Each character is XORed with a key picked by its position modulo 5, cycling 51, 59, 99, 36,
	 * 99; for example index 7 gives 7 % 5 = 2, key 99. Applying the same keys twice restores the
	 * input, and the result is interned.
	 */
	private static String decode (String text)
	{
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 99;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String (chars).intern();
	}

	/**
	 * Connection settings: the constructor gives them defaults, and initHISInterface replaces them
	 * from the saved properties.
	 */
	String serviceUrl;
	String userName;
	String password;
	
	/**
	 * Null until a search parses successfully, and null again after clear or a failed parse;
	 * getData returns false while it is null.
	 */
	private XmlPlistHandler response;
	private String requestBody;
	private String responseText;
	/**
	 * Reset to null at the start of every search and set from response.title on success; getData
	 * and lookupPatient use it.
	 */
	String patientId;
	private boolean dataLoaded = false;
	/**
	 * Lets next report exactly one patient after each successful search.
	 */
	private boolean nextPending = true;
	private boolean fallbackEnabled = false;

	
	public SOAPInterface() {
		serviceUrl = STRINGS[35];
		userName = STRINGS[36];
		password = STRINGS[34];
		// Starts empty rather than null so it has a value before the first request.
		responseText = "";
	}	

	@Override
	public String toString() {
		return STRINGS[37];
	}

	@Override
	public boolean configure() {
		// The three fields are handed to the dialog and also laid out in rows 1 to 3 of its main
		// panel.
		final ATextField serviceField = new ATextField (40);
		final ATextField userNameField = new ATextField (20);
		final APasswordField passwordField = new APasswordField (20);
		
		BasicDialog dlg = 
			new SOAPConfigDialog (
				this,
				AGlobal.getFrame(), 
				toString(),
				serviceField,
				userNameField,
				passwordField
			);

		dlg.getMainPanel().add (new JLabel (STRINGS[31]), serviceField, 1, 1);
		dlg.getMainPanel().add (new JLabel (STRINGS[32]), userNameField, 2, 1);
		dlg.getMainPanel().add (new JLabel (STRINGS[33]), passwordField, 3, 1);
		
		// Here the flag means the saved settings are missing; the fields are prefilled only when
		// initHISInterface finds a service address, otherwise they stay blank.
		boolean canceled = !initHISInterface();
		if (!canceled) {
			serviceField.setText (serviceUrl);
			userNameField.setText (userName);
			passwordField.setText (password);
		}
		
		dlg.pack();
		dlg.setVisible (true);
		
		// Returns true unless the dialog was cancelled
		
		canceled = dlg.isCancelled();
		return !canceled ;
	}	
	
	@Override
	public boolean canSearch 
		(String lastName, String firstName, Date birthDate, String hospNo, String caseNo) 
	{
		// Only the hospital number counts: any non-empty hospNo allows a search, and hospNo must
		// not be null.
		return hospNo.length() > 0;
	}

	@Override
	public boolean isHospNoKey() {
		return true;
	}

	@Override
	public boolean isHISInitialised() {
		return true;
	}

	@Override
	public boolean initHISInterface() {
		// Without a service address the method returns false and leaves user name and password as
		// they were. With one, either may become null if its property is absent.
		serviceUrl = AProperties.get(STRINGS[28]);
		if (serviceUrl == null)
			return false;
		
		userName = AProperties.get(STRINGS[29]);
		password = AProperties.get(STRINGS[27]);
		
		return true;
	}

	@Override
	public PatientListButton getButton ()
	{
		PatientListButton button = new PatientListButton();
		// The cast to AResource is what gives access to getMnemonic; label and mnemonic share one
		// resource key in the current locale.
		AResource rb = (AResource) ResourceBundle.getBundle 
			(Resource.class.getName(), Lang.getCurrentLocale());
        button.setText (rb.getString (STRINGS[30]));
        button.setMnemonic (rb.getMnemonic (STRINGS[30]));
		return button;
	}

	/**
	 * patientId and nextPending are left as they are; the next search resets them.
	 */
	@Override
	public void clear() {
		response = null;
		dataLoaded = false;
	}

	@Override
	public boolean hasData() {
		return dataLoaded;
	}

	/**
	 * Returns the number of patients found, 1 or 0; 0 also covers a failed request or an
	 * unparsable reply.
	 */
	@Override
	public int search 
		(String lastName, String firstName, Date birthDate, String hospNo, String caseNo)
		throws HISInterfaceException
	{
		patientId = null;
		response = new XmlPlistHandler();
		
		// The request body is built by joining fixed pieces in this order, with the hospital
		// number, user name and password inserted between them.
		requestBody = STRINGS[50];
		requestBody += STRINGS[49];
		requestBody += STRINGS[56];
		requestBody += STRINGS[53];
		requestBody += STRINGS[60];
		requestBody += STRINGS[54];
		requestBody += STRINGS[61];
		requestBody += STRINGS[57] + hospNo + STRINGS[58];
		requestBody += STRINGS[48] + userName + STRINGS[46];
		requestBody += STRINGS[55] + password + STRINGS[59];
		requestBody += STRINGS[52];
		requestBody += STRINGS[47];
		requestBody += STRINGS[51];

		if (postRequest())
		{
			try {
				File dump = new File(STRINGS[45]);
				// Opening the stream creates the file, which must exist before its read
				// permissions can be changed below.
				FileOutputStream fos = new FileOutputStream(dump);
				// the response holds patient data: only the user who runs the program may read it
				dump.setReadable(false, false);
				dump.setReadable(true, true);
				PrintStream ps = new PrintStream(fos);
				ps.println (responseText);
				ps.close();		
			} catch (FileNotFoundException e) { e.printStackTrace (); }
			// On a parse failure dataLoaded keeps whatever value it had before.
			if (!response.parse (responseText))
			{
				response = null;
				return 0;
			}
			patientId = response.title;
			nextPending = true;
			dataLoaded = true;
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Runs one search with a fixed hospital number using the constructor defaults, since
	 * initHISInterface is not called here.
	 */
	public static void main(String [] args){
		HISInterface interf = new SOAPInterface();
		try {
			interf.search (null, null, null, STRINGS[44], null);
		} catch (HISInterfaceException e) {e.printStackTrace ();}
	}
	
	@Override
	public boolean getData (RecordTree tree, int ehrId, boolean flag) 
	{
		if (response == null)
			return false;
		
		// When flag is true the comparison and the question are skipped and the tree is
		// overwritten directly.
		if (!flag)
		{
			// Ask before overwriting a record whose names differ from the service data
			
			Variable var = tree.get (STRINGS[39], null);
			boolean ok = true;
	
			if (    (var != null) 
				&&  (!var.toString().equals (response.creator)))
					ok = false;
			
			var = tree.get (STRINGS[38], null);
			if (    (var != null) 
				&&  (!var.toString().equals (response.givenName)))
					ok = false;
	
			if (ok == false)
			{	
				int an = JOptionPane.showConfirmDialog 
					(AGlobal.getFrame(),
					 STRINGS[63],
					 STRINGS[30],
					  JOptionPane.YES_NO_OPTION);
				// Only the No answer (1) stops the update; closing the dialog returns -1 and the
				// data is still written.
				if (an == 1)
					return false;
			}
		}

		// Fields are stored only when the reply has them, so missing ones keep their old tree
		// values; patientId and secondaryContact.type are always stored.
		if (response.creator != null) tree.store (STRINGS[39], response.creator, null);
		if (response.givenName != null) tree.store (STRINGS[38], response.givenName, null);
		if (response.sortName != null) tree.store (STRINGS[69], response.sortName, null);
		if (response.description != null) 
		{
			// The description goes in as episode data through a Variable bound to the tree's
			// calculator rather than through store.
			Variable var = new Variable (tree.getCalculator());
			var.Assign (response.description);
			tree.pushEpisodeData (STRINGS[43], var);
		}
		if (response.isbn != null) 
		{
			DateParser dp = new DateParser();
			java.util.Date date1 = dp.parse (response.isbn);
			// The parsed date is converted to a java.sql.Date through its millisecond value before
			// storing.
			Date date2 = new Date (date1.getTime());
			tree.store (STRINGS[41], date2, null);
		}
		tree.store (STRINGS[42], patientId, null);
		if (response.language != null) tree.store (STRINGS[66], response.language, null);
		// nameParts and secondaryContact are used without a null check, so these lines need the
		// parser to have filled them.
		if (response.nameParts.street != null) tree.store (STRINGS[62], response.nameParts.street, null);
		if (response.nameParts.zip != null) tree.store (STRINGS[40], response.nameParts.zip, null);
		if (response.nameParts.city != null) tree.store (STRINGS[70], response.nameParts.city, null);
		if (response.nameParts.country != null) tree.store (STRINGS[68], response.nameParts.country, null);
		if (response.secondaryContact.creator != null) tree.store (STRINGS[65], response.secondaryContact.creator, null);
		if (response.secondaryContact.label != null) tree.store (STRINGS[64], response.secondaryContact.label, null);
		tree.store (STRINGS[67], response.secondaryContact.type, null);

		// Visit and patient rows are handled separately; if one fails, the other is still stored.
		storeVisit (tree);
		storePatient (tree);		
		
		return true;
	}
	

	/**
	 * Looks up a visit by the primary contact's creator and whichever of name, street, zip and
	 * city are present, and takes the first column of the first row as its id. When nothing
	 * matches, it inserts a row with a new id from IdGen. Any exception is reported and leaves the
	 * id at 0, so nothing is stored in the tree.
	 */
	private void storeVisit (RecordTree tree)
	{
		if (response.primaryContact == null)
			return;
		if (response.primaryContact.creator == null)
			return;
		
		int visUid = 0;
		
		try {
			Statement st = AGlobal.getConnection().createStatement();
	
	        StringBuffer sql = new StringBuffer ();
	        sql.append (STRINGS[6]).append (SqlString.format(response.primaryContact.creator)).append ("");
	        if (response.primaryContact.name != null)
	        	sql.append (STRINGS[8]).append (SqlString.format(response.primaryContact.name)).append ("");
	        // Unlike storePatient, this code uses the primary contact's address without a null
	        // check.
	        if (response.primaryContact.address.street != null)
	        	sql.append (STRINGS[12]).append (SqlString.format(response.primaryContact.address.street)).append ("");
	        if (response.primaryContact.address.zip != null)
	        	sql.append (STRINGS[5]).append (SqlString.format(response.primaryContact.address.zip)).append ("");
	        if (response.primaryContact.address.city != null)
	        	sql.append (STRINGS[4]).append (SqlString.format(response.primaryContact.address.city)).append ("");

	        ResultSet rs = st.executeQuery (sql.toString());
			if (rs.next())
				visUid = rs.getInt (1);
			else
			{
				// No matching visit yet: insert a new one
				visUid = IdGen.getNextId (STRINGS[9]);

				// Checked only when assertions are enabled in the JVM.
				assert (visUid > 0);

				// Column names and values grow in step, one pair for each non-null field, so the
				// insert lists only the fields present.
				StringBuffer updColNames = new StringBuffer();
		        StringBuffer updColValues = new StringBuffer();
				
				if (response.primaryContact.creator != null) {
					updColNames.append (STRINGS[3]);
					updColValues.append (STRINGS[13]).append (SqlString.format(response.primaryContact.creator)).append ("");
				}

				if (response.primaryContact.name != null) {
					updColNames.append (STRINGS[14]); 
					updColValues.append (STRINGS[13]).append (SqlString.format(response.primaryContact.name)).append ("");
				}
				
				if (response.primaryContact.address.street != null) {
					updColNames.append (STRINGS[7]);
					updColValues.append (STRINGS[13]).append (SqlString.format(response.primaryContact.address.street)).append ("");
				}
				
				if (response.primaryContact.address.zip != null) {
					updColNames.append (STRINGS[1]);
					updColValues.append (STRINGS[13]).append (SqlString.format(response.primaryContact.address.zip)).append ("");
				}
				
				if (response.primaryContact.address.city != null) {
					updColNames.append (STRINGS[15]);
					updColValues.append (STRINGS[13]).append (SqlString.format(response.primaryContact.address.city)).append ("");
				}

				if (response.primaryContact.language != null) {
					updColNames.append (STRINGS[11]);
					updColValues.append (STRINGS[13]).append (SqlString.format(response.primaryContact.language)).append ("");
				}
				
		        // The insert puts the column list first, then the new id and the licence serial
		        // number, then the values, each prefixed by STRINGS[13].
		        String updSql = STRINGS[10] + updColNames.toString() + STRINGS[2] + visUid + ""
		        		+ MiroriaLicense.getSerialNumber() + updColValues.toString() + "";

		        st.executeUpdate (updSql);
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			ErrorReport.process (e);
			visUid = 0;
		}
		
		if (visUid > 0)
			tree.store (STRINGS[0], visUid, null);
	}
	
	
	/**
	 * Needs both the secondary contact's label and code. It looks up the patient by code alone and
	 * inserts one when none matches, always with code and label columns and with language and
	 * address columns only when present. Errors are reported and store nothing.
	 */
	private void storePatient (RecordTree tree)
	{
		if (response.secondaryContact.label == null)
			return;
		if (response.secondaryContact.code == null)
			return;
		
		int patUid = 0;
		
		try {
			Statement st = AGlobal.getConnection().createStatement();
	
	        StringBuffer sql = new StringBuffer ();
	        sql.append (STRINGS[22]);
	        sql.append (SqlString.format(response.secondaryContact.code)).append ("");

	        ResultSet rs = st.executeQuery (sql.toString());
			if (rs.next())
				patUid = rs.getInt (1);
			else
			{
				// No matching patient yet: insert a new one
				patUid = IdGen.getNextId (STRINGS[26]);

				assert (patUid > 0);

				StringBuffer updColNames = new StringBuffer();
		        StringBuffer updColValues = new StringBuffer();
				
				updColNames.append (STRINGS[21]);		
				updColValues.append (STRINGS[13]).append (SqlString.format(response.secondaryContact.code)).append ("");

				updColNames.append (STRINGS[24]);		
				updColValues.append (STRINGS[13]).append (SqlString.format(response.secondaryContact.label)).append ("");
				
				if (response.secondaryContact.language != null) {
					updColNames.append (STRINGS[11]);
					updColValues.append (STRINGS[13]).append (SqlString.format(response.secondaryContact.language)).append ("");
				}
				
				// Here the address itself may be absent, and it is checked before its parts are
				// read.
				if (response.secondaryContact.address != null)
				{
					if (response.secondaryContact.address.street != null) {
						updColNames.append (STRINGS[7]);
						updColValues.append (STRINGS[13]).append (SqlString.format(response.secondaryContact.address.street)).append ("");
					}

					if (response.secondaryContact.address.zip != null) {
						updColNames.append (STRINGS[1]); 
						updColValues.append (STRINGS[13]).append (SqlString.format(response.secondaryContact.address.zip)).append ("");
					}
					
					if (response.secondaryContact.address.city != null) {
						updColNames.append (STRINGS[15]);
						updColValues.append (STRINGS[13]).append (SqlString.format(response.secondaryContact.address.city)).append ("");
					}
				}

		        String updSql = STRINGS[25] + updColNames.toString() + STRINGS[2] + patUid + ""
		        		+ MiroriaLicense.getSerialNumber() + updColValues.toString() + "";

		        st.executeUpdate (updSql);
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			ErrorReport.process (e);
			patUid = 0;
		}
		
		if (patUid > 0)
			tree.store (STRINGS[23], patUid, null);
	}
	
	
	/**
	 * Sends requestBody as a POST with one header and reads the whole reply into responseText. The
	 * reply is read line by line and joined without separators, so line breaks are dropped. The
	 * body bytes use the platform default charset. Any Throwable is reported with a message, sets
	 * responseText to null and returns false.
	 */
	private boolean postRequest()
	{
		try {
		
			URL url = new URL ( this.serviceUrl );
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			byte[] by = requestBody.getBytes();

			conn.setRequestProperty ( STRINGS[19], STRINGS[17] );
			conn.setRequestMethod (STRINGS[16]);
			// Output must be enabled before getOutputStream can be called to write the body.
			conn.setDoOutput(true);
			conn.setDoInput(true);
		
			OutputStream out = conn.getOutputStream();
			out.write(by);
			out.close();

			BufferedReader in = new BufferedReader 
					(new InputStreamReader (conn.getInputStream()));
	
			StringBuffer sb = new StringBuffer ();
			String s;
			
			while ((s = in.readLine ()) != null)
				sb.append (s);
			responseText = sb.toString ();
			
			in.close();
			
			return true;
		}
		catch (Throwable e) {
			ErrorReport.process (e, STRINGS[18]);
			responseText = null;
			return false;
		}
		
	}
	
	
	/**
	 * Returns true on the first call after a successful search and false afterwards, until the
	 * next successful search resets nextPending.
	 */
	@Override
	public boolean next() 
	{
		// There is only ONE patient
		
		if (nextPending)
		{
			nextPending = false;
			return true;
		}
		
		return false;
	}

	
	@Override
	public Object getObject (String varName) 
	{
		// Names are matched without regard to case, using the same keys getData stores under;
		// names that do not match return null.
		if (varName.equalsIgnoreCase (STRINGS[39]))
			return response.creator;
		
		if (varName.equalsIgnoreCase (STRINGS[38]))
			return response.givenName;
		
		if (varName.equalsIgnoreCase (STRINGS[43]))
			return response.description;
		
		if (varName.equalsIgnoreCase (STRINGS[41]))
		{
			if (response.isbn != null) 
			{
				DateParser dp = new DateParser();
				// Unlike getData, this returns the parsed java.util.Date without converting it to
				// a java.sql.Date.
				return dp.parse (response.isbn);
			}
			return null;
		}
		
		if (varName.equalsIgnoreCase (STRINGS[42]))
			return response.title;

		if (varName.equalsIgnoreCase (STRINGS[40]))
			return response.nameParts.zip;

		return null;
	}

	
	/**
	 * Holds no connection between calls, so there is nothing to release.
	 */
	@Override
	public boolean cleanupHISInterface() 
	{
		return true;
	}

	
	/**
	 * Finds the database row for patientId and returns its first column, or 0 when no row matches
	 * or the query fails.
	 */
	@Override
	public int lookupPatient()
	{		
		int patientUid = 0;
		try {
			Statement st = AGlobal.getConnection ().createStatement ();
			ResultSet rs = st.executeQuery 
				(STRINGS[20] + SqlString.format (patientId) + "");
			if (rs.next ())
				patientUid = rs.getInt (1);
			rs.close ();
			st.close ();
		}
		catch (Exception e) {
			ErrorReport.process (e);
			patientUid = 0;
		}
		return patientUid;
	}


}
