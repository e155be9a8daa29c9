package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FillIntervalsListener implements ActionListener {
	final ButtonIconCellEditor editor;
	final DiarySetup diarySetup;

	FillIntervalsListener(DiarySetup diarySetup, ButtonIconCellEditor editor) {
		this.diarySetup = diarySetup;
		this.editor = editor;
	}

	/**
	 * Inserts a row after the last clicked row of the detail table,
	 * ending before the start of the next row or at the end of the day,
	 * with a length of at most 30 minutes.
	 */
	public void actionPerformed(ActionEvent e) {
		DiarySetup.IntervalTableModel model = (DiarySetup.IntervalTableModel)diarySetup.detailTable.getModel();
		int row = editor.getLastClickedRow();
		int from = (Integer)model.getValueAt(row, 1);
		int end = 1440;
			
		if(diarySetup.endField != null)
			end = diarySetup.endField.getTime().getMinutes();
			
		int to;
			
		if(model.getRowCount() > row + 1) {
			to = (Integer)model.getValueAt(row + 1, 0);
			if(to - from > 30)
				to -= 30;
		}
		else
			to = end;
			
		to = Math.min(to, end);
			
		if(to - from > 30)
			from += 30;
			
		int factor = Math.min(to - from, 30);
			
		if(to - from > 0)
			model.insertRow(row + 1, from, to, factor);
	}
}
