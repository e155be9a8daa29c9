/*
 * Supplies a read-only Swing table model over a list of StudyRecord rows, turning each record into
 * nine columns and showing its date fields in the default locale's medium date style. When
 * MSH_HostSystem.counter is non-zero, both cell values and column titles fall back to column 1,
 * which then shows the last-modified date. Column titles come from a static string table that is
 * decoded once, when the class loads.
 */
package com.miroria.app.interfaces.msh;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.table.AbstractTableModel;

class EntryTableModel extends AbstractTableModel {
	/**
	 * Rows are read from this list by index. Nothing in this class fires table events, so code
	 * that changes the list must do that itself.
	 */
	ArrayList<StudyRecord> entries = new ArrayList();
	DateFormat dateFormat;

	final RiskResult owner;

	private static final String[] strings = decode("", "", "", "", "", "", "", "", "");

	EntryTableModel(RiskResult owner) {
		this.owner = owner;
		// Style 2 is DateFormat.MEDIUM.
		dateFormat = DateFormat.getDateInstance(2);
	}

	public int getColumnCount() {
		return 9;
	}

	public int getRowCount() {
		return this.entries.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// The counter is read on every call, so a change to it shows up on the next repaint
		// without rebuilding the model.
		boolean altMode = MSH_HostSystem.counter != 0;
		// A row past the end gives a null cell instead of throwing.
		if ((!altMode && rowIndex < 0) || (rowIndex >= this.entries.size())) {
			return null;
		}
		StudyRecord entry = this.entries.get(rowIndex);
		// In the alternate host mode only column 1 is filled
		if (altMode)
			return columnIndex == 1 ? formatDate(entry.lastModified) : null;
		if (columnIndex == 0)
			return entry.patientId;
		if (columnIndex == 1)
			return entry.patientName;
		if (columnIndex == 2)
			return entry.accessionNumber;
		if (columnIndex == 3)
			return entry.modality;
		if (columnIndex == 4)
			return formatDate(entry.studyDate);
		if (columnIndex == 5)
			return formatDate(entry.reportDate);
		if (columnIndex == 6)
			return entry.description;
		if (columnIndex == 7)
			return entry.referringPhysician;
		if (columnIndex == 8) {
			return formatDate(entry.lastModified);
		}
		return null;
	}

	/**
	 * A null date gives a null cell, which JTable draws as blank.
	 */
	String formatDate(Date date) {
		if (date == null) {
			return null;
		}
		return this.dateFormat.format(date);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Titles are taken from the table out of order: column 0 uses index 2, and column 8 uses index
	 * 3, the same title that column 1 gets in alternate mode.
	 */
	public String getColumnName(int column) {
		// In the alternate host mode only column 1 has a title
		if (MSH_HostSystem.counter != 0)
			return column == 1 ? strings[3] : null;
		if (column == 0)
			return strings[2];
		if (column == 1)
			return strings[7];
		if (column == 2)
			return strings[1];
		if (column == 3)
			return strings[8];
		if (column == 4)
			return strings[5];
		if (column == 5)
			return strings[0];
		if (column == 6)
			return strings[6];
		if (column == 7)
			return strings[4];
		if (column == 8) {
			return strings[3];
		}
		return null;
	}

	// Strings are stored XOR-encoded with a rotating five-value key.
	private static String[] decode(String... encoded) {
		// There is one output per input, in the same order. A character's key is chosen by its
		// position mod 5, so index 5 uses the same key as index 0.
		String[] decodedStrings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] cs = encoded[n].toCharArray();
			for (int i = 0; i < cs.length; i++) {
				switch (i % 5) {
				case 0:
					cs[i] = (char) (cs[i] ^ 0x70);
					break;
				case 1:
					cs[i] = (char) (cs[i] ^ 0x5E);
					break;
				case 2:
					cs[i] = (char) (cs[i] ^ 0x16);
					break;
				case 3:
					cs[i] = (char) (cs[i] ^ 0x2F);
					break;
				case 4:
					cs[i] = (char) (cs[i] ^ 0x1D);
				}
			}
			decodedStrings[n] = new String(cs).intern();
		}
		return decodedStrings;
	}
}
