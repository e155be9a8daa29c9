/*
 * Builds a two-column editor for one ValidatedField. The group and key parts of its name are shown
 * read-only, and its name, post and print texts are read from Text by their ids. The texts as
 * first shown are kept so later edits can be compared with them. Each text field reports changes
 * to a DocumentChangeListener given this section, and Apply starts disabled and hands the section
 * and its owner to SaveEntryListener.
 */
package com.miroria.app.configuration;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATextField;
import com.miroria.api.data.Text;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * The editor of the texts of one field: its name, its post text and its print
 * text; Apply saves them (SaveEntryListener).
 */
@SuppressWarnings("serial")
class EditorSection extends JPanel
{
	final ConfigScreen owner;
	/** The field edited. */
	final Object component;
	final ATextField nameField = new ATextField(20);
	final ATextField groupField = new ATextField(20);
	final ATextField keyField = new ATextField(20);
	final ATextField postField = new ATextField(20);
	final ATextField printField = new ATextField(20);
	final AButton applyButton = new AButton("Apply");
	final JTable table = new JTable(new ListTableModel(this));
	/** The list items of the field, when it has a list to edit. */
	List<?> pendingList;
	/**
	 * Captured right after the fields are filled, so each equals the text first displayed.
	 */
	final String originalName;
	final String originalPost;
	final String originalPrintKey;
	int itemDna;
	int listDna;
	int postId;
	int printId;

	EditorSection(ConfigScreen owner, ValidatedField field)
	{
		super(new GridLayout(0, 2, 4, 4));
		this.owner = owner;
		component = field;
		itemDna = field.textKey;
		listDna = field.panel.validationContext;
		postId = field.secondaryValue != null ? field.secondaryValue.textId : 0;
		printId = field.handler != null ? field.handler.textId : 0;
		// Splits at the first dot: "vitals.pulse" gives group "vitals" and key "pulse"; with no
		// dot, dot is -1, the group is empty and the key is the whole name.
		int dot = field.name.indexOf('.');
		groupField.setText(dot < 0 ? "" : field.name.substring(0, dot));
		keyField.setText(field.name.substring(dot + 1));
		groupField.setEditable(false);
		keyField.setEditable(false);
		nameField.setText(Text.get(itemDna));
		// An id of 0 marks a missing text, so Text is asked only for positive ids.
		postField.setText(postId > 0 ? Text.get(postId) : "");
		printField.setText(printId > 0 ? Text.get(printId) : "");
		originalName = nameField.getText();
		originalPost = postField.getText();
		originalPrintKey = printField.getText();
		ATextField[] fields = { groupField, keyField, nameField, postField, printField };
		for(ATextField text: fields)
		{
			// An empty label fills the left grid column so each text field sits in the right one.
			add(new JLabel());
			add(text);
			text.getDocument().addDocumentListener(new DocumentChangeListener(this));
		}
		applyButton.setEnabled(false);
		applyButton.addActionListener(new SaveEntryListener(this, owner));
		add(applyButton);
	}
}
