package com.miroria.app.diary;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens for when the user changes the selected page
 * in the tabbed pane. If no page is selected, we just return.
 * Otherwise, adjust the title and the value of the criteria
 * items used by the day and month choosers.
 */
class PageSelectionListener implements ChangeListener {
	final DiaryFrame frame;

	PageSelectionListener(DiaryFrame frame) {
		this.frame = frame;
	}

	public void stateChanged(ChangeEvent e) {
		ClinicPage page = frame.selectedPage();
		ClinicPage.activePage = page;

		if(page != null) {
			page.requestFocus();
			frame.setTitle(DiaryFrame
			 .resource.getString(strings[1])
			 + strings[0] + page.getTitle());			
			
			// value of clinic id. this
			// will be used as criterion value for the list view model
			int clinicId = page.getClinic().getId();
			Integer[] values = new Integer[] { new Integer(clinicId) };
			
			if(frame.dayLayer != null)
				frame.dayLayer.setCriterion(0, values);
				
			if(frame.monthLayer != null)
				frame.monthLayer.setCriterion(0, values);
		}
	}
	
	private static final String[] strings = { "", "" };
}
