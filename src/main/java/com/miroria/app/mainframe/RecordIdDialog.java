/*
 * Modal dialog. Enter in the field or OK parses the trimmed text as an int and, when the main
 * frame is a MiroriaFrame, has its desktop open that patient; Cancel only disposes.
 */
package com.miroria.app.mainframe;

import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Opens a patient record by its id on the main desktop.
 */
class RecordIdDialog extends JDialog implements ActionListener
{
	final JTextField idField = new JTextField(10);
	final JButton okButton = new JButton("OK");
	final JButton cancelButton = new JButton("Cancel");

	RecordIdDialog()
	{
		super(AGlobal.getFrame(), "Record", true);
		JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel("Id"));
		fields.add(idField);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Enter in the field acts like OK, because the handler treats any source other than Cancel
		// as a confirm.
		idField.addActionListener(this);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == cancelButton)
		{
			dispose();
			return;
		}
		int id;
		try
		{
			// Trimming lets surrounding spaces pass, so " 42 " gives 42.
			id = Integer.parseInt(idField.getText().trim());
		}
		catch(NumberFormatException ex)
		{
			// Text that is not an int keeps the dialog open and puts the focus back in the field.
			idField.requestFocus();
			return;
		}
		// The dialog is disposed before the desktop is asked to open the record.
		dispose();
		if(AGlobal.getFrame() instanceof MiroriaFrame)
		{
			((MiroriaFrame)AGlobal.getFrame()).desktop.openPatient(id, null);
		}
	}
}
