package com.miroria.app.mainframe;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the audits and audit reports of the program. The chosen entry is the
 * result, which AuditResultHandler opens on the main desktop.
 */
class AuditDialog extends JDialog implements ActionListener
{
	/** An audit of the list: its name and the class that AuditResultHandler creates. */
	static final class Audit
	{
		final String name;
		final String className;

		Audit(String name, String className)
		{
			this.name = name;
			this.className = className;
		}

		public String toString()
		{
			return name;
		}
	}

	/** The audit frames, opened on the desktop, then the reports, which are run. */
	static final Audit[] AUDITS = {
		new Audit("Audit", "com.miroria.app.audit.AuditFrame"),
		new Audit("Biometry audit", "com.miroria.app.audit2.Audit2Frame"),
		new Audit("Laboratory audit", "com.miroria.app.audit2b.AuditFrame"),
		new Audit("EPU statistics", "com.miroria.app.workstats.EPUStats"),
		new Audit("KC65 report", "com.miroria.app.workstats.KC65Printer"),
		new Audit("NL audit", "com.miroria.app.workstats.nlaudit.NlAudit")
	};

	final CappedPreferredList list = new CappedPreferredList(this);
	final JButton okButton = new JButton("OK");
	final JButton cancelButton = new JButton("Cancel");
	private Object result;

	AuditDialog(Frame owner)
	{
		super(owner, "Audit", true);
		list.setListData(AUDITS);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setSelectedIndex(0);
		list.addMouseListener(new AuditDoubleClickListener(this));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);
		JScrollPane scroller = new JScrollPane(list);
		scroller.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == okButton)
		{
			onOK();
		}
		else
		{
			result = null;
			setVisible(false);
		}
	}

	/** Takes the selected audit as the result and closes the dialog. */
	void onOK()
	{
		result = list.getSelectedValue();
		setVisible(false);
	}

	Object getResult()
	{
		return result;
	}
}
