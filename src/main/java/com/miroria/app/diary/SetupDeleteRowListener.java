/*
 * Removes the selected row from the setup's clinic model when the clinic store reports that no
 * item refers to that row's clinic id.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ListSelectionModel;

class SetupDeleteRowListener implements ActionListener {
	final DiarySetup diarySetup;

	SetupDeleteRowListener(DiarySetup diarySetup) {
		this.diarySetup = diarySetup;
	}

	public void actionPerformed(ActionEvent e) {
		ListSelectionModel selectionModel = diarySetup.intervalTable.getSelectionModel();
		
		if(selectionModel == null)
			return;
			
		if(selectionModel.isSelectionEmpty())
			return;
			
		// With several rows selected, only the lowest is considered; column 2 of the model holds
		// the clinic id.
		int row = selectionModel.getMinSelectionIndex();
		int cliId = (Integer)diarySetup.clinicModel.getValueAt(row, 2);

		// rows still referred to by other items are kept
		if(!diarySetup.clinicModel.clinicStore.isItemReferringToId(cliId))
			diarySetup.clinicModel.deleteRow(row);
	}
}
