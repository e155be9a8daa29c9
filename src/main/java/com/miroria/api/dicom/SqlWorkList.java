/*
 * Sends worklist entries to a shared SQLWorklistSource. Class initialization first rebuilds a
 * 36-entry string table of property keys, record-tree variable names and message keys, then
 * creates the source, and every later lookup indexes that table. The tree-based send reads the
 * current RecordTree, picks the accession number and schedule by two integer properties, gathers
 * patient and study fields, can load a linked record for an extra name, and passes eighteen values
 * to the source in one call. The direct send builds the same call from explicit arguments and a
 * freshly generated id. Localized text comes from a lazily cached resource bundle.
 */
package com.miroria.api.dicom;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.IdGen;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.dicom.resource.Resource;
import com.miroria.api.dicom.source.SQLWorklistSource;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.Lang;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

class SqlWorkList implements WorkList
{
	/**
	 * Created once, as the very last step of the static initializer, and used by both send
	 * overloads.
	 */
	private static WorklistSource source;
	/**
	 * Cached bundle, filled on demand by getResource and reused until Lang reports it must be
	 * reloaded.
	 */
	private static AResource resource;
	/**
	 * Holds 36 entries, indices 0 to 35, and is assigned only after every entry is decoded.
	 */
	private static final String[] stringTable;

	// Decodes the XOR-masked string table, one entry per state.
	static {
		final String[] table = new String[36];
		String[] tableRef = table;
		int index = 0;
		String current = "";
		// State -1 falls into the default case, which stores entry 0; each case k then stores
		// entry k+1 and moves on, so case 34 stores the last entry, index 35, and ends the loop.
		int state = -1;
		decodeLoop:
		while (true) {
			final int prevState = state;
			// Each pass decodes the string in current in place: the character at position p is
			// XORed with one of five masks chosen by p % 5.
			final char[] chars = current.toCharArray();
			final int len = chars.length;
			int pos = 0;
			int end = len;
			char[] chars2 = chars;
			int needsLoop;
			// A one-character string starts straight in the XOR step; longer strings first pass
			// the bound check, so an empty string leaves the loop with nothing changed.
			if (len == 1) {
				needsLoop = 0;
			} else {
				needsLoop = 1;
			}
			while (true) {
				if (needsLoop == 0) {
					char[] chars3 = chars2;
					int start = pos;
					while (true) {
						final char c = chars3[start];
						int mask;
						switch (pos % 5) {
							case 0:
								mask = 117;
								break;
							case 1:
								mask = 8;
								break;
							case 2:
								mask = 127;
								break;
							case 3:
								mask = 111;
								break;
							default:
								mask = 7;
								break;
						}
						chars3[start] = (char) (c ^ mask);
						++pos;
						// end holds the string length and is nonzero whenever this runs, so the
						// loop leaves after one character and the outer loop rechecks pos against
						// end.
						if ((end = end) != 0) {
							break;
						}
						chars3 = chars2;
						start = end;
					}
					needsLoop = 1;
				}
				else {
					if ((end = end) <= pos) {
						break;
					}
					needsLoop = 0;
				}
			}
			// Interning makes each table entry the canonical String instance for its text.
			final String decoded = new String(chars2).intern();
			int start = end;
			switch (prevState) {
				case 0:
					tableRef[index] = decoded;
					tableRef = table;
					index = 2;
					current = "";
					state = 1;
					continue;
				case 1:
					tableRef[index] = decoded;
					tableRef = table;
					index = 3;
					current = "";
					state = 2;
					continue;
				case 2:
					tableRef[index] = decoded;
					tableRef = table;
					index = 4;
					current = "";
					state = 3;
					continue;
				case 3:
					tableRef[index] = decoded;
					tableRef = table;
					index = 5;
					current = "";
					state = 4;
					continue;
				case 4:
					tableRef[index] = decoded;
					tableRef = table;
					index = 6;
					current = "";
					state = 5;
					continue;
				case 5:
					tableRef[index] = decoded;
					tableRef = table;
					index = 7;
					current = "";
					state = 6;
					continue;
				case 6:
					tableRef[index] = decoded;
					tableRef = table;
					index = 8;
					current = "";
					state = 7;
					continue;
				case 7:
					tableRef[index] = decoded;
					tableRef = table;
					index = 9;
					current = "";
					state = 8;
					continue;
				case 8:
					tableRef[index] = decoded;
					tableRef = table;
					index = 10;
					current = "";
					state = 9;
					continue;
				case 9:
					tableRef[index] = decoded;
					tableRef = table;
					index = 11;
					current = "";
					state = 10;
					continue;
				case 10:
					tableRef[index] = decoded;
					tableRef = table;
					index = 12;
					current = "";
					state = 11;
					continue;
				case 11:
					tableRef[index] = decoded;
					tableRef = table;
					index = 13;
					current = "";
					state = 12;
					continue;
				case 12:
					tableRef[index] = decoded;
					tableRef = table;
					index = 14;
					current = "";
					state = 13;
					continue;
				case 13:
					tableRef[index] = decoded;
					tableRef = table;
					index = 15;
					current = "";
					state = 14;
					continue;
				case 14:
					tableRef[index] = decoded;
					tableRef = table;
					index = 16;
					current = "";
					state = 15;
					continue;
				case 15:
					tableRef[index] = decoded;
					tableRef = table;
					index = 17;
					current = "";
					state = 16;
					continue;
				case 16:
					tableRef[index] = decoded;
					tableRef = table;
					index = 18;
					current = "";
					state = 17;
					continue;
				case 17:
					tableRef[index] = decoded;
					tableRef = table;
					index = 19;
					current = "";
					state = 18;
					continue;
				case 18:
					tableRef[index] = decoded;
					tableRef = table;
					index = 20;
					current = "";
					state = 19;
					continue;
				case 19:
					tableRef[index] = decoded;
					tableRef = table;
					index = 21;
					current = "";
					state = 20;
					continue;
				case 20:
					tableRef[index] = decoded;
					tableRef = table;
					index = 22;
					current = "";
					state = 21;
					continue;
				case 21:
					tableRef[index] = decoded;
					tableRef = table;
					index = 23;
					current = "";
					state = 22;
					continue;
				case 22:
					tableRef[index] = decoded;
					tableRef = table;
					index = 24;
					current = "";
					state = 23;
					continue;
				case 23:
					tableRef[index] = decoded;
					tableRef = table;
					index = 25;
					current = "";
					state = 24;
					continue;
				case 24:
					tableRef[index] = decoded;
					tableRef = table;
					index = 26;
					current = "";
					state = 25;
					continue;
				case 25:
					tableRef[index] = decoded;
					tableRef = table;
					index = 27;
					current = "";
					state = 26;
					continue;
				case 26:
					tableRef[index] = decoded;
					tableRef = table;
					index = 28;
					current = "";
					state = 27;
					continue;
				case 27:
					tableRef[index] = decoded;
					tableRef = table;
					index = 29;
					current = "";
					state = 28;
					continue;
				case 28:
					tableRef[index] = decoded;
					tableRef = table;
					index = 30;
					current = "";
					state = 29;
					continue;
				case 29:
					tableRef[index] = decoded;
					tableRef = table;
					index = 31;
					current = "";
					state = 30;
					continue;
				case 30:
					tableRef[index] = decoded;
					tableRef = table;
					index = 32;
					current = "";
					state = 31;
					continue;
				case 31:
					tableRef[index] = decoded;
					tableRef = table;
					index = 33;
					current = "";
					state = 32;
					continue;
				case 32:
					tableRef[index] = decoded;
					tableRef = table;
					index = 34;
					current = "";
					state = 33;
					continue;
				case 33:
					tableRef[index] = decoded;
					tableRef = table;
					index = 35;
					current = "";
					state = 34;
					continue;
				case 34:
					tableRef[index] = decoded;
					// The table is published only here, after all 36 entries are set, and the
					// source is created right after it.
					stringTable = table;
					source = new SQLWorklistSource();
					break decodeLoop;
				default:
					tableRef[index] = decoded;
					tableRef = table;
					index = 1;
					current = "";
					state = 0;
					continue;
			}
		}
	}

	@Override
	public boolean init()
	{
		// Needs no setup, because the source already exists once the class has been initialized.
		return true;
	}

	@Override
	public String getName()
	{
		// Looked up by key through the cached bundle, so the name follows the current locale.
		return getResource().getString(stringTable[20]);
	}

	@Override
	public String getModalities()
	{
		// A fixed value from the string table, not a bundle lookup, so it does not change with
		// locale.
		return stringTable[35];
	}

	/**
	 * Collects the worklist entry data from the record tree and sends it to the worklist source.
	 */
	@Override
	public boolean send(final RecordTree tree, String modality)
	{
		// Read once, so the whole call sees a single value of the shared QueryInfo flag; while it
		// is set, the branches below take other paths, several of them returning false at once.
		final boolean skipChecks = QueryInfo.skipChecks;
		Date admissionDate = null;
		Time admissionTime = null;
		String procedureName = null;
		String procedureStepId = null;
		String procedureStepLocation = null;
		boolean isUrgent = false;
		final Calendar calendar = Calendar.getInstance();
		// dateMode picks the schedule: 2 asks the user through WorklistDialog, 0 uses the current
		// time, 1 reads date and time from the tree, and any other value leaves both null.
		final int dateMode = AProperties.getInt(stringTable[3], 0);
		// This record-id accession number is kept when idMode is 1, its default, or any value
		// other than 2 and 3.
		String accessionNumber = "" + tree.getCurrentRecordId(stringTable[29]);
		final int idMode = AProperties.getInt(stringTable[28], 1);
		int idCheck = idMode;
		int two = 2;
		idCheckBlock:
		{
			if (!skipChecks) {
				// idMode 2 takes the accession number from a tree variable; a missing or empty
				// value shows a localized message and the send returns false without reaching the
				// source.
				if (idCheck == two) {
					final Variable variable = tree.get(stringTable[34], null);
					int result;
					if (skipChecks) {
						result = 0;
						return result != 0;
					}
					if (variable == null) {
						JOptionPane.showMessageDialog(AGlobal.getFrame(), getResource().getString(
										stringTable[7]),
										getResource().getString(stringTable[20]), 1);
						result = 0;
						return result != 0;
					}
					result = variable.toString().length();
					if (skipChecks) {
						return result != 0;
					}
					if (result <= 0) {
						JOptionPane.showMessageDialog(AGlobal.getFrame(), getResource().getString(
										stringTable[7]),
										getResource().getString(stringTable[20]), 1);
						result = 0;
						return result != 0;
					}
					accessionNumber = variable.toString();
					if (skipChecks) {
						JOptionPane.showMessageDialog(AGlobal.getFrame(), getResource().getString(
										stringTable[7]),
										getResource().getString(stringTable[20]), 1);
						result = 0;
						return result != 0;
					}
					if (!skipChecks) {
						break idCheckBlock;
					}
				}
				// Resets the comparison so that the next test matches idMode 3.
				idCheck = idMode;
				two = 3;
			}
			// idMode 3 works like mode 2 with another variable, but shows its message and title as
			// raw table entries instead of bundle lookups.
			if (idCheck == two) {
				final Variable variable2 = tree.get(stringTable[2], null);
				int result;
				if (skipChecks) {
					result = 0;
					return result != 0;
				}
				if (variable2 == null) {
					JOptionPane.showMessageDialog(AGlobal.getFrame(), stringTable[18],
									stringTable[20], 1);
					result = 0;
					return result != 0;
				}
				result = variable2.toString().length();
				if (skipChecks) {
					return result != 0;
				}
				if (result <= 0) {
					JOptionPane.showMessageDialog(AGlobal.getFrame(), stringTable[18],
									stringTable[20], 1);
					result = 0;
					return result != 0;
				}
				accessionNumber = variable2.toString();
				if (skipChecks) {
					JOptionPane.showMessageDialog(AGlobal.getFrame(), stringTable[18],
									stringTable[20], 1);
					result = 0;
					return result != 0;
				}
			}
		}
		int result = 0;
		// Record id used below for the fallback patient id and for the study UID.
		final int currentRecordId = tree.getCurrentRecordId(stringTable[0]);
		int mode = dateMode;
		scheduleBlock:
		{
			if (!skipChecks) {
				// Dialog mode: the user's choices replace date, time, the modality argument,
				// station and procedure; cancelling, or any exception while showing the dialog,
				// ends the send with false.
				if (mode == 2) {
					Object o = null;
					WorklistDialog dialog;
					try {
						dialog = new WorklistDialog(this);
						dialog.setVisible(true);
						final boolean cancelled = dialog.isCancelled();
						if (skipChecks) {
							return cancelled;
						}
						if (cancelled) {
							return false;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					admissionDate = dialog.getDate();
					admissionTime = dialog.getTime();
					modality = dialog.getModality();
					procedureStepLocation = dialog.getStation();
					procedureStepId = dialog.getProcedure();
					// Urgency is set only when this variable's integer value is 1; a missing
					// variable counts as 0.
					final Variable variable3 = tree.get(stringTable[15], null);
					final Variable variable4 = variable3;
					int value;
					urgentBlock:
					{
						if (!skipChecks) {
							if (variable4 == null) {
								value = 0;
								break urgentBlock;
							}
						}
						value = variable3.toInt();
						if (!skipChecks) {
							if (value == 1) {
								isUrgent = true;
								if (!skipChecks) {
									procedureName = procedureStepId;
									break scheduleBlock;
								}
							}
							value = 0;
						}
					}
					isUrgent = (value != 0);
					procedureName = procedureStepId;
					break scheduleBlock;
				}
				mode = dateMode;
			}
			dateTimeBlock:
			{
				if (!skipChecks) {
					// Mode 0 stamps date and time from the same Calendar captured at the top of
					// the method.
					if (mode == 0) {
						admissionDate = new Date(calendar.getTime().getTime());
						admissionTime = new Time(calendar.getTime().getTime());
						break dateTimeBlock;
					}
					mode = dateMode;
				}
				// Mode 1 reads each part separately and falls back to now for whichever is
				// missing; the time text must parse through ATime.valueOf.
				if (mode == 1) {
					final Variable variable5 = tree.get(stringTable[12], null);
					if (variable5 != null) {
						admissionDate = new Date(variable5.toDate().getTime());
					}
					else {
						admissionDate = new Date(calendar.getTime().getTime());
					}
					final Variable variable6 = tree.get(stringTable[27], null);
					final Variable variable7 = variable6;
					if (!skipChecks) {
						if (variable7 == null) {
							admissionTime = new Time(calendar.getTime().getTime());
							break dateTimeBlock;
						}
					}
					admissionTime = ATime.valueOf(variable6.toString()).getTime();
					if (!skipChecks) {
						break dateTimeBlock;
					}
				}
			}
			// Non-dialog modes never set a station and pick the procedure step id from the urgency
			// variable: value 1 selects entry 25 and marks the entry urgent, and any other value
			// or a missing variable selects entry 10.
			procedureStepLocation = null;
			final Variable variable8 = tree.get(stringTable[15], null);
			final Variable variable9 = variable8;
			if (!skipChecks) {
				if (variable9 == null) {
					procedureStepId = stringTable[10];
					procedureName = procedureStepId;
					break scheduleBlock;
				}
			}
			if (variable8.toInt() == 1) {
				procedureStepId = stringTable[25];
				isUrgent = true;
			}
			else {
				procedureStepId = stringTable[10];
				isUrgent = false;
			}
			procedureName = procedureStepId;
		}
		// Patient id comes from the tree, or else from the trimmed prefix property plus the record
		// id, e.g. prefix "P " and id 42 give "P42"; with no variable and an id of 0 or less it
		// stays null.
		final Variable variable10 = tree.get(stringTable[11], null);
		String patientId = null;
		Variable variable11 = variable10;
		if (!skipChecks) {
			if (variable11 == null) {
				if (currentRecordId > 0) {
					patientId = AProperties.get(stringTable[1], "").trim() + currentRecordId;
				}
			}
			else {
				variable11 = variable10;
				patientId = variable11.toString();
			}
		} else {
			patientId = variable11.toString();
		}
		// The patient name starts from one variable, and the next two are appended with no
		// separator when present; if the first is missing the name stays null and the other two
		// are not read.
		final Variable recordCount = tree.get(stringTable[23], null);
		String patientName = null;
		Variable variable12 = recordCount;
		Variable lastName;
		nameBlock:
		{
			if (!skipChecks) {
				if (variable12 == null) {
					lastName = tree.get(stringTable[33], null);
					break nameBlock;
				}
				variable12 = recordCount;
			}
			patientName = variable12.toString();
			final Variable firstName = tree.get(stringTable[32], null);
			lastName = firstName;
			if (!skipChecks) {
				if (lastName != null) {
					String name = patientName + "";
					patientName = name + firstName.toString();
					final Variable middleName = tree.get(stringTable[30], null);
					lastName = middleName;
					if (!skipChecks) {
						if (lastName != null) {
							name = patientName + "";
							patientName = name + middleName.toString();
						}
						lastName = tree.get(stringTable[33], null);
					}
				} else {
					lastName = tree.get(stringTable[33], null);
				}
			}
		}
		// The birth-date variable must be present and in yyyy-[m]m-[d]d form, or toString or
		// Date.valueOf throws and the send ends with an exception.
		final Date dateOfBirth = Date.valueOf(lastName.toString());
		final Calendar theCalendar = Calendar.getInstance();
		theCalendar.setTime(dateOfBirth);
		// Field 11 is Calendar.HOUR_OF_DAY, so the birth date is moved to 12:00 local time; the
		// result fills the same argument slot as patientBirthDate in the other overload.
		theCalendar.set(11, 12);
		final Date scheduledStationAETitle = new Date(theCalendar.getTime().getTime());
		// The study date comes from entry 21 only when this flag variable equals 1 and entry 21
		// exists; otherwise entry 19 is tried, and if neither applies the date stays null.
		Variable variable13 = tree.get(stringTable[6], null);
		Date studyDate = null;
		Variable variable14 = variable13;
		studyDateBlock:
		{
			if (!skipChecks) {
				if (variable14 == null) {
					break studyDateBlock;
				}
				variable14 = variable13;
			}
			if (!skipChecks) {
				if (variable14.toInt() != 1) {
					break studyDateBlock;
				}
				variable13 = tree.get(stringTable[21], null);
				variable14 = variable13;
			}
			if (!skipChecks) {
				if (variable14 != null) {
					variable14 = variable13;
					studyDate = Date.valueOf(variable14.toString());
				}
			} else {
				studyDate = Date.valueOf(variable14.toString());
			}
		}
		if (studyDate == null) {
			final Variable variable15 = tree.get(stringTable[19], null);
			Variable variable16 = variable15;
			if (!skipChecks) {
				if (variable16 != null) {
					variable16 = variable15;
					studyDate = Date.valueOf(variable16.toString());
				}
			} else {
				studyDate = Date.valueOf(variable16.toString());
			}
		}
		// Study UID is generated from the current record id read earlier.
		final String studyName = GenUID.genStudyUID(currentRecordId);
		// The stored value is divided by 100, e.g. 7250 becomes 72.5; a missing variable gives
		// 0.0.
		final Variable variable17 = tree.get(stringTable[9], null);
		Variable variable18 = variable17;
		double doubleValue;
		if (!skipChecks) {
			if (variable18 == null) {
				doubleValue = 0.0;
			} else {
				variable18 = variable17;
				doubleValue = variable18.toDouble() / 100.0;
			}
		} else {
			doubleValue = variable18.toDouble() / 100.0;
		}
		final double dividendValue = doubleValue;
		// The second number falls back from entry 26 to entry 4, and to 0.0 if both are missing.
		Variable variable19 = tree.get(stringTable[26], null);
		Variable variable20 = variable19;
		if (!skipChecks) {
			if (variable20 == null) {
				variable19 = tree.get(stringTable[4], null);
			}
			variable20 = variable19;
		}
		double secondValue;
		if (!skipChecks) {
			if (variable20 == null) {
				secondValue = 0.0;
			} else {
				variable20 = variable19;
				secondValue = variable20.toDouble();
			}
		} else {
			secondValue = variable20.toDouble();
		}
		final double n = secondValue;
		// Text of the list named by entry 22, built by Lists from the same tree.
		final String sourceInstanceList = Lists.getListText(stringTable[22], tree);
		// Linked record id: when the entry-16 table has rows, the entry-8 variable read with 0 as
		// second argument supplies it; if that yields 0 or there are no rows, entry 14 is read
		// instead.
		int intValue = 0;
		int recordCount2 = tree.getRecordCount(stringTable[16]);
		if (!skipChecks) {
			if (recordCount2 > 0) {
				final Variable variable22 = tree.get(stringTable[8], 0);
				variable18 = variable22;
				if (!skipChecks) {
					if (variable18 != null) {
						variable18 = variable22;
						intValue = variable18.toInt();
					}
				} else {
					intValue = variable18.toInt();
				}
			}
			recordCount2 = intValue;
		}
		if (recordCount2 == 0) {
			final Variable variable23 = tree.get(stringTable[14], null);
			variable18 = variable23;
			if (!skipChecks) {
				if (variable18 != null) {
					variable18 = variable23;
					intValue = variable18.toInt();
				}
			} else {
				intValue = variable18.toInt();
			}
		}
		String name2 = null;
		int imas = intValue;
		if (!skipChecks) {
			// Without a positive linked id the entry is sent at once with a null name2, and no
			// record is loaded.
			if (imas <= 0) {
				final String referencedPatientSequence = Lists.getListText(stringTable[31], tree);
				return source.send(accessionNumber, patientName, scheduledStationAETitle, admissionDate,
								admissionTime, modality, procedureName, procedureStepLocation, patientId,
								studyDate, isUrgent, "", sourceInstanceList, studyName, dividendValue,
								n, name2, referencedPatientSequence);
			}
			// Loads the linked record before its name parts are read below.
			tree.loadRecord(stringTable[5], intValue);
		}
		// name2 joins up to three parts with '^', skips missing ones and adds a separator only
		// after earlier text: parts "Doe", missing, "Ann" give "Doe^Ann".
		final StringBuffer sb = new StringBuffer();
		Variable variable24 = tree.get(stringTable[13], null);
		variable18 = variable24;
		if (!skipChecks) {
			if (variable18 != null) {
				sb.append(variable24.toString());
			}
			variable24 = tree.get(stringTable[24], null);
			variable18 = variable24;
		}
		if (!skipChecks) {
			if (variable18 != null && !skipChecks) {
				if (sb.length() > 0) {
					sb.append('^');
				}
				sb.append(variable24.toString());
			}
			variable24 = tree.get(stringTable[17], null);
			variable18 = variable24;
		}
		if (variable18 != null && !skipChecks) {
			if (sb.length() > 0) {
				sb.append('^');
			}
			sb.append(variable24.toString());
		}
		name2 = sb.toString();
		final String referencedPatientSequence = Lists.getListText(stringTable[31], tree);
		// The twelfth argument is always an empty string from this overload.
		return source.send(accessionNumber, patientName, scheduledStationAETitle, admissionDate,
						admissionTime, modality, procedureName, procedureStepLocation, patientId,
						studyDate, isUrgent, "", sourceInstanceList, studyName, dividendValue,
						n, name2, referencedPatientSequence);
	}

	@Override
	public boolean send(final String patientId, final String patientName, final Date patientBirthDate, final Date admissionDate, final ATime admissionTime,
					final String procedureName, final String modality)
	{
		// Each call takes a new id from IdGen under the same key used for the record id in the
		// other overload, and uses it for both the study UID and the prefixed id; admissionTime
		// must not be null because its getTime is called.
		final int nextId = IdGen.getNextId(stringTable[0]);
		final String studyInstanceUID = GenUID.genStudyUID(nextId);
		final String id = AProperties.get(stringTable[1], "").trim() + nextId;
		// The caller's patientId goes in its own slot, while station, study date, both lists and
		// name2 are null, urgency is false and both numbers are 0.0.
		return source.send(id, patientName, patientBirthDate, admissionDate,
						admissionTime.getTime(), modality, procedureName, null, patientId, null, false, null,
						null, studyInstanceUID, 0.0, 0.0, null, null);
	}

	/**
	 *
	 * @return the resource bundle for the current locale
	 */
	private static AResource getResource()
	{
		// Reloads the bundle for the current locale whenever Lang says the cached one needs
		// loading; with skipChecks set, the cached field is returned as is, without that check.
		AResource resource = SqlWorkList.resource;
		if (!QueryInfo.skipChecks) {
			if (Lang.resourceRequiresLoading(resource)) {
				SqlWorkList.resource = (AResource)ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
			}
			resource = SqlWorkList.resource;
		}
		return resource;
	}
}
