/*
 * Marks the filter dialog as confirmed by setting its result to 0, then hides it so the caller can
 * read the chosen values.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmListener implements ActionListener {

	final DiaryFilterDialog dialog;

	ConfirmListener(DiaryFilterDialog filter) {
		dialog = filter;
	}

	public void actionPerformed(ActionEvent actionevent) {
		dialog.result = 0;
		dialog.setVisible(false);
	}

}
