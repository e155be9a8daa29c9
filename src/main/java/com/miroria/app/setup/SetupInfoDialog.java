/*
 * Modal dialog over the main frame showing read-only text: machine name, user directory, database
 * name and type, Java version and vendor, and operating system. Its OK button disposes it. The
 * constructor already packs and centres it, so callers only need to make it visible.
 */
package com.miroria.app.setup;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The setup information of the administrator tab: where and on what the
 * program runs.
 */
class SetupInfoDialog extends JDialog
{
	SetupInfoDialog()
	{
		super(AGlobal.getFrame(), "Information", true);
		// Ten rows by fifty columns sets the preferred size that pack uses; longer content
		// scrolls.
		JTextArea text = new JTextArea(10, 50);
		text.setEditable(false);
		text.append("Machine: " + AGlobal.getMachineName() + "\n");
		text.append("User directory: " + AGlobal.getUserDir() + "\n");
		text.append("Database: " + AProperties.getDBName() + " (" + AProperties.DBType() + ")\n");
		// java.version, java.vendor, os.name and os.version are standard system properties that
		// every Java runtime defines.
		text.append("Java: " + System.getProperty("java.version") + " " + System.getProperty("java.vendor") + "\n");
		text.append("OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + "\n");
		JScrollPane scroller = new JScrollPane(text);
		scroller.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		JButton closeButton = new JButton("OK");
		closeButton.addActionListener(event -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(closeButton);
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		// Centred after pack, because the position is computed from the final size.
		setLocationRelativeTo(getOwner());
	}
}
