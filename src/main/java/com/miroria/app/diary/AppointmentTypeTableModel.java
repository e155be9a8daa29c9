package com.miroria.app.diary;

import com.miroria.api.diary.DayLock;
import com.miroria.api.diary.models.AppointmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("serial")
class AppointmentTypeTableModel extends AbstractTableModel {
	private String[] columnNames = {
			DiaryFrame.getResource().getString(strings[0]),
			DiaryFrame.getResource().getString(strings[3]),
			DiaryFrame.getResource().getString(strings[2]),
			DiaryFrame.getResource().getString(strings[1]) };
	private ArrayList<Object[]> rows; // [String name,String description,Color
										// color,Integer duration,Integer Id]
	private ArrayList<Object[]> removedRows; // stores deleted rows until save
												// is called
	private int rowCount;
	private int maxId;
	private AppointmentTypeRepository store;
	final ColorPickerPanel panel;

	public AppointmentTypeTableModel(ColorPickerPanel panel,
			AppointmentTypeRepository appointmentTypeStore) {
		super();
		this.panel = panel;
		this.store = appointmentTypeStore;
		loadRows();
	}

	public int getMaxId() {
		return maxId;
	}

	void loadRows() {
		rows = new ArrayList<Object[]>();
		removedRows = new ArrayList<Object[]>();
		ArrayList<AppointmentType> appointmentTypes = new ArrayList<AppointmentType>();
		store.getEntryList(appointmentTypes);
		maxId = store.getMaxId();
		Iterator<AppointmentType> it = appointmentTypes.iterator();
		while (it.hasNext()) {
			Object[] row = new Object[5];
			AppointmentType ant = it.next();
			row[0] = ant.getName();
			row[1] = ant.getDescription();
			row[2] = ant.getColor();
			row[3] = new Integer(ant.getDuration());
			row[4] = new Integer(ant.getId()); // used for database operations
			rows.add(row);
		}
		rowCount = rows.size();
	}

	/**
	 * Adds an appointment type to the table, giving it the next free id.
	 * 
	 * @param ant
	 *            The new appointment type to be added to the table
	 * @return The number of rows in the appointment type table.
	 */
	public int addAppointmentType(AppointmentType ant) {
		if (ant == null)
			return rowCount;
		ant.setId(maxId + 1);
		Object[] row = new Object[5];
		row[0] = ant.getName();
		row[1] = ant.getDescription();
		row[2] = ant.getColor();
		row[3] = new Integer(ant.getDuration());
		row[4] = new Integer(ant.getId()); // used for database operations
		rows.add(row);
		rowCount++;
		maxId++;
		fireTableDataChanged();
		return rowCount;
	}

	/**
	 * Deletes the row from the table model at the given position. Actual
	 * database action only takes place once saveValues() is called.
	 * 
	 * @param row
	 *            The position in the table model at which to delete a row.
	 * @return boolean true if the row can be deleted, false if the appointment
	 *         type at this row is in use in the current database.
	 */
	public boolean deleteRow(int row) {
		if (row >= rows.size())
			return false;
		int id = ((Integer) rows.get(row)[4]).intValue();
		boolean inUse = store.isAppointmentTypeInUse(id);
		if (!inUse) {
			removedRows.add(rows.get(row));
			rows.remove(row);
			rowCount = rows.size();
			fireTableDataChanged();
			return true;
		}
		return false;
	}

	/**
	 * Writes the table rows back to the store, replacing all stored entries.
	 * Removed appointment types that are still in use are restored first.
	 * Waits for the day lock before writing and does nothing if it can't be
	 * obtained.
	 */
	public void saveValues() {
		DayLock lock = new DayLock();
		lock.lock(); // database should be locked
		int result = lock.queryLockState();
		if (result != 0) {
			lock.waitForLock(60);
		}
		result = lock.queryLockState();
		if (result != 0)
			return;
		// firstly put back removed rows that are still in use
		Iterator<Object[]> it = removedRows.iterator();
		while (it.hasNext()) {
			Object[] row = it.next();
			int id = ((Integer) row[4]).intValue();
			boolean inUse = store.isAppointmentTypeInUse(id);
			if (inUse) {
				rows.add(row);
				// add back any rows in use from deletion
			}
		}
		store.deleteAllEntries();

		it = rows.iterator();
		while (it.hasNext()) {
			Object[] row = it.next();
			int id = ((Integer) row[4]).intValue();
			String name = (String) row[0];
			String description = (String) row[1];
			Color color = (Color) row[2];
			int duration = ((Integer) row[3]).intValue();
			AppointmentType ant = new AppointmentType(id, name, description,
					color, duration);
			store.putEntry(ant);
		}
		lock.release();
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public Object getValueAt(int genLError, int numErrors) {
		int result = genLError;
		int check = rowCount;
		if (result >= check)
			return null;
		result = numErrors;
		check = columnNames.length;

		if (result < check)
			return rows.get(genLError)[numErrors];

		return null;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Class<?> getColumnClass(int col) {
		int check = col;
		if (check == 0)
			return String.class;
		check = col;
		if (check == 1)
			return String.class;
		check = col;
		if (check == 2)
			return Color.class;
		check = col;
		if (check == 3)
			return Integer.class;
		check = col;
		if (check == 4)
			return Integer.class;

		return null;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		Object[] rs = rows.get(row);
		int check = col;
		if (check == 3) {
			rs[col] = value;
			// integer value
		}
		check = col;
		if (check == 4) {
			rs[col] = value;
			// integer value
		}
		check = col;
		if (check == 0) {
			rs[col] = value;
			// String value
		}
		check = col;
		if (check == 1) {
			rs[col] = value;
			// string value
		}
		check = col;
		if (check == 2) {
			rs[col] = value;
			// color value
		}
		fireTableDataChanged();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		int check = col;
		if (check == 0)
			return true;
		check = col;
		if (check == 1)
			return true;
		check = col;
		if (check == 3)
			return true;

		return false;
	}

	/**
	 * Reverses the XOR encoding of the resource keys.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 27;
				break;
			case 1:
				key = 86;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 46;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = { decode(""),
			decode(""),
			decode(""),
			decode("") };
}
