package com.miroria.api.controls;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Auxiliary class to generate the value of option pane option,
 * which was pressed by user.
 * <br>
 * The value is stored in an option pane instance.
 */
final class OptionPaneValueAction extends AbstractAction
	{
	/** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
	public void actionPerformed(ActionEvent e)
		{
		Component parent = (Component)e.getSource();
		while (parent != null && !(parent instanceof JOptionPane))
			{
			parent = parent.getParent();
			}
		if (parent == null)
			{
			return;
			}
		((JOptionPane)parent).setValue(e.getSource());
		}
	}
