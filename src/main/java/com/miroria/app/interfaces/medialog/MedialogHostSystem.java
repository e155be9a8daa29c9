package com.miroria.app.interfaces.medialog;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DFrame;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.PatientSelector;
import com.miroria.api.report.TextReport;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.PropertiesEx;
import com.miroria.app.interfaces.medialog.resource.Resource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.JDesktopPane;
import javax.swing.JOptionPane;

/**
 * Hospital Information System interface for the Medialog database.
 */
public final class MedialogHostSystem extends MedialogInterfaceBase
	implements HostSystem {
	/** Resources. */
	private static ResourceBundle bundle = ResourceBundle.getBundle(
			Resource.class.getName());
	/** Decoded string constants. */
	private static final String [] strings = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode("")
	};

	/**
	 * Decode an encoded string constant by XOR-ing each character with a
	 * repeating five-value mask.
	 * @param encoded the encoded string.
	 * @return the decoded, interned string.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 98;
					break;
				case 3:
					mask = 116;
					break;
				default:
					mask = 127;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	@Override
	public boolean initHostSystemInterface() {
		return connect();
	}

	@Override
	public boolean cleanupHostSystemInterface() {
		return disconnect();
	}

	@Override
	public boolean isConnected() {
		return super.isConnected();
	}

	@Override
	public boolean canValidateExam(RecordTree tree) {
		return true;
	}

	/**
	 * Transfer the report of the exam to the host system.
	 * @param tree the exam tree.
	 * @return true if the exam record was saved; false if not.
	 */
	protected boolean submitExam(RecordTree tree) {
		boolean ret = false;
		// gather all needed values
		Connection conn = getConnection();
		String deviceNumber = Measurements.getProperty(
				strings[13], "");
		if (null != tree && null != conn && null != deviceNumber
				&& 0 < deviceNumber.length()) {
			String emp = "";
			try {
				Variable empVar =
					tree.get(strings[8], null);
				if (null != empVar) {
					emp = empVar.toString();
				}
				if (null != emp && 0 < emp.length()
						&& matchesStoredValue(emp)) {
					int code = Integer.valueOf(emp);
					int empId = lookupId(strings[12]);
					int deviceId = lookupId(deviceNumber);
					if (-1 != empId && -1 != deviceId) {
						// make sure the stored procedure is available before
						// saving the record
						boolean procedureReady;
						if (shouldCreateProcedure()) {
							procedureReady = createProcedure();
						} else {
							procedureReady = procedureExists()
									|| createProcedure();
						}
						if (!procedureReady) {
							JOptionPane.showMessageDialog(AGlobal.getFrame(),
									bundle.getString(strings[7]),
									toString(), JOptionPane.WARNING_MESSAGE);
						} else {
							ret = saveExamRecord(tree, empId, deviceId, code);
						}
					}
				} else {
					// report message
					System.out.println(strings[9] + (null != emp ? emp :
							strings[15]));
					if (!isValidationEnabled()) {
						JOptionPane.showMessageDialog(AGlobal.getFrame(),
								bundle.getString(strings[11]), toString(),
								JOptionPane.WARNING_MESSAGE);
					}
				}
			} catch (Throwable t) {
				JOptionPane.showMessageDialog(AGlobal.getFrame(),
						MessageFormat.format(bundle.getString(
								strings[10]), new Object []
								{emp}), toString(),
								JOptionPane.WARNING_MESSAGE);
			}
		} else {
			System.err.println(strings[14]);
		}
		return ret;
	}

	@Override
	public void closePatient(RecordTree tree) {
		if (isValidationEnabled()) {
			submitExam(tree);
		}
	}

	/**
	 * Get whether the configured validation flag is set.
	 * @return the configured flag; false if it is not set.
	 */
	protected boolean isValidationEnabled() {
		return Measurements.getAsBool(strings[27], false);
	}

	@Override
	public boolean validateExam(RecordTree tree) {
		return isValidationEnabled() || submitExam(tree);
	}

	@Override
	public boolean unvalidateExam(RecordTree tree) {
		return true;
	}

	@Override
	public void onValidateModified(RecordTree tree) {
	}

	/**
	 * Save the exam record.
	 * @param tree the exam tree.
	 * @param empId the ID looked up for the fixed lookup key.
	 * @param deviceId the ID looked up for the configured device number.
	 * @param code the numeric value read from the exam.
	 * @return true if the record was saved; false if not.
	 */
	protected boolean saveExamRecord(RecordTree tree, int empId,
			int deviceId, int code) {
		boolean ret = false;
		String patientCode = Measurements.getProperty(
					strings[3], "");
		String employeeName = Measurements.getProperty(
					strings[1], "");
		String deviceNumber = Measurements.getProperty(
					strings[5], "");
		Connection conn = getConnection();
		if (null != conn) {
			try {
				String emp = new TextReport(new UserAction(), tree,
						false).generate();
				int empNum = Integer.valueOf(employeeName);
				int deviceNum = Integer.valueOf(deviceNumber);
				Date examDate;
				Variable examDateVar =
					tree.get(strings[2], null);
				if (null == examDateVar) {
					GregorianCalendar cal = new GregorianCalendar();
					examDate = new Date(cal.getTime().getTime());
				} else {
					examDate = Date.valueOf(examDateVar.toString());
				}
				CallableStatement cs = conn.prepareCall(strings[4]);
				cs.setInt(1, empId);
				cs.setInt(2, code);
				cs.setInt(3, deviceNum);
				cs.setInt(4, empNum);
				cs.setDate(5, examDate);
				cs.setString(6, patientCode);
				cs.setInt(7, deviceId);
				cs.setString(8, emp);
				cs.execute();
				ret = true;
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Run the configured setup statement.
	 * @return true if the statement was executed; false if not.
	 */
	protected boolean runSetupScript() {
		boolean ret = false;
		PreparedStatement pstmt = null;
		Connection conn = getConnection();
		if (null != conn) {
			// create the setup statement
			String setup = strings[6];
			try {
				pstmt = conn.prepareStatement(setup);
				pstmt.executeUpdate();
				ret = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Create the procedure.
	 * @return true if the procedure was created; false if the database is not
	 * in the correct state.
	 */
	protected boolean createProcedure() {
		Connection conn = getConnection();
		boolean ret = false;
		PreparedStatement pstmt = null;
		String deviceNumber = Measurements.getProperty(
					strings[13], "");
		String validateTableQualifier = Measurements.getProperty(
					strings[21] + deviceNumber, "");
		// run the setup statement first if the procedure is already there
		if (procedureExists()) {
			runSetupScript();
		}
		if (null != conn) {
			// create the string
			String progHead = strings[25] + deviceNumber +
					" " + ""+"" + deviceNumber + strings[20] +
					strings[23] + validateTableQualifier + 
					strings[24] +
					strings[22] + strings[26];
			try {
				pstmt = conn.prepareStatement(progHead);
				pstmt.execute();
				AGlobal.getConnection().commit();
				// be optimistic; if there's a problem, an exception will
				// be thrown
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				closeStatement(pstmt);
			}
		}
		return ret;
	}

	/**
	 * Determine if the validation procedure already exists.
	 * @return true if the procedure already exists; false if not.
	 */
	protected boolean procedureExists() {
		boolean exists = false;
		Connection conn = getConnection();
		ResultSet rs = null;
		if (null != conn) {
			try {
				DatabaseMetaData dmd = conn.getMetaData();
				rs = dmd.getProcedures(null, null, strings[0]);
				if (rs.next()) {
					exists = true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				closeResultSet(rs);
			}
		}
		return exists;
	}

	/**
	 * Determine whether a given string matches a string in the database.
	 * @param emp the string to compare.
	 * @return true if the string matches the stored value (case-sensitive);
	 * false if not.
	 */
	protected boolean matchesStoredValue(String emp) {
		boolean ret = false;
		PreparedStatement pstmt = null;
		Connection conn = getConnection();
		if (null != conn && null != emp) {
			// build the lookup query
			String prop = Measurements.getProperty(strings[18]);
			String setup = strings[19] +
					prop + strings[17];
			String stringVal = "";
			try {
				pstmt = conn.prepareStatement(setup);
				pstmt.setObject(1, emp);
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					stringVal = rs.getString(1);
					if (null != stringVal && stringVal.equals(emp)) {
						ret = true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Look up an ID. 
	 * @param id the value to use for lookup.
	 * @return the lookup value, or -1 if the value could not be retrieved.
	 */
	protected int lookupId(String id) {
		Connection conn = getConnection();
		if (null != conn) {
			CallableStatement cs;
			try {
				cs = conn.prepareCall(strings[28]);
				cs.registerOutParameter(3, java.sql.Types.INTEGER);
				cs.setString(1, id);
				cs.setInt(2, 1);
				cs.execute();
				return cs.getInt(3);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	@Override
	public boolean onWriteData(RecordTree tree) {
		return true;
	}

	@Override
	public boolean hasPatientFinder() {
		return false;
	}

	@Override
	public int findPatient() {
		return 0;
	}

	@Override
	public boolean readData(RecordTree tree) {
		return false;
	}

	@Override
	public boolean canAddExam(RecordTree tree) {
		return true;
	}

	@Override
	public String summaryAction() {
		return null;
	}

	@Override
	public DFrame patientFrame(JDesktopPane desktop,
			RecordTree tree, int op) throws Exception {
		return null;
	}

	@Override
	public boolean recordError(String errorCondition,
			Throwable inExcept) {
		return false;
	}

	@Override
	public boolean canRecordErrors() {
		return false;
	}

	public boolean isCurrentExam(RecordTree tree) {
		return false;
	}

	@Override
	public void onNewExam(RecordTree tree) {
	}

	@Override
	public void onSummaryAction(RecordTree tree) {
	}

	@Override
	public void onWorklist(RecordTree tree) {
	}

	@Override
	public void reportPrinted(Collection<Long> examinationIds) {
	}

	@Override
	public void validationDialog(BasicDialog dialog,
			RecordTree tree) {
	}

	@Override
	public String getUserName() {
		return null;
	}

	@Override
	public boolean action(String action, ArrayList<String> tags,
			RecordTree tree) {
		return false;
	}

	@Override
	public boolean canConfigure() {
		return false;
	}

	@Override
	public boolean configure(PropertiesEx props) {
		return false;
	}

	@Override
	public String getHostSystemName() {
		return strings[16];
	}

	@Override
	public void useConfigurations(PropertiesEx ex) {
	}

	@Override
	public PatientSelector getPatientSelector() {
		return null;
	}

	@Override
	public HISInterface getHISInterface() {
		return null;
	}
}
