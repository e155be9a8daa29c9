package com.miroria.app.datascreen;

import javax.swing.JLabel;

/**
 * Label that ignores every change of its visibility.
 */
class HiddenLabel extends JLabel {

	HiddenLabel(PageTabbedPane p1) {
		super();
		outer = p1;
	}

	/**
	 * Overriden from JComponent to do nothing.
	 */
	@Override
  public void setVisible(boolean b) {
	}

	/*-----------------------------------------------------------------------------------*/

	/** Enclosing tabbed pane. */
	final PageTabbedPane outer;
}
