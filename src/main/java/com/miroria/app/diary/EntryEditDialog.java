/*
 * Collects a name, a code and a date in a dialog. On OK it copies the trimmed inputs into the
 * public name, code and date fields before the base class finishes its OK handling. Blank text
 * becomes null, so callers can tell an unset field from a value.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.DateField;
import com.miroria.api.utils.AGlobal;

import java.sql.Date;

import javax.swing.JLabel;

class EntryEditDialog extends BasicDialog {

	private static final long serialVersionUID = -7269236515814179283L;
	ATextField nameField;
	ATextField codeField;
	ACheckBox checkOne;
	ACheckBox checkTwo;
	DateField dateField;
	public String name;
	public String code;
	public Date date;
	private static final String[] STRINGS;

	// Resource keys are kept XOR-encoded and decoded once when the class loads.
	static {
		String[] encoded = { "", "", "", "", "", "" };
		int[] key = { 86, 91, 96, 38, 86 };
		STRINGS = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int c = 0; c < chars.length; c++)
				chars[c] = (char) (chars[c] ^ key[c % 5]);
			STRINGS[n] = new String(chars).intern();
		}
	}

	public EntryEditDialog() {
		super(AGlobal.getFrame(), DiaryFrame.getResource().getString(
				STRINGS[3]), true);
		nameField = new ATextField(30);
		codeField = new ATextField(10);
		checkOne = new ACheckBox();
		checkTwo = new ACheckBox();
		dateField = new DateField();
		getMainPanel().add(
				new JLabel(DiaryFrame.getResource().getString(
						STRINGS[0])), nameField, 1, 1);
		checkOne.setText(DiaryFrame.getResource().getString(
				STRINGS[4]));
		getMainPanel()
				.add(checkOne, 1, 2);
		getMainPanel().add(
				new JLabel(DiaryFrame.getResource().getString(
						STRINGS[2])), codeField, 2, 1);
		
		getMainPanel().add(
				new JLabel(DiaryFrame.getResource().getString(
						STRINGS[5])), dateField, 3, 1);
		getMainPanel().add(checkTwo, 4, 1);
		checkTwo.setText(DiaryFrame.getResource().getString(
				STRINGS[1]));
		pack();
	}

	public void onOK() {
		// Trimming comes first, so input of only spaces counts as empty and becomes null: "  "
		// gives null, while " abc " gives "abc". checkOne is consulted only for a non-empty name.
		name = nameField.getText().trim();
		if (name.length() == 0)
			name = null;
		else if (!checkOne.isSelected())
			name = "" + name + "";
		code = codeField.getText().trim();
		// The code follows the same blank-to-null rule as the name, but checkOne does not affect
		// it.
		if (code.length() == 0)
			code = null;
		date = dateField.getDate();
		// All three public fields are assigned before this call, so they are ready once the base
		// class completes OK.
		super.onOK();
	}
}
