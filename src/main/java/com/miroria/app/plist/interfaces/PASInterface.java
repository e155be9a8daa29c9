/*
 * Connects an HISInterface to an external database over JDBC, so patients can be searched there
 * and copied into the local records. initHISInterface loads the connection settings from
 * AProperties, configure shows them in a dialog, and connect opens or reuses the JDBC connection.
 * search builds one query from the column mappings plus the given criteria and buffers each result
 * row as a map in rows. next, getObject and lookupPatient then read the row at the shared rowIndex
 * cursor. getData turns a chosen row into RecordTree entries, first finding or creating the
 * matching local patient through AGlobal's connection.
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
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.DBClass;
import com.miroria.api.utils.db.SqlString;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class PASInterface implements HISInterface
{
	
	/**
	 * Connection settings filled by initHISInterface and shown by configure; connect passes them
	 * to DriverManager.
	 */
	String url;
	String userName;
	String password;
	private Connection connection;
	/**
	 * Buffered search results: each element is a HashMap from record key to value for one result
	 * row, filled by search and emptied by clear.
	 */
	private ArrayList rows= new ArrayList();
	/**
	 * Cursor into rows; -1 means before the first row, so the first next() call selects index 0.
	 */
	private int rowIndex= -1;
	
	/**
	 * Each mapping gives a column for the query built in search and the key its value is stored
	 * under. search reads result column i+1 into columns[i], so query order and array order stay
	 * in step. Where several mappings share a key, their non-null values are joined into one
	 * string.
	 */
	private ColumnMapping[] columns=
	{
		new ColumnMapping(this, strings[47],strings[48]),
		new ColumnMapping(this, strings[37],strings[35]),
		new ColumnMapping(this, strings[56],strings[51]),
		new ColumnMapping(this, strings[27],strings[33]),
		new ColumnMapping(this, strings[58],strings[34]),
		new ColumnMapping(this, strings[59],strings[1]),
		new ColumnMapping(this, strings[54],strings[55]),
		
		new ColumnMapping(this, strings[29],strings[45]),
		new ColumnMapping(this, strings[30],strings[45]),
		new ColumnMapping(this, strings[52],strings[28]),
		new ColumnMapping(this, strings[44],strings[36]),
		new ColumnMapping(this, strings[53],strings[32]),
		
		new ColumnMapping(this, strings[42],strings[40]),
		new ColumnMapping(this, strings[41],strings[46]),
		
		new ColumnMapping(this, strings[43],strings[13]),
		new ColumnMapping(this, strings[39],strings[12]),
		
		new ColumnMapping(this, strings[50],strings[31]),
		new ColumnMapping(this, strings[38],strings[31]),
		new ColumnMapping(this, strings[49],strings[57])
	};
	
	/**
	 * Filled once by the static block below; instances are only built after class initialisation
	 * finishes, so the table is complete when columns is created.
	 */
	static final String[] strings;
	
	// Decodes the XOR-masked string table.
	static
	{
		String[] encoded=
		{
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", ""
		};
		
		strings= new String[encoded.length];
		for (int i= 0; i < encoded.length; ++i)
		{
			char[] chars= encoded[i].toCharArray();
			for (int j= 0; j < chars.length; ++j)
			{
				int mask;
				// The mask cycles with the character position, so positions 0, 5 and 10 share one
				// mask and the pattern repeats every five characters.
				switch (j % 5)
				{
					case 0:
						mask= 122;
						break;
					case 1:
						mask= 79;
						break;
					case 2:
						mask= 45;
						break;
					case 3:
						mask= 60;
						break;
					default:
						mask= 1;
						break;
				}
				chars[j]= (char)(chars[j] ^ mask);
			}
			// Interning lets equal entries share one String instance.
			strings[i]= new String(chars).intern();
		}
	}

	@Override
	public boolean isHISInitialised() {
		return true;
	}

 	public String toString()
	{
		return strings[0];
	}
 	
	public boolean configure()
	{
		 boolean result;
		
		 ATextField urlField= new ATextField(40);
		 ATextField userField= new ATextField(20);
		 APasswordField passwordField= new APasswordField(20);
		 
		 BasicDialog dialog= new PASConfigDialog(this, AGlobal.getFrame(), this.toString(), urlField, userField, passwordField);
		 dialog.getMainPanel().add(new JLabel(strings[24]), urlField, 1, 1);
		 dialog.getMainPanel().add(new JLabel(strings[26]), userField, 2, 1);
		 dialog.getMainPanel().add(new JLabel(strings[25]), passwordField, 3, 1);
		 result= this.initHISInterface();
		 if(true ? true : false) {
			 if(result) {
		 		urlField.setText(this.url);
		 		userField.setText(this.userName);
		 		passwordField.setText(this.password);
		 	}
		 	dialog.pack();
		 	dialog.setVisible(true);
		 	// The dialog's cancel state is inverted on return, so configure reports true when the
		 	// user confirmed the dialog and false when it was cancelled.
		 	result= dialog.isCancelled();
		 }
		 return result != ((true ? true : false) == true);
	}
	
	@Override
	public PatientListButton getButton()
	{
		PatientListButton button= new PatientListButton();
		
		button.setText(strings[19]);
		button.setMnemonic('P');
		return button;
	}
	
	@Override
	public boolean canSearch(String LastName, String FirstName, Date DOB, String HospNo, String GPNo)
	{
		// GPNo plays no part; any one non-empty name or hospital number, or a date of birth, is
		// enough to search.
		return LastName.length() > 0 || FirstName.length() > 0 || DOB != null || HospNo.length() > 0;
	}

	@Override
	public boolean isHospNoKey()
	{
		return false;
	}
	
	@Override
	public boolean initHISInterface()
	{
		// Each setting is read and assigned in turn; the first missing or empty one ends the check
		// with false, leaving the later fields at their previous values.
		if ((this.url= AProperties.get(strings[22])) == null || this.url.length() == (true?0:0) || 
			(userName= AProperties.get(strings[20])) == null || userName.length() == (true?0:0) ||
			(password= AProperties.get(strings[21])) == null || password.length() == (true?0:0)) 
			return true?false:false;
		return true;
	}
	
	@Override
	public void clear()
	{
		rows.clear();
		rowIndex= -1;
	}

	
	private boolean connect()
	{
		// Results are dropped before connecting, so every search starts with an empty buffer and
		// the cursor at -1, even when the connection is reused.
		this.clear();
		
		try
		{
			if (this.connection != null && ! this.connection.isClosed()) return true;
			this.connection= null;
			
			Class.forName(strings[23]);
			// Login attempts give up after three seconds; any failure is reported and yields false
			// rather than an exception.
			DriverManager.setLoginTimeout(3);
			this.connection= DriverManager.getConnection(url, userName, password);
		}
		catch (Exception ex)
		{
			ErrorReport.process(ex, strings[11]);
		}
		
		return (this.connection != null);
	}
	
	public int search(String LastName, String FirstName, Date DOB, String HospNo, String GPNo) throws HISInterfaceException
	{
		if (connect())
		{
			StringBuffer sqlBuf= new StringBuffer(strings[60]);
			
			for (int i= 0; i < columns.length; ++i)
			{
				if (i > 0) sqlBuf.append(',');
				sqlBuf.append(columns[i].column);
			}
			sqlBuf.append(strings[64]);
			
			if (LastName != null && LastName.length() > 0)
			{
				// Example: LastName "Smith" and FirstName "John" give SMITH JOHN; FirstName is
				// ignored when LastName is empty.
				sqlBuf.append(strings[65]);
				String fullName= LastName;
				if (FirstName != null && FirstName.length() > 0)
				{
					fullName= fullName + " " + FirstName;
				}
				
				sqlBuf.append(SqlString.format(fullName.toUpperCase()));
				sqlBuf.append(strings[63]);
			}
			
			if (DOB != null)
			{
				sqlBuf.append(strings[62]);
				sqlBuf.append(strings[67]);
				// DOB is passed in its yyyy-mm-dd toString form.
				sqlBuf.append(DBClass.dateLiteral(2, DOB.toString()));
			}
					
			if (HospNo != null && HospNo.length() > 0)
			{
				sqlBuf.append(strings[62]);
				sqlBuf.append(strings[61]);
				sqlBuf.append(SqlString.format(HospNo.toUpperCase()));
				sqlBuf.append(strings[63]);
			}
					
			try
			{
				Statement stmt= connection.createStatement();
				ResultSet rset = stmt.executeQuery(sqlBuf.toString());
				
				while (rset.next())
				{
					// The check runs before each row is added, so 41 rows are accepted; reading a
					// 42nd shows a message, discards everything and returns 0.
					if (rows.size() > 40)
					{
						JOptionPane.showMessageDialog(AGlobal.getFrame(), strings[66], strings[68], JOptionPane.INFORMATION_MESSAGE);
						rset.close();
						stmt.close();
						this.clear();
						return 0;
					}
					
					HashMap map= new HashMap();
					
					for (int i= 0; i < columns.length; ++i)
					{
						Object obj= rset.getObject (i + 1);
						if (obj != null)
						{
							// A later value for the same key is appended to an earlier String,
							// with a space for keys with the strings[14] prefix and strings[10]
							// otherwise. If the earlier value is not a String, the later one is
							// dropped.
							Object lastObj= map.get(columns[i].key);
							if (lastObj == null) map.put(columns[i].key, obj);
							else if (lastObj instanceof String)
							{
								String s= (String) lastObj;
								String key= columns[i].key;
								if (key.startsWith (strings[14])) s += " ";
								else s += strings[10];
								s += obj;
								map.put(columns[i].key, s);
							}
						}
					}
							
					// Rows whose columns were all null are not kept.
					if (map.size() > 0) rows.add (map);
				}
				
				rset.close();
				stmt.close();
			}
			catch (Exception ex)
			{
				ErrorReport.process (ex, strings[68]);
				return 0;
			}
			
			return rows.size();
		}
		else return (true?0:0);
	}

	public boolean next()
	{
		return ++rowIndex < rows.size();
	}
	
	public Object getObject(String columnName)
	{
		// Outside the buffered range, including before the first next() call, there is no value.
		if (rowIndex < 0 || rowIndex >= rows.size()) return null;
		HashMap map= (HashMap) rows.get(rowIndex);
		return map.get(columnName);
	}
	
	public int lookupPatient()
	{
		// The result is the first column of the first row returned when querying with the current
		// row's hospital number over AGlobal's connection. It stays 0 when there is no current
		// row, no hospital number, no result or an error.
		int recCount= 0;
		if (rowIndex >= 0 && rowIndex < rows.size())
		{
			HashMap map= (HashMap) rows.get(rowIndex);
			
			String HospNo= (String) map.get(strings[1]);
			String query= null;
			if (HospNo != null && HospNo.length() > 0)
			{
				query= strings[2];
				query += SqlString.format(HospNo);
				query += "";
			}
			
			if (query != null)
			{
				try
				{
					Statement statement= AGlobal.getConnection().createStatement();
					ResultSet rset= statement.executeQuery(query);
					if (rset.next()) recCount= rset.getInt(1);
					rset.close();
					statement.close();
				}
				catch (Exception ex)
				{
					ErrorReport.process (ex);
				}
			}
		}
		
		return recCount;
	}
	
	public boolean hasData()
	{
		return ((rows.size() > 0)?(true?true:true):false);
	}
	
 
	
	public boolean getData(RecordTree recTree, int patId, boolean onlyFirst)
	{
		// patId first serves as an index into rows and is later replaced by the local patient id.
		if (rows.size() == (true?0:0)) return (true?false:false);
		HashMap map= (HashMap)rows.get(patId);
		
		// The entry is removed from the buffered row, so it is not stored as an ordinary field
		// below nor found again by a later call for the same row.
		String episode= (String) map.remove(strings[13]);
		if (episode != null && episode.length() > 0)
		{
			try
			{
				Statement statement= connection.createStatement();
				ResultSet resultSet= statement.executeQuery(strings[17] + SqlString.format(episode) + "");
				
				if (resultSet.next())
				{
					String patNo= resultSet.getString(1);
					String patId1= resultSet.getString(2);
					
					Statement statement1= AGlobal.getConnection().createStatement();
					
					String query= strings[6] + (patNo != null ? SqlString.format(patNo) : patNo);
					// The local lookup uses patNo and, when present, also patId1.
					if (patId1 != null && patId1.length() > 0) query= query + strings[5] + SqlString.format(patId1);
					query += "";
					
					ResultSet rs= statement1.executeQuery(query);
					
					if(rs.next()) patId= rs.getInt(1);
					else for	(;;)
					{
						// When no local patient matches, a new id is taken from IdGen and a row
						// built from the external result is inserted and committed; the loop body
						// runs once and leaves by break.
						patId= IdGen.getNextId(strings[8]);
						assert (patId > 0);
						
						PreparedStatement stmt= AGlobal.getConnection().prepareStatement(strings[3]);
						stmt.setInt(1, patId);
						stmt.setInt(2, 1);
						stmt.setString(3, resultSet.getString(3));
						stmt.setString(4, resultSet.getString(4));
						stmt.setString(5, strings[9]);
						// The stored address is column 5 followed, when column 6 is non-empty, by
						// strings[10] and column 6; a null column 5 becomes empty.
						String address= resultSet.getString(5);
						if (address == null) address= "";
						String fld= resultSet.getString(6);
						if (fld!= null && fld.length() > 0) address= address + strings[10] + fld;
						stmt.setString(6, address);
						stmt.setString(7, resultSet.getString(7));
						stmt.setString(8, resultSet.getString(8));
						stmt.setString(9, resultSet.getString(9));
						stmt.setString(10, resultSet.getString(10));
						stmt.setInt(11, 2);
						stmt.setString(12, patNo);
						stmt.setString(13, patId1);
						
						stmt.executeUpdate();
						stmt.close();
						AGlobal.getConnection().commit();
						break;
					}
					// The found or newly created local id is stored under the key the episode
					// entry used.
					recTree.store(strings[13], patId, null);
					
					rs.close();
					statement1.close();
				}
				else throw new Exception(strings[4] + episode + strings[7]);
				
				resultSet.close();
				statement.close();
			}
			catch (Exception ex)
			{
				// Failures, including no external row for the episode, are reported, and the
				// remaining fields are still stored.
				ErrorReport.process (ex, strings[11]);
			}
		}
		
		Iterator it= map.keySet().iterator();
		
		boolean bMergeLists = false;
		String mode= (String) map.get(strings[12]);
		
		// Keys with the strings[14] prefix are passed on as episode data only when the mode value
		// matches one of three strings, ignoring case; otherwise they are skipped.
		if (mode != null && (mode.equalsIgnoreCase(strings[18]) || mode.equalsIgnoreCase(strings[15]) || mode.equalsIgnoreCase(strings[16])))
			bMergeLists= true;
		
		// Other values are stored by type: Strings and java.sql.Date as they are, Timestamp as a
		// java.util.Date, anything else through toString.
		while (it.hasNext())
		{
			String key= (String) it.next();
			Object obj= map.get(key);
			boolean bStartsWith= key.startsWith(strings[14]);
			if ((true?true:true) == bStartsWith)
			{
				if (!bMergeLists) continue;
				Variable var= new Variable(null);
				var.Assign((String) obj);
				recTree.pushEpisodeData(key, var);
			}
			else if (obj instanceof String) recTree.store(key, (String) obj, null);
			else if (obj instanceof Date) recTree.store(key, (Date) obj, null);
			else if (obj instanceof Timestamp) recTree.store(key, (java.util.Date) obj, null);
			else recTree.store(key, obj.toString(), null);
		}
		
		// Returns true whenever rows is non-empty, even if the episode lookup failed.
		return (true?true:true);
	}

	@Override
	public boolean cleanupHISInterface()
	{
		// Returns true without closing the connection.
		return (true?true:true);
	}
		
}
