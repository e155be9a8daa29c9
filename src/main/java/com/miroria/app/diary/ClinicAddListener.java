package com.miroria.app.diary;

import com.miroria.api.diary.Clinic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds a new clinic item to the clinic table.
 *
 * Create a new empty schedule for each day of the week.
 */
class ClinicAddListener implements ActionListener {
	final DiarySetup diarySetup;

	ClinicAddListener(DiarySetup diarySetup) {
		this.diarySetup = diarySetup;
	}
	
	/**
	 *	Create a new clinic with an ID of the biggest ID in the clinic
     * model plus one. Does nothing while currentIndex is set.
	 */
	public void actionPerformed(ActionEvent e) {
		if(diarySetup.currentIndex != 0)
			return;
				
		int clinicId = diarySetup.clinicModel.getMaxId() + 1;
				
		Clinic c = new Clinic(clinicId, DiaryFrame.getResource().getString(strings));
		DiarySetup.IntervalTableModel[] models = new DiarySetup.IntervalTableModel[7];
		int row;
		
		for(row = 0; row < 7; ++row)
			models[row] = new DiarySetup.IntervalTableModel(c, row + 1);
		
		diarySetup.modelsByClinic.put(clinicId, models);
		// add it to the clinic table
		diarySetup.clinicModel.addCriterionItem(c);
		row = diarySetup.clinicModel.getRowCount();
		diarySetup.intervalTable.editCellAt(row - 1, 0);
	}
	
	private static final String strings = "";
}
