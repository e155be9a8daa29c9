/*
 * A dialog that collects a name, an optional value, and, when the list editor allows it, a
 * selection of list items. The value row appears only when a title is given, and that title
 * becomes its label. The item list appears only when the editor's list is enabled. On OK the
 * trimmed field texts and the selected ids are copied into fields before the dialog closes, so
 * those fields hold the entered data afterwards.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.OverwritableTextField;

import java.awt.Frame;

import javax.swing.JLabel;

import org.hs.formlayout.FormPanel;

class ListEditorDialog extends BasicDialog {
	/**
	 * Name and value start empty and stay empty unless OK is pressed. selectedItem stays null
	 * unless the list is enabled and OK is pressed.
	 */
	String name = "", value = "", selectedItem;
	
	OverwritableTextField nameField;
	OverwritableTextField valueField;
	
	ListEditor.DList itemList;
	final ListEditor editor;
	
	private static final String labels[];
	
	static {
		String s[] = new String[2];
		s[0] = decode("");
		s[1] = decode("");
		labels = s;
	}

	public ListEditorDialog(ListEditor e, Frame owner, String title) {
		super(owner, DataFrame.getResource().getString(labels[1]));
		
		this.nameField = new OverwritableTextField();
		this.valueField = new OverwritableTextField();
		
		this.editor = e;
		// DList is an inner class of ListEditor, so the list is created on this editor instance.
		this.itemList = this.editor.new DList();
		
		this.nameField.setColumns(30);

		FormPanel fp = (FormPanel) this.getContentPanel();
		fp.add(new JLabel(DataFrame.getResource().getString(labels[1])), nameField, 1, 1);
		
		if (title != null) {
			this.valueField.setColumns(10);
			fp.add(new JLabel(title), valueField, 2, 1);
		}

		if (this.editor.listEnabled) {
			fp.add(new JLabel(DataFrame.getResource().getString(labels[0])), itemList, 3, 1);
		}

		this.pack();
	}
	
	public void onOK() {
		// Trimming means input made only of spaces is stored as an empty string.
		this.name = this.nameField.getText().trim();
		this.value = this.valueField.getText().trim();
		
		if (this.editor.listEnabled) {
			this.selectedItem = this.itemList.getSelectedIds();
		}
		
		super.onOK();
	}
	
	// decodes an obfuscated string literal
	private static final String decode(String e) {
		// Each character is XORed with one of five fixed keys, chosen by its index modulo 5, and
		// the interned result is returned.
		char chars[] = e.toCharArray();
		
		for (int h = 0; h < chars.length; h++) {
			int key;
			switch (h % 5) {
			case 0:
				key = 87;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 102;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 56;
				break;
			}
			chars[h] ^= key;
		}
		
		return new String(chars).intern();
	}
}
