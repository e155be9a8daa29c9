/*
 * Builds a modal dialog entirely in its constructor, with one label per line: the frame title, the
 * version, the licence customer name, the database name and the runtime's java.version property.
 * OK disposes the dialog.
 */
package com.miroria.app.mainframe;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.Version;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The program information of the Help menu: version, licensee, database and
 * the Java runtime.
 */
class MainFrameDialog extends JDialog
{
	final MiroriaFrame frame;

	MainFrameDialog(MiroriaFrame frame)
	{
		super(frame, frame.getTitle(), true);
		this.frame = frame;
		Version version = new Version();
		version.read();
		// Zero rows lets GridLayout grow one row per label in a single column, with 4-pixel gaps.
		JPanel info = new JPanel(new GridLayout(0, 1, 4, 4));
		info.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		info.add(new JLabel(frame.getTitle()));
		// The parts are joined with dots and followed by the build type comment: major 3, minor 2
		// and sub 1 give "Version 3.2.1 " and then the comment.
		info.add(new JLabel("Version " + version.getMajorVersion() + "." + version.getMinorVersion() + "."
				+ version.getSubVersion() + " " + version.getBuildTypeComment()));
		info.add(new JLabel("Licensed to " + MiroriaLicense.getCustomerName()));
		info.add(new JLabel("Database " + AProperties.getDBName()));
		info.add(new JLabel("Java " + System.getProperty("java.version")));
		JButton close = new JButton("OK");
		close.addActionListener(event -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().add(info, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Packing first sizes the dialog to its labels, so the centring on the frame uses the
		// final size.
		pack();
		setLocationRelativeTo(frame);
	}
}
