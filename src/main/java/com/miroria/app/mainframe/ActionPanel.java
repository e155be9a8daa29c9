package com.miroria.app.mainframe;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The support panel of the Help menu. It shows a report of the system that
 * the user may extend, and offers to mail it as an error report
 * (MailReportDialog), to mail the support files (SupportMailDialog) and to
 * edit the settings (PropertyEditor).
 */
class ActionPanel extends JDialog
{
	final JTextArea messageArea = new JTextArea(12, 50);
	final LinkPane linkPane;

	ActionPanel(Frame owner)
	{
		super(owner, "Support", true);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setText(systemReport());
		linkPane = new LinkPane(this, "<html><body>" + MiroriaLicense.getCustomerName() + "</body></html>");

		JButton reportButton = new JButton("Send error report");
		reportButton.addActionListener(new OpenDialogListener(this));
		JButton supportButton = new JButton("Send support files");
		supportButton.addActionListener(new OpenPanelListener(this));
		JButton settingsButton = new JButton("Settings");
		settingsButton.addActionListener(new PropertyEditorAction(this));
		JButton copyButton = new JButton("Copy");
		copyButton.addActionListener(new RiskProfile(this));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new CloseDialogListener(this));

		JPanel buttons = new JPanel(new GridLayout(1, 5, 4, 4));
		buttons.add(reportButton);
		buttons.add(supportButton);
		buttons.add(settingsButton);
		buttons.add(copyButton);
		buttons.add(closeButton);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(linkPane, BorderLayout.NORTH);
		content.add(new JScrollPane(messageArea), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		setLocationRelativeTo(owner);
	}

	/** The report shown first: the program's and the system's state. */
	static String systemReport()
	{
		StringBuilder report = new StringBuilder();
		report.append("Java: ").append(System.getProperty("java.version")).append('\n');
		report.append("OS: ").append(System.getProperty("os.name")).append(' ')
				.append(System.getProperty("os.version")).append('\n');
		report.append("Database: ").append(AProperties.getDBName()).append('\n');
		report.append("User directory: ").append(AGlobal.getUserDir()).append('\n');
		return report.toString();
	}

	/** Copies the report to the clipboard, to paste it elsewhere. */
	void performAction()
	{
		messageArea.selectAll();
		messageArea.copy();
	}
}
