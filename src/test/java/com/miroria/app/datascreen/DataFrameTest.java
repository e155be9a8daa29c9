package com.miroria.app.datascreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miroria.api.data.RecordTree;

import java.awt.Component;

import org.junit.Test;

public class DataFrameTest {

	private static DataFrame frame(int lockState) {
		DataFrame frame = new DataFrame();
		frame.recordTree = new RecordTree();
		frame.recordNo = 5;
		frame.lockState = lockState;
		frame.readOnly = true;
		return frame;
	}

	@Test
	public void recordLockedByAnotherUserStaysReadOnly() {
		DataFrame locked = frame(1);
		locked.setReadOnly(false);
		assertTrue(locked.readOnly);
		DataFrame held = frame(0);
		held.setReadOnly(false);
		assertFalse(held.readOnly);
	}

	@Test
	public void numberFieldKeepsZeroAllowedAndRefusesTooManyDigits() {
		DataFrame frame = frame(0);
		ScreenPanel screen = new ScreenPanel(frame, 1, "exam") {
			@Override
			public void CheckAll(Component field) {
			}
		};
		CellEditor weight = new CellEditor(screen, "exam.weight");
		weight.setMinimum(2);
		weight.setZeroAllowed(true);
		weight.setText("0");
		assertTrue(weight.Validate(true));
		weight.setText("1");
		assertFalse(weight.Validate(true));

		CellEditor length = new CellEditor(screen, "exam.length");
		length.setPrecision(2, 1);
		length.setText("123.4");
		assertFalse(length.Validate(true));
		length.setText("99.99");
		assertFalse(length.Validate(true));
		length.setText("45.67");
		assertTrue(length.Validate(true));
		assertEquals("45.7", length.getText());
	}
}
