/*
 * Panel painted as an etched horizontal rule. A lighter line at y=2 sits above a darker line at
 * y=3, both inset one pixel at each end and shaded from the background color.
 */
package com.miroria.api.controls;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

class WizardSeparatorPanel extends JPanel
	{
	final WizardDialog wizardDialog;

	WizardSeparatorPanel(WizardDialog wizardDialog)
		{
		super();
		this.wizardDialog = wizardDialog;
		}

	/** @see javax.swing.JComponent#paintComponent(java.awt.Graphics) */
	public void paintComponent(Graphics g)
		{
		Rectangle rect = getBounds();
		g.setColor(this.getBackground().brighter());
		g.drawLine(1, 2, rect.width - 2, 2);
		g.setColor(this.getBackground().darker());
		g.drawLine(1, 3, rect.width - 2, 3);
		}
	}
