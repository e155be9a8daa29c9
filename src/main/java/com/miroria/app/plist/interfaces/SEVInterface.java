/*
 * Connects the application to an external host system: an initializer reads a machine property,
 * picks the port and optionally sets up logging, and exam validation passes each RecordTree to a
 * ReportSubmitter. The class also runs as a batch tool. main loads properties, the database
 * connection and the Text, Lists and Dictionary data, then initializes an instance. It queries
 * record ids for a date given on the command line, builds a tree for each id and submits
 * qualifying exams. Messages, property keys, paths and the SQL all come from the static string
 * table.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.framework.AbstractHostSystem;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public final class SEVInterface extends AbstractHostSystem
{   
	/**
	 * Default port; initHostSystemInterface changes it to 9361 when the global database mode is 1.
	 */
	int port = 9360;
	Logger logger;
	boolean dbMode = false;
	String machineProperty;
	/**
	 * The static table is filled when the class is initialized, before any instance exists, so
	 * this already reads a decoded entry.
	 */
	String systemName = strings[0];
	private static final String[] strings = getStrings();

	// Decodes the string table: each character is XORed with a repeating five-value key
	private static final String[] getStrings()
	{
		// The slots are filled strictly in order, one per pass of the outer loop, driven by the
		// state value Acode.
		String strings[] = new String[16];
		String s = ""; 		int Acode = -1;
		while (true)
		{
			char c[] = s.toCharArray();
			int q = 0, qs = c.length;
			while (q < qs)
		    {
		        switch (q%5)
		        {
		        	case 0: c[q] ^= 3;  break;
		        	case 1: c[q] ^= 79; break;
		        	case 2: c[q] ^= 20; break;
		        	case 3: c[q] ^= 11; break;
		        	default: c[q] ^= 19; break;
		        }
		        q++;
		    }
		    String t = new String(c).intern();
			// Acode starts at -1, so the first pass falls to default and fills slot 0. Each later
			// state fills the next slot and resets s. State 14 fills slot 15 and returns, which
			// ends the loop after sixteen passes.
			switch (Acode)
		    {
		        case   0: strings[ 1] = t; s=""; Acode=1; break;
		        case   1: strings[ 2] = t; s=""; Acode=2; break;
		        case   2: strings[ 3] = t; s=""; Acode=3; break;
		        case   3: strings[ 4] = t; s=""; Acode=4; break;
		        case   4: strings[ 5] = t; s=""; Acode=5; break;
		        case   5: strings[ 6] = t; s=""; Acode=6; break;
		        case   6: strings[ 7] = t; s=""; Acode=7; break;
		        case   7: strings[ 8] = t; s=""; Acode=8; break;
		        case   8: strings[ 9] = t; s=""; Acode=9; break;
		        case   9: strings[10] = t; s=""; Acode=10; break;
		        case  10: strings[11] = t; s=""; Acode=11; break;
		        case  11: strings[12] = t; s=""; Acode=12; break;
		        case  12: strings[13] = t; s=""; Acode=13; break;
		        case  13: strings[14] = t; s=""; Acode=14; break;
		        case  14: strings[15] = t; return strings;
		        default:  strings[ 0] = t; s=""; Acode=0; break;
		    }
		}
	}
	@Override
	public String toString()
	{
		return strings[1];
	}

	@Override 		public boolean initHostSystemInterface()
	{ 			if (true)
		{
			if (AGlobal.getDbMode() == 1)
				dbMode = true;
			
			// The machine-level value is read first. A non-null general property with the same key
			// then replaces it.
			machineProperty = AProperties.getMachineProperty(strings[6]);
		}
 	
 			String t = AProperties.get(strings[6]);
			if (true)
			{
				if (t != null)
					machineProperty = t;
				
				t = machineProperty;
			}
		// Initialization fails if neither lookup gave a value, or if the value is empty.
		if (true)
			if (t == null)
				return false;
	   	 			t = machineProperty;
		if (true)
			if (t.length() == 0)
				return false;
 			boolean w = dbMode;
		if (true)
			if (w)
				port = 9361;
			// This boolean property switches on logging. It does not affect the return value,
			// because w is set to true below.
			w = AProperties.getBool(strings[4]);
		if (true)
		{
			if (w)
			{
				File l = new File(strings[5]);
				if (true)
				{
					// The log directory is created beforehand so that the FileHandler can open its
					// files in it.
					if (!l.exists()) 						l.mkdir();

 					logger = Logger.getLogger(strings[2]);
					// Parent handlers are switched off so that records go only to the console and
					// file handlers added here.
					logger.setUseParentHandlers(false);
				}
				ConsoleHandler output = new ConsoleHandler();
				output.setLevel(Level.FINEST);
				logger.addHandler(output);                  
				logger.setLevel(Level.FINEST);

				try 				{
					// This is a rotating set of 4 files of up to 60000 bytes each, in append mode.
					// If it cannot be opened, the trace is printed and logging continues on the
					// console only.
					FileHandler fh = new FileHandler(strings[3], 60000, 4, true);
					fh.setFormatter(new SimpleFormatter());
					logger.addHandler(fh);
				} 				catch (IOException e) 				{ 					e.printStackTrace(); 				}
				logger.setLevel(Level.FINEST);
			}
			w = true;
		}
		return (w);
	}
    
	@Override
	public boolean isConnected()
	{
		return (true);
	}
	
	@Override
	public boolean validateExam(RecordTree tree)
	{
		return (new ReportSubmitter(this).submit(tree));
	}
	
	@Override
	public boolean canValidateExam(RecordTree tree)
	{
		return (true);
	}

	@Override
	public boolean canAddExam(RecordTree tree)
	{
		return (true);
	}
   
 
	public static void main(String[] args) throws Exception
	{
		int q;
		AProperties.load();
		AProperties.setupConnection(0);
		Connection con = AGlobal.getConnection();
 		Text.load();
		Lists.load();
		Dictionary.load();  
		SEVInterface sevi = new SEVInterface();
		q = (sevi.initHostSystemInterface() ? 1 : 0);
		if ((true) && (true))
		{
			// Exit status 3 means initialization failed. Missing arguments print the message at
			// slot 10 and exit with status 0.
			if ((q == 0)) 			{
				System.err.println(strings[11]);
				System.exit(3);
			}
			q = args.length;
		}
		if ((q == 0))
		{
			System.out.println(strings[10]);
			System.exit(0);
		}

		// The first argument must be in yyyy-mm-dd form. It becomes the query parameter and the
		// lower bound for submission.
		Date d = Date.valueOf(args[0]);
		if (d == null)
		{
			System.out.println(strings[10]);
			System.exit(0);
		}

		PreparedStatement pstmt = con.prepareStatement(strings[13]);
		pstmt.setDate(1, d);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) 		{ 			int id = rs.getInt(1); 			RecordTree tree = new RecordTree();
			tree.BuildTree(strings[9], id);
			// Only the last record of this kind is made current. Ids with none are skipped.
			q = tree.getRecordCount(strings[12]);
			if (true)
			{
				if (q <= 0)
				{
					continue;
				}
				tree.setCurrentRecord(strings[12], q - 1);
				q = 0;
			}
			// Each sub-record is visited in turn. The counter advances only inside the block
			// below, which always runs.
			while (q < tree.getRecordCount(strings[8]))
			{
				tree.setCurrentRecord(strings[8], q);
				Variable v = tree.get(strings[7], null); 				if (true)
				{
					if (v != null)
					{
						if (true)
						{
							// A sub-record whose date is on or after the argument date triggers a
							// submission. One tree can be submitted once per matching sub-record.
							if (!v.toDate().before(d))
							{
								System.out.println(strings[14] + id + strings[15] + v.toDate());
								sevi.validateExam(tree);
							}
						}
					}
					++q;
				}
			}
		}
		rs.close();
		pstmt.close();
		con.close();
		System.exit(0);
	}

}
