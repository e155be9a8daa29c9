package com.miroria.app.datascreen;

import static org.junit.Assert.assertNull;

import com.miroria.api.data.RecordTree;

import java.awt.event.MouseEvent;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import org.junit.Test;

public class DatascreenIssue28Part5Test {

	@Test
	public void headerRightOfLastColumnShowsNoTooltip() {
		DefaultTableColumnModel columns = new DefaultTableColumnModel();
		columns.addColumn(new TableColumn(0, 75));
		ColumnTooltipHeader header = new ColumnTooltipHeader(null, columns);
		assertNull(header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, 200, 5, 0, false)));
	}

	@Test
	public void dueDateDialogOpensForRecordWithoutLastPeriod() {
		DueDateDialog dialog = new DueDateDialog(null, new RecordTree());
		assertNull(dialog.lastPeriodDate);
		dialog.dispose();
	}
}
