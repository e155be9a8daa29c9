package com.miroria.app.datascreen;

import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.DataAccessController;
import com.miroria.api.framework.ExamInfo;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.util.HashSet;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

class ExamTableModel extends AbstractTableModel {

	/** Builds the table rows from the exam list of the record tree. */
	public ExamTableModel(RecordTablePanel p1, RecordTree l, HashSet h) {
		super();
		outer = p1;
		ExamInfo info;
		Iterator i = DataAccessController.getDataController().getExamInfoList(l).iterator();
		records = l;
		HostSystem hs = AGlobal.getHostSystem();
		/*
		  Without a host system, a setting decides whether all listed exams start selected.
		 */
		boolean hostSystemState;
		if (hs != null) {
			hostSystemState = false;
		} else {
			hostSystemState = AProperties.getBool(strings[1], false) ? true : false;
		}
		final boolean ehostSystemState = hostSystemState;
		while (i.hasNext()) {
			info = (ExamInfo) i.next();
			ExamRow c = new ExamRow(p1.dialog, info);
			if (((Boolean) c.rowValues.get(0)).booleanValue()) {
				continue;
			}
    if (ehostSystemState)
    	c.rowValues.set(0, new Boolean(ehostSystemState));
			if (hs != null) {
				if (h.contains(info.getExamIndex())) {
					p1.examList.add(c);
				}
			} else {
				p1.examList.add(c);
			}
		}
	}

	// Column names
	private String[] columnNames = {
			DataFrame.getResource().getString(strings[0]),
			DataFrame.getResource().getString(strings[3]),
			DataFrame.getResource().getString(strings[2]),
	};

	/** Return number of columns in table. */
	public int getColumnCount() {
		return columnNames.length;
	}

	/** Return number of rows in table. */
	public int getRowCount() {
		return outer.examList.size();
	}

	/** Return column names. */
	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/** Return values for a particular cell. */
	public Object getValueAt(int row, int col) {
		return outer.examList.get(row).rowValues.get(col);
	}

	/** Returns class of column. */
	@Override
	public Class<?> getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	/** Return true for column 0 and odd columns. */
	public boolean isCellEditable(int row, int col) {
		return col < 1 || (col & 1) != 0;
	}

	/** Set the value for a particular cell. */
	public void setValueAt(Object value, int row, int col) {
		HostSystem hs = AGlobal.getHostSystem();
		/*
		  With a host system, selecting an exam needs its approval.
		 */
		if (!(col == 0 && hs != null)) {
			ExamRow c = outer.examList.get(row);
			c.rowValues.set(col, value);
			fireTableCellUpdated(row, col);
		} else {
			boolean b = true;
			if (((Boolean) value).booleanValue()) {
				int ix = records.getCurrentRecord(strings[4]);
				int ax = ((Integer) outer.examList.get(row).rowValues.get(2)).intValue() - 1;
				records.setCurrentRecord(strings[4], ax);
				b = hs.validateExam(records);
				records.setCurrentRecord(strings[4], ix);
			}
			if (b) {
				ExamRow c = outer.examList.get(row);
				c.rowValues.set(col, value);
				fireTableCellUpdated(row, col);
			}
		}
	}

	/*-----------------------------------------------------------------------------------*/

	/** Enclosing panel. */
	final RecordTablePanel outer;
	RecordTree records = null;
	/** Obfuscated string table. */
	private static final String[] strings;

	static {
		// Decode obfuscated string constants
		String[] encoded = {"", "", "", "", ""};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] buffer = encoded[i].toCharArray();
			int n2 = 0;
			for (; n2 < buffer.length; ++n2) {
				buffer[n2] = (char) (buffer[n2] ^ ((n2 % 5 == 0) ? 112 :
								(n2 % 5 == 1) ? 49 :
										(n2 % 5 == 2) ? 103 :
												(n2 % 5 == 3) ? 87 : 92));
			}
			strings[i] = (new String(buffer)).intern();
		}
	}

}
