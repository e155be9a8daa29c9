/*
 * Dialog that collects a number, a name and a password for a new user. onOK checks the three
 * fields in order and, only if all pass, starts a CreateUserWorker with the values and then runs
 * the base class OK handling.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;

import java.awt.Window;
import java.text.ParseException;

import javax.swing.JOptionPane;

class NewUserDialog extends BasicDialog
{
	NewUserDialog(HyperlinkHostPanel hostPanel, Window window, String s, NumericTextField ntf, ATextField textfield, APasswordField passwordfield)
	{
		super(window, s);
		this.hostPanel = hostPanel;
		numberField = ntf;
		nameField = textfield;
		passwordField = passwordfield;
	}

	public void onOK()
	{
		// A number that fails to parse leaves l at 0, so it is rejected by the 10000 check like
		// any too-small number.
		long l = 0L;
		try { l = numberField.getLongValue(); }
		catch (ParseException _ex) {}
		String s = nameField.getText();
		// The password characters are copied into a String for the length check and the worker.
		String s1 = new String(passwordField.getPassword());
		// The first failing check shows its message, moves focus to that field and returns without
		// reaching super.onOK; for example 9999 is rejected and 10000 passes.
		if (l < 10000L)
		{
			JOptionPane.showMessageDialog(this, SetupDialog.getResource().getString(strings[1]), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			numberField.requestFocus();
			return;
		}
		// A name needs at least 2 characters.
		if (s.length() < 2)
		{
			JOptionPane.showMessageDialog(this, SetupDialog.getResource().getString(strings[0]), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			nameField.requestFocus();
			return;
		}
		// A password needs at least 8 characters.
		if (s1.length() < 8)
		{
			JOptionPane.showMessageDialog(this, SetupDialog.getResource().getString(strings[2]), getTitle(), JOptionPane.INFORMATION_MESSAGE);
			passwordField.requestFocus();
			return;
		}

		// The cast keeps only the low 32 bits of the long, so a value above Integer.MAX_VALUE does
		// not keep its numeric value.
		final int studentNumber = (int)l;
        // The worker is started before super.onOK runs.
        new CreateUserWorker(this, studentNumber, s, s1).execute();

		super.onOK();
	}
	final HyperlinkHostPanel hostPanel;
	final NumericTextField numberField;
	final ATextField nameField;
	final APasswordField passwordField;

	private static final String[] strings;

	// decodes the obfuscated string table
	static
	{
		String as[] = new String[3];
		int i = 0;
		byte byte0 = -1;
		String s1 = "";
		label0:
		do
		{
			byte byte1 = byte0;
			String s = s1;
			char ac[] = s.toCharArray();
			for (int j = 0; j < ac.length; j++)
			{
				int k = ac[j];
				int l;
				switch(j % 5)
				{
				default:
					l = 95;
					break;

				case 0: // '\0'
					l = 65;
					break;

				case 1: // '\001'
					l = 13;
					break;

				case 2: // '\002'
					l = 17;
					break;

				case 3: // '\003'
					l = 60;
					break;
				}
				ac[j] = (char) (k ^ l);
			}

			s1 = (new String(ac)).intern();
			switch(byte1)
			{
			default:
				as[i] = s1;
				i = 1;
				s1 = "";
				byte0 = 0;
				break;

			case 0: // '\0'
				as[i] = s1;
				i = 2;
				s1 = "";
				byte0 = 1;
				break;

			case 1: // '\001'
				as[i] = s1;
				strings = as;
				break label0;
			}
		} while (true);
	}
}
