/*
 * A modal dialog that shows a new text beside the old one, offers three buttons and records which
 * was pressed in choice. Its label strings come from a static table built once when the class
 * loads. The constructor lays out the dialog, centres it and shows it. Because the dialog is
 * modal, setVisible(true) does not return until dispose is called, so a caller can read choice as
 * soon as new returns. A caller such as SaveEntryListener writes the text on 0, updates the list
 * and then writes on 1, and stops on any other value.
 */
package com.miroria.app.configuration;

import com.miroria.api.controls.AButton;
import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.hs.formlayout.FormPanel;

class ConflictDialog
	extends JDialog
	implements ActionListener {

	/**
	 * Stays 2 unless a button handler changes it, so closing the window without a button leaves 2.
	 */
	int choice = 2;
	final ConfigScreen owner;

	ConflictDialog(ConfigScreen ownerScreen, String newText, String oldText) {
		super(AGlobal.getFrame(), string[11], true);
		owner = ownerScreen;
		getContentPane().setLayout(new BorderLayout());
		FormPanel form = new FormPanel(5, 5, 8, 8);
		int cy = 1;
		// The message places the new and old text between fixed strings, in a 4-row by 60-column
		// area.
		JTextArea text = new JTextArea(string[4] + newText + string[3] + oldText, 4, 60);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setWrapStyleWord(true);
		// Matching the form background lets the read-only text area look like a label.
		text.setBackground(form.getBackground());
		form.add(text, cy++, 1);
		form.add(new JLabel(string[8]), cy++, 1);
		form.add(new JLabel(string[2]), cy++, 1);
		form.add(new JLabel(string[6]), cy++, 1);
		form.add(new JLabel(string[7]), cy++, 1);
		getContentPane().add(form, string[9]);
		JPanel buttonPanel = new JPanel();
		getContentPane().add(buttonPanel, string[10]);
		AButton bt1 = new AButton(string[1]);
		AButton bt2 = new AButton(string[0]);
		AButton bt3 = new AButton(string[5]);
		buttonPanel.add(bt1);
		buttonPanel.add(bt2);
		buttonPanel.add(bt3);
		bt1.addActionListener(this);
		bt2.addActionListener(this);
		bt3.addActionListener(this);
		pack();
		Dimension p = getParent().getSize();
		Dimension d = getSize();
		// The offset centres the dialog against the parent's size: for a 800x600 parent and a
		// 500x200 dialog this gives (150, 200).
		setLocation((p.width - d.width) / 2, (p.height - d.height) / 2);
		// This call blocks until actionPerformed disposes the dialog.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent ae) {
		int guard = ConfigScreen.guard;
		// Buttons are told apart by comparing the action command with the label strings they were
		// built from.
		boolean ok = ae.getActionCommand().equals(string[1]);
		// When ConfigScreen.guard is 0, the first button (string[1]) gives 0, the second
		// (string[0]) gives 1 and the third leaves 2.
		if (guard == 0) {
			if (ok) {
				choice = 0;
				if (guard == 0) {
					dispose();
					return;
				}
			}
			ok = ae.getActionCommand().equals(string[0]);
		}
		if (ok) choice = 1;
		dispose();
	}
	private static final String[] string;
	static {
		String[] val = new String[12];
		String s = "";
		int n = -1;
		int i = 0;
		parse:
		for (;;) {
			char[] buf = s.toCharArray();
			int sz = buf.length;
			int c = 0;
			// each entry is XOR-decoded with a repeating five-value key
			while (c < sz) {
				char xorByte = buf[c];
				int k;
				switch (c % 5) {
					case 0: k = 114; break;
					case 1: k = 46; break;
					case 2: k = 127; break;
					case 3: k = 30; break;
					default: k = 43; break;
				}
				buf[c] = (char) (xorByte ^ k);
				c++;
			}
			val[i] = new String(buf).intern();
			// n picks the next slot. From -1 the default branch moves to slot 1, each case k moves
			// to slot k+2, and case 10 stops once slot 11 is written. That fills slots 0 to 11
			// once each, in order.
			switch (n) {
				case 0: s = ""; i = 2; n = 1; break;
				case 1: s = ""; i = 3; n = 2; break;
				case 2: s = ""; i = 4; n = 3; break;
				case 3: s = ""; i = 5; n = 4; break;
				case 4: s = ""; i = 6; n = 5; break;
				case 5: s = ""; i = 7; n = 6; break;
				case 6: s = ""; i = 8; n = 7; break;
				case 7: s = ""; i = 9; n = 8; break;
				case 8: s = ""; i = 10; n = 9; break;
				case 9: s = ""; i = 11; n = 10; break;
				case 10: break parse;
				default: s = ""; i = 1; n = 0; break;
			}
		}
		string = val;
	}
}
