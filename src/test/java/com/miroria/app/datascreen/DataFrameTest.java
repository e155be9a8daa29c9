/*
 * Exercises parts of the data-entry screens without a database: the read-only switch of a
 * DataFrame under a lock state, number validation in CellEditor, clearing a consent box between
 * records, length capping in ButtonPanel2, the column header tooltip and the due-date dialog on an
 * empty record.
 */
package com.miroria.app.datascreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miroria.api.data.RecordTree;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.junit.Test;

public class DataFrameTest {

	/**
	 * Builds a read-only frame on an empty record tree at record 5 with the given lock state; the
	 * fields are set directly.
	 */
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
		// Lock state 1 keeps the frame read-only after setReadOnly(false), while lock state 0 lets
		// it become writable.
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
		// CheckAll is overridden to do nothing, so the editors are checked on their own.
		ScreenPanel screen = new ScreenPanel(frame, 1, "exam") {
			@Override
			public void CheckAll(Component field) {
			}
		};
		CellEditor weight = new CellEditor(screen, "exam.weight");
		// With a minimum of 2 and zero allowed, 0 validates though it lies below the minimum,
		// while 1 fails.
		weight.setMinimum(2);
		weight.setZeroAllowed(true);
		weight.setText("0");
		assertTrue(weight.Validate(true));
		weight.setText("1");
		assertFalse(weight.Validate(true));

		CellEditor length = new CellEditor(screen, "exam.length");
		// 123.4 has three digits before the point and fails, 99.99 fails as well, and 45.67 passes
		// and is rounded to 45.7.
		length.setPrecision(2, 1);
		length.setText("123.4");
		assertFalse(length.Validate(true));
		length.setText("99.99");
		assertFalse(length.Validate(true));
		length.setText("45.67");
		assertTrue(length.Validate(true));
		assertEquals("45.7", length.getText());
	}

	@Test
	public void consentIsClearedForARecordWithoutConsent() {
		AConsent consent = new AConsent(null, "exam.consent", 0, 0);
		RecordTree first = new RecordTree();
		// The first record carries a consent value, the second only an empty exam record; loading
		// the second must clear both the check box and the stored value instead of keeping the
		// first's.
		first.store("exam.consent", "agreed", null);
		consent.setValue(first, null, null, false);
		RecordTree second = new RecordTree();
		second.addRecord("exam");
		consent.setValue(second, null, null, false);
		assertFalse(consent.isSelected());
		assertNull(consent.value);
	}

	@Test
	public void properCaseTextIsCutToTheMaximumLength() throws Exception {
		DataFrame frame = new DataFrame();
		frame.recordTree = new RecordTree();
		ButtonPanel2 panel = new ButtonPanel2(new ScreenPanel(frame, 1, "exam"), "exam.note", "P", false);
		panel.setLength((short) 5);
		// Ten characters inserted into a field limited to 5 with the "P" flag keep only the first
		// five, with the first letter capitalised.
		panel.textArea.getDocument().insertString(0, "abcdefghij", null);
		assertEquals("Abcde", panel.textArea.getText());
	}

	@Test
	public void headerRightOfLastColumnShowsNoTooltip() {
		DefaultTableColumnModel columns = new DefaultTableColumnModel();
		columns.addColumn(new TableColumn(0, 75));
		ColumnTooltipHeader header = new ColumnTooltipHeader(null, columns);
		// The only column is 75 wide, so x = 200 lies right of every column and no tooltip is
		// returned.
		assertNull(header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, 200, 5, 0, false)));
	}

	@Test
	public void dueDateDialogOpensForRecordWithoutLastPeriod() {
		// A dialog opened on an empty record tree leaves lastPeriodDate null; disposing it
		// releases its window.
		DueDateDialog dialog = new DueDateDialog(null, new RecordTree());
		assertNull(dialog.lastPeriodDate);
		dialog.dispose();
	}
}
