/*
 * Closes a DiarySetup window on an action event: it saves the setup, sets its status to 1, then
 * disposes of the window.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiarySetupCloseListener implements ActionListener {
	final DiarySetup setup;
	
	DiarySetupCloseListener(DiarySetup setup) {
		this.setup = setup;
	}

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        this.setup.save();
        this.setup.status = 1;
        this.setup.dispose();
    }
}
