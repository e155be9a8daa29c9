/*
 * Shows measurement overlays whenever the hide box is unchecked, then repaints the viewport to
 * apply it.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OptionsPanel implements ActionListener
{
	final DCMViewDialog dialog;

	OptionsPanel(DCMViewDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.viewport.measurementsVisible = !dialog.hideMeasurementsBox.isSelected();
		dialog.viewport.repaint();
	}
}
