/*
 * Opens a modal dialog that edits the stored paper size. The combo starts on the stored
 * Print.Paper value, or on the first entry of PAPERS when none is stored. OK writes the selection
 * back and closes the dialog, while Cancel closes it without writing.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.setup.AProperties;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The advanced page options of the setup's page tab: the paper size.
 */
class AdvancedOptionsDialog extends JDialog
{
	static final String PAPER_KEY = "Print.Paper";
	static final String[] PAPERS = { "A4", "Letter" };

	final ConnectionPanel panel;
	final AComboBox paperCombo = new AComboBox(PAPERS);

	AdvancedOptionsDialog(ConnectionPanel panel, Window parent)
	{
		// APPLICATION_MODAL blocks the other windows of the application until dispose.
		super(parent, "Advanced", Dialog.ModalityType.APPLICATION_MODAL);
		this.panel = panel;
		paperCombo.setSelectedItem(AProperties.get(PAPER_KEY, PAPERS[0]));
		JPanel fields = new JPanel(new FlowLayout(FlowLayout.LEADING));
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel("Paper"));
		fields.add(paperCombo);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(event -> {
			AProperties.set(PAPER_KEY, (String)paperCombo.getSelectedItem());
			dispose();
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(event -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Sized before it is placed, so centring on the parent uses the final size.
		pack();
		setLocationRelativeTo(parent);
	}
}
