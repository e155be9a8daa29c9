package com.miroria.app.datascreen;

import com.miroria.api.controls.ATextField;
import com.miroria.api.datascreen.DScreen;

/**
 * A text field of a screen whose value is kept in the record: its screen, its record row and whether it may be
 * changed.
 */
abstract class RecordTextField extends ATextField implements RecordField {

	private static final long serialVersionUID = 1L;

	final DScreen screen;
	final RecordBinding binding;
	/** The record row of the field, -1 outside a record table. */
	int row = -1;
	boolean changeable = true;

	RecordTextField(DScreen screen, String key) {
		this.screen = screen;
		binding = new RecordBinding(screen, this);
		setName(key);
		setBackground(DataScreenPanel.editableBackground);
	}

	@Override
	public RecordBinding binding() {
		return binding;
	}

	@Override
	public void setChangeable(boolean b) {
		changeable = b;
		setEditable(b);
	}

	@Override
	public boolean isChangeable() {
		return changeable;
	}

	@Override
	public void setRow(int i) {
		row = i;
	}
}
