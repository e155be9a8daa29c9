/*
 * A mouse motion listener that passes each drag event, as the same event object with its
 * coordinates untranslated, to the tabbed pane's host component.
 */
package com.miroria.app.datascreen;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DragForwardListener extends MouseMotionAdapter {
	final PageTabbedPane tabbedPane;
	
	DragForwardListener(PageTabbedPane tabbedPane) {
		this.tabbedPane = tabbedPane;
	}
	
	public void mouseDragged(MouseEvent e) {
			tabbedPane.host.dispatchEvent(e);
	}
}
