/*
 * Closes the diary frame and then saves the application properties; a vetoed close is reported but
 * does not stop the save.
 */
package com.miroria.app.diary;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;

class CloseAndSaveAction extends AbstractAction {
	final DiaryFrame frame;

	CloseAndSaveAction(DiaryFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			frame.setClosed(true);
		}
		catch(PropertyVetoException pve) {
			ErrorReport.process(pve);
		}

		AProperties.save();
	}
}
