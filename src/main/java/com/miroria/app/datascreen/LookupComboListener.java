package com.miroria.app.datascreen;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * For language selection in Translations Edit.
 */
class LookupComboListener implements ActionListener {
	
	/**
	 * Note: Implements ActionListener
	 */
	
	/**
	 * outer class
	 */
	final TranslationEditDialog dialog;

	/**
	 * Constructor.
	 * 
	 * @param root the TranslationEditDialog
	 */
	LookupComboListener (TranslationEditDialog root) {
		dialog = root;
	}

	/**
	 * Process language selection.
	 * 
	 * @param event the ActionEvent
	 */
	@Override
	public void actionPerformed (ActionEvent event) {
		if (dialog.modified) return;
		String language = (String) dialog.languageCombo.getSelectedItem ();
		dialog.codeField.setText (language);
		dialog.nameField.setText ("");
		if (language.equals (DataFrame.getResource ().getString (strings[1]))) {
			dialog.codeField.grabFocus ();
			dialog.codeField.selectAll ();
		} else {
			try {
				// look up the name in the current locale's language
				Statement s = AGlobal.getConnection ().createStatement ();
				ResultSet r = s.executeQuery (strings[0] + 
						quoteLiteral (Lang.getCurrentLocale ().getLanguage ()) + 
						strings[3] + quoteLiteral (language) + 
						"");
				if (r.next ()) {
					dialog.nameField.setText (r.getString (1));
				}
				else {
					// otherwise look it up without the locale's language
					r.close ();
					r = s.executeQuery (strings[2] + 
							quoteLiteral (language) + "");
					if (r.next ()) {
						dialog.nameField.setText (r.getString (1));
					}
				}
				r.close ();
				s.close ();
			} catch (Exception e) {
				ErrorReport.process (e);
			}
		}
	}

	/**
	 * Double the single quotes of a value placed inside an SQL string literal.
	 * 
	 * @param value the value
	 * @return the value with each single quote doubled
	 */
	private static String quoteLiteral (String value) {
		return value == null ? null : value.replace ("'", "''");
	}

	// string constants
	private static final String [] strings = decode (new String []{
		// 0-3
		"",
		"",
		"",
		""
		});

	/**
	 * Decode the string constants by a repeating XOR.
	 * 
	 * @param encoded the encoded strings
	 * @return the decoded strings
	 */
	private static String [] decode (String [] encoded) {
		String [] decoded = new String [encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char [] chars = encoded[i].toCharArray ();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
					case 0: key = 114; break;
					case 1: key = 112; break;
					case 2: key = 72; break;
					case 3: key = 2; break;
					default: key = 100; break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}
			decoded[i] = new String (chars).intern ();
		}
		return decoded;
	}
}
