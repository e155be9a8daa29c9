/*
 * Adds a new appointment type to the color picker's table model when an action fires, then opens
 * its first cell for editing. The new type's id is one above the model's current maximum. Its name
 * comes from the diary resource bundle, and it is red with 30 as its last value.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.models.AppointmentType;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddAppointmentTypeListener implements ActionListener {
	final ColorPickerPanel picker;

	private static final String typeNameKey;

	static {
		// XOR-decode the resource key
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			// The key repeats every five characters, so position 5 uses the same key as position
			// 0.
			switch (pos % 5) {
			case 0:
				key = 6;
				break;
			case 1:
				key = 72;
				break;
			case 2:
				key = 2;
				break;
			case 3:
				key = 113;
				break;
			default:
				key = 59;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		typeNameKey = new String(chars).intern();
	}

	AddAppointmentTypeListener(ColorPickerPanel p) {
		this.picker = p;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int i = this.picker.colorTableModel.getMaxId();

		AppointmentType at = new AppointmentType(i + 1,
				DiaryFrame.getResource().getString(typeNameKey), "",
				Color.red, 30);
		i = this.picker.colorTableModel.addAppointmentType(at);

		// addAppointmentType's return value less one is used as the zero-based row, so a return of
		// 4 starts editing row 3, column 0.
		this.picker.table.editCellAt(i - 1, 0);
	}

}
