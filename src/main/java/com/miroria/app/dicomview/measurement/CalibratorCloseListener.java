package com.miroria.app.dicomview.measurement;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CalibratorCloseListener extends WindowAdapter{
	final Calibrator host;
	CalibratorCloseListener(final Calibrator parent){
		host=parent;
	}
	// cancel whatever is still pending when the window is closed
	public void windowClosed(WindowEvent we)
	{
		if(host.calibrationTool!=null) host.cancel();
	}
}
