/*
 * Panel showing read-only HTML whose link clicks go to HyperlinkBrowserListener, above a grid of
 * number, name and password fields and a Create button. Each click builds a new NewUserDialog over
 * this panel's window, hands it the three fields and calls its onOK at once.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.NumericTextField;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.text.DecimalFormat;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A page whose links open in the browser, with the fields of a new user
 * account (number, name, password) that the new user dialog creates.
 */
class HyperlinkHostPanel extends JPanel
{
	final JEditorPane page = new JEditorPane("text/html", "");
	/**
	 * Eight columns wide; the DecimalFormat pattern "0" formats whole numbers without grouping
	 * separators or fraction digits.
	 */
	final NumericTextField numberField = new NumericTextField(8, new DecimalFormat("0"));
	final ATextField nameField = new ATextField(20);
	final APasswordField passwordField = new APasswordField();

	HyperlinkHostPanel(String html)
	{
		super(new BorderLayout(4, 4));
		// A JEditorPane delivers hyperlink activations only while it is not editable, so this must
		// stay false for the links to work.
		page.setEditable(false);
		page.setText(html);
		page.addHyperlinkListener(new HyperlinkBrowserListener(this));
		// Zero rows lets the grid grow in rows of two, label then field; the Create button takes
		// the seventh cell on its own.
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Number"));
		fields.add(numberField);
		fields.add(new JLabel("Name"));
		fields.add(nameField);
		fields.add(new JLabel("Password"));
		fields.add(passwordField);
		AButton createButton = new AButton("Create");
		createButton.addActionListener(event -> {
			// Looked up at click time, because during construction the panel has no window
			// ancestor yet.
			Window window = SwingUtilities.getWindowAncestor(this);
			new NewUserDialog(this, window, "New user", numberField, nameField, passwordField).onOK();
		});
		fields.add(createButton);
		add(page, BorderLayout.CENTER);
		add(fields, BorderLayout.SOUTH);
	}
}
