package com.miroria.app.datascreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.miroria.api.data.RecordTree;

import org.junit.Test;

public class DataFrameIssue28Part4Test {

	@Test
	public void consentIsClearedForARecordWithoutConsent() {
		AConsent consent = new AConsent(null, "exam.consent", 0, 0);
		RecordTree first = new RecordTree();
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
		panel.textArea.getDocument().insertString(0, "abcdefghij", null);
		assertEquals("Abcde", panel.textArea.getText());
	}
}
