package com.miroria.api.data;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DicomObject;
import com.miroria.api.data.resource.Resource;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AuditTrail;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.ImageArchiveType;
import com.miroria.api.utils.Lang;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

/**
 * This class handles the merging of registered patients.
 * When two different records for the same real world patient exist
 * they can be consolidated into one record using this class.
 * This includes the merging of the Electronic Patient Record,
 * the data in the database records, and the DICOM images,
 * as well as the Audit Trail.
 */
public class Merge
{
	private static final String strings[];
	private static String lastError;
	private static SimpleDateFormat dateFormat;

	static
	{
		// Encoded literals, decoded once when the class is loaded
		String[] encoded = new String[] {
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			strings[i] = decode(encoded[i]);
		dateFormat = new SimpleDateFormat(strings[31]);
	}

	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 99;
				break;
			case 1:
				key = 73;
				break;
			case 2:
				key = 44;
				break;
			case 3:
				key = 82;
				break;
			default:
				key = 70;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Merges two patient records. The first parameter is the destination patient, that is all
	 * Episodes of Care and images of the second patient is added to the first. After merging,
	 * the second patient record is deleted, so keep in mind that the operation is irreversible.
	 * Both UIDs must point to existing patient records, or the method returns without
	 * any action.<p>
	 * In addition to merging Episode of Care and deleting the source patient,
	 * the database contents are updated.
	 * @param keep  The UID of the patient to keep
	 * @param remove  The UID of the patient to merge in the other patient and remove
	 * @return true if the record were merged, false otherwise
	 */
	public static boolean mergePatients
		(int keep, int remove)
	{
		PreparedStatement  pstmt;

		lastError = null;
		pstmt = null;
		try
		{
			pstmt = AGlobal.getConnection().prepareStatement(strings[21]);
			pstmt.setInt(1, remove);

			ResultSet rsl;
			rsl = pstmt.executeQuery();
			int state;
			if (rsl.next())
				state = rsl.getString(1) != null?
					2:
					1;
			else
				state = 0;
			rsl.close();
			switch(state) {
			case 2:
				setErrorMessage(strings[18]);
				return(false);

			case 0:
				setErrorMessage(strings[13]);
				return(false);
			}
			pstmt.setInt(1, keep);
			rsl = pstmt.executeQuery();
			if (rsl.next())
				state = rsl.getString(1) != null?
					2:
					1;
			else
				state = 0;
			rsl.close();
			switch(state) {
			case 2:
				setErrorMessage(strings[20]);
				return(false);

			case 0:
				setErrorMessage(strings[15]);
				return(false);
			}
			{
				// -------- Backup patients
				RecordTree  primeTree;
				RecordTree   mergeTree;
				char requestType= 'M';

				primeTree = new RecordTree();
				primeTree.BuildTree(strings[19], keep);
				mergeTree = new RecordTree();
				mergeTree.BuildTree(strings[19], remove);

				//-------- Renumber and update data
				mergeRecords(keep, remove);

				// -------- Log operation
				AuditTrail audit;

				audit = new AuditTrail();
				primeTree.export(audit.getOutputStream());
				audit.store(keep, 0, requestType);
				requestType = 68;
				mergeTree.export(audit.getOutputStream());
				audit.store(remove, 0, requestType);
				return(true);
			}
		}
		catch(Exception exc) {
			try {
				AGlobal.getConnection()
						.rollback();
			}
			catch(SQLException e) {
				ErrorReport.process(e);
			}
			ErrorReport.process(exc);
			lastError = exc.toString();
			return(false);
		}
		finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (SQLException e) {
				}
		}
	}

	/**
	 * Merges two Episodes of care. The first parameter is the destination episode, that is all
	 * images of the second episode is added to the first. Both UIDs must point to existing
	 * episode records, or the method returns without any action.
	 * After merging, the second record is deleted, so keep in mind that the operation is
	 * irreversible.<p>
	 * @param keep  The episode UID to keep
	 * @param remove  The episode UID to remove and merge into the first episode
	 * @return true if the record were merged, false otherwise
	 */
	public static boolean mergeEpisodes
		(int keep, int remove)
	{
		PreparedStatement pstmt;

		lastError = null;
		pstmt = null;
		try
		{
			int         patientA;
			int         patientB;
			int			state;

			pstmt = AGlobal.getConnection().prepareStatement(strings[22]);
			pstmt.setInt(1, keep);
			ResultSet rsl;

			rsl = pstmt.executeQuery();
			if (rsl.next())
				patientA = rsl.getInt(1);
			else
				patientA = 0;
			rsl.close();
			pstmt.setInt(1, remove);
			rsl = pstmt.executeQuery();
			if (rsl.next())
				patientB = rsl.getInt(1);
			else
				patientB = 0;
			rsl.close();
			pstmt.close();
			if (patientA == 0) {
				setErrorMessage(strings[15]);
				return(false);
			}
			if (patientB == 0) {
				setErrorMessage(strings[13]);
				return(false);
			}
			if (patientA != patientB) {
				setErrorMessage(strings[23]);
				return(false);
			}
			pstmt = AGlobal.getConnection().prepareStatement(strings[21]);
			pstmt.setInt(1, patientA);
			rsl = pstmt.executeQuery();
			state = 0;
			if (rsl.next())
				state = rsl.getString(1) != null?
					2:
					1;
			rsl.close();
			pstmt.close();
			switch(state) {
			case 2:
				setErrorMessage(strings[20]);
				return(false);

			case 0:
				setErrorMessage(strings[15]);
				return(false);
			}
			{
				// -------- Backup patient
				RecordTree primeTree;
				char requestType = 'M';

				primeTree = new RecordTree();
				primeTree.BuildTree(strings[19], patientA);
				AuditTrail audit;

				audit = new AuditTrail();
				primeTree.export(audit.getOutputStream());
				audit.store(patientA, 0, requestType);

				//-------- Renumber and update data
				relinkEpisodes(keep, remove);
				return(true);
			}
		}
		catch(Exception exc) {
			try {
				AGlobal.getConnection()
						.rollback();
			}
			catch(SQLException e) {
				ErrorReport.process(e);
			}
			ErrorReport.process(exc);
			lastError = exc.toString();
			return(false);
		}
		finally {
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (SQLException e) {
				}
		}
	}

	/**
	 * Transfer images from one episode to another. The DICOM header of each
	 * transferred image is updated. Both UIDs must point to existing episode records,
	 * or the method returns without any action.<p>
	 * The second episode record will not be deleted.
	 * @param keep  The episode UID to keep
	 * @param remove  The episode UID to remove and merge into the first episode
	 * @return true if the image were transferred, false otherwise
	 */
	public static boolean transferImages
		(int keep, int remove)
	{
		lastError = null;
		if (ImageArchiveType.getCurrentType() == ImageArchiveType.DICOM) {
			lastError = strings[12];
			return(false);
		}
		try
		{
			int     archiveType;

			archiveType = AProperties.getInt(strings[10], 1);
			String pathA;
			String pathB;

			pathA = "" + keep;
			pathB = "" + remove;
			if (archiveType == 2) {
				PreparedStatement pstm;
				pstm = AGlobal.getConnection().prepareStatement(strings[17]);
				pstm.setInt(1, keep);
				ResultSet rsl;

				rsl = pstm.executeQuery();
				pathA = rsl.next()?
					rsl.getString(1):
					null;
				rsl.close();
				pstm.setInt(1, remove);
				rsl = pstm.executeQuery();
				pathB = rsl.next()?
					rsl.getString(1):
					null;
				rsl.close();
				pstm.close();
			}
			if (archiveType == 3) {
				PreparedStatement pstm;

				pstm = AGlobal.getConnection().prepareStatement(strings[14]);
				pstm.setInt(1, keep);
				ResultSet rsl;

				rsl = pstm.executeQuery();
				pathA = rsl.next()?
					rsl.getString(1):
					null;
				rsl.close();
				pstm.setInt(1, remove);
				rsl = pstm.executeQuery();
				pathB = rsl.next()?
					rsl.getString(1):
					null;
				rsl.close();
				pstm.close();
			}
			if (pathA == null) {
				setErrorMessage(strings[15]);
				return(false);
			}
			if (pathA.length() == 0) {
				setErrorMessage(strings[15]);
				return(false);
			}
			if (pathB == null) {
				setErrorMessage(strings[13]);
				return(false);
			}
			if (pathB.length() == 0) {
				setErrorMessage(strings[13]);
				return(false);
			}
			PreparedStatement slct;
			PreparedStatement updt;
			ResultSet rsl;
			boolean transferred = true;

			slct = AGlobal.getConnection().prepareStatement(strings[11]);
			updt = AGlobal.getConnection().prepareStatement(strings[16]);
			slct.setString(1, pathB);
			for(rsl = slct.executeQuery(); rsl.next(); ) {
				String name;
				String file;

				name = rsl.getString(1);
				file = rsl.getString(2);
				if (!updateDicomFile(keep, pathA, file)) {
					transferred = false;
					break;
				}
				updt.setString(1, pathA);
				updt.setString(2, name);
				updt.executeUpdate();
			}

			rsl.close();
			slct.close();
			updt.close();
			if (!transferred) {
				AGlobal.getConnection()
						.rollback();
				return(false);
			}
			// ------- Finished
			AGlobal.getConnection()
					.commit();

			return(true);
		}
		catch(Exception exc) {
			ErrorReport.process(exc);
			lastError = exc.toString();
			return(false);
		}
	}

	/**
	 * Get last error message. If an error occur during the merge process,
	 * the error message can be retrieved using this method.
	 * @return a specific error message
	 */
	public static String getError() {
		return(lastError);
	}

	private static void mergeRecords
		(int keep, int remove)
		throws Exception
	{
		AGlobal.getConnection().commit();
		Statement s;
		ResultSet r;

		s = AGlobal.getConnection().createStatement();
		for(r = s.executeQuery(strings[2]); r.next(); ) {
			String table;

			table = r.getString(1);
			if (table.equalsIgnoreCase(strings[1]))
				renumberSeries(keep, remove);
			else {
				PreparedStatement p;

				p = AGlobal.getConnection().prepareStatement(strings[4] + table + strings[0]);
				p.setInt(1, remove);
				p.executeUpdate();
				p.close();
			}
		}

		r.close();
		s.close();
		PreparedStatement p;

		p = AGlobal.getConnection().prepareStatement(strings[3]);
		p.setInt(1, remove);
		p.executeUpdate();
		p.close();
		AGlobal.getConnection().commit();
	}

	private static void renumberSeries(int nseri, int oldseri)
		throws Exception
	{
		PreparedStatement  pstm1;

		pstm1 = AGlobal.getConnection().prepareStatement(strings[5]);
		pstm1.setInt(1, nseri);
		pstm1.setInt(2, oldseri);
		pstm1.executeUpdate();
		pstm1.close();
		PreparedStatement  pstm2;
		PreparedStatement  pstm3;

		pstm2 = AGlobal.getConnection().prepareStatement(strings[7]);
		pstm3 = AGlobal.getConnection().prepareStatement(strings[6]);
		pstm3.setInt(1, nseri);
		ResultSet  rs2;
		int        imno;
		
		for(rs2 = pstm3.executeQuery(), imno = 1; rs2.next(); pstm2.executeUpdate()) {
			int id;

			id = rs2.getInt(1);
			pstm2.setInt(1, imno++);
			pstm2.setInt(2, id);
		}

		rs2.close();
		pstm3.close();
		pstm2.close();
	}

	private static void relinkEpisodes
		(int neplink, int oldcon)
		throws Exception
	{
		AGlobal.getConnection().commit();
		Statement q;
		ResultSet  rs;

		q = AGlobal.getConnection().createStatement();
		for(rs = q.executeQuery(strings[27]); rs.next(); ) {
			String table;

			table = rs.getString(1);
			if (table.equalsIgnoreCase(strings[24]))
				renumberInstances(neplink, oldcon);
			else {
				PreparedStatement  pstm;

				pstm = AGlobal.getConnection().prepareStatement(strings[4] + table + strings[26]);
				pstm.setInt(1, oldcon);
				pstm.executeUpdate();
				pstm.close();
			}
		}

		rs.close();
		q.close();
		PreparedStatement  p;

		p = AGlobal.getConnection().prepareStatement(strings[25]);
		p.setInt(1, oldcon);
		p.executeUpdate();
		p.close();
		AGlobal.getConnection().commit();
	}

	private static void renumberInstances
		(int nEcon, int oEcon)
		throws Exception
	{
		PreparedStatement  upd;

		upd = AGlobal.getConnection().prepareStatement(strings[29]);
		upd.setInt(1, nEcon);
		upd.setInt(2, oEcon);
		upd.executeUpdate();
		upd.close();
		PreparedStatement  pstm1;
		PreparedStatement  pstm2;

		pstm1 = AGlobal.getConnection().prepareStatement(strings[30]);
		pstm2 = AGlobal.getConnection().prepareStatement(strings[28]);
		pstm2.setInt(1, nEcon);
		ResultSet  r;
		int        n;
		
		for(r = pstm2.executeQuery(), n = 1; r.next(); pstm1.executeUpdate()) {
			int id;

			id = r.getInt(1);
			pstm1.setInt(1, n++);
			pstm1.setInt(2, id);
		}

		r.close();
		pstm2.close();
		pstm1.close();
	}

	private static boolean updateDicomFile
		(int episode, String newpat, String filename)
	{
		String      patid;
		File        file;
		DicomObject dobj;

		patid = AProperties.get(strings[9]);
		file = new File(patid, filename);

		// -------- Read DICOM header and update data
		dobj = new DicomObject();
		try {
			PreparedStatement pstm;
			ResultSet rsl;

			dobj.read(new FileInputStream(file));
			dobj.set(148, newpat);

			// -------- Retrieve register data
			pstm = AGlobal.getConnection().prepareStatement(strings[8]);
			pstm.setInt(1, episode);
			rsl = pstm.executeQuery();
			if (rsl.next())
			{
				String fname;
				String sname;
				Date   birth;

				fname = rsl.getString(1);
				sname = rsl.getString(2);
				if (sname != null)
					if (sname.length() > 0)
						fname += "" + sname;
				birth = rsl.getDate(3);

				// -------- Update DICOM header
				dobj.set(147, fname);
				dobj.set(150, new DDate(dateFormat.format(birth)));
			}
			rsl.close();
			pstm.close();

			// -------- Write patient file
			dobj.write(new FileOutputStream(file), true);
		}
		catch(Exception e) {
			ErrorReport.process(e);
			lastError = e.toString();
			return(false);
		}
		return(true);
	}

	private static void setErrorMessage(String id)
	{
		ResourceBundle  bundle;
		String          str;

		bundle = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
		str = bundle.getString(id);
		if (str == null)
			str = id;
		lastError = str;
	}

	/**
	 * Test method.
	 */
	public static void main
		(String[] args)
		throws Exception
	{
		AProperties.load();
		AGlobal.setupConnection(0);
		transferImages(380, 374);
	}
}
