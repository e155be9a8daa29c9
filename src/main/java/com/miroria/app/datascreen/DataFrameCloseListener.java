package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DataFrameCloseListener implements ActionListener {
	final DataFrame dataFrame;
	
	DataFrameCloseListener(DataFrame f) {
		this.dataFrame = f;
	}
	
	public void actionPerformed(ActionEvent evt) {
		// ask to save first unless the frame closes without saving
		if (!dataFrame.closeWithoutSaving) {
			if (dataFrame.save() <= 0) {
				return;
			}
		}
		
		dataFrame.exit();
	}
}
