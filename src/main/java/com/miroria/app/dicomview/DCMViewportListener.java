package com.miroria.app.dicomview;

import java.util.EventListener;

/**
 * Listen to viewport changes via the viewportStateChanged method
 */
public interface DCMViewportListener extends EventListener {
	
	public void viewportStateChanged(DCMViewportEvent event);
	void frameShowed(Object source, int frameNumber);
	void imageSelectionChanged(int frameNumber);
}
