package com.miroria.app.stimulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The follicle counts of one size on one cycle day, changed the way the chart's mouse handler changes them:
 * a click adds a follicle to the left (button 1) or right ovary, a control-click takes one away but never
 * below zero. (CycleTracker itself can't be built while the strings are hidden: its form asks Text for a
 * label, whose SQL is hidden, and the error report that follows needs a hidden property key; so the undo of
 * CycleGraphPanel, which needs the tracker, is not reached here.)
 */
public class CycleRecordTest {

	@Test
	public void clicksCountFolliclesPerOvaryAndRemovalsStopAtZero() {
		CycleRecord record = new CycleRecord(null, 14);
		record.primaryClick();
		record.primaryClick();
		record.secondaryClick();
		assertEquals(14, record.size);
		assertEquals(2, record.left);
		assertEquals(1, record.right);
		assertTrue(record.modified);

		record.secondaryControlClick();
		record.secondaryControlClick();
		record.primaryControlClick();
		assertEquals(1, record.left);
		assertEquals(0, record.right);

		// a stored record without follicles on that side stays unchanged and is not marked for saving
		CycleRecord stored = new CycleRecord(null, 5, 12, 0, 3);
		stored.primaryControlClick();
		assertEquals(0, stored.left);
		assertFalse(stored.modified);
		stored.secondaryControlClick();
		assertEquals(2, stored.right);
		assertTrue(stored.modified);
	}
}
