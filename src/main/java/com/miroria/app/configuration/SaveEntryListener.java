/*
 * Applies an EditorSection's edits in a fixed order: name, post text, print text, then changed
 * rows of the pending table. Each step compares a field with its stored original and skips
 * unchanged ones. Changes go to Text and DictUserItem, and the ValidatedField and the ConfigPanel
 * labels are updated to match. Shared ids trigger a ConfirmDialog or a ConflictDialog, and some
 * answers return early, which skips every later step.
 */
package com.miroria.app.configuration;

import com.miroria.api.data.DictUserItem;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.TableModel;

class SaveEntryListener
	implements ActionListener {
	final ConfigScreen screen;
	final EditorSection editor;
	public SaveEntryListener(EditorSection editorSection, ConfigScreen ownerScreen) {
		editor = editorSection;
		screen = ownerScreen;
	}

	public void actionPerformed(ActionEvent ae) {
		Component[] comps = editor.owner.blockPanel.getComponents();
		boolean bdone = editor.originalName.equals(editor.nameField.getText());
		if (!bdone) {
			String newName = editor.nameField.getText();
			String listName = editor.groupField.getText();
			String keyName = editor.keyField.getText();
			// The shared-use check runs only when both group and key are non-empty; a null message
			// means no conflict.
			boolean f = listName.length() > 0
				&& keyName.length() > 0;
			String msg = (f) ? Dictionary.isMultiUseDna(listName, keyName,
						editor.itemDna) : null;
			if (msg != null) {
				ConfirmDialog cd
					= new ConfirmDialog(editor.owner, newName, msg);
				// Choice 1 updates the dictionary entry and gets a new item id, swaps the old id
				// for it in the field, and returns before the post, print and table steps. Any
				// choice but 0 also returns, and 0 falls through to overwrite the text in place.
				if (cd.choice == 1) {
					int dna = editor.itemDna;
					editor.itemDna =
						DictUserItem.update(
							listName + '.' + keyName,
							editor.listDna,
							editor.itemDna,
							newName);
					if (editor.component instanceof ValidatedField) {
						((ValidatedField) editor.component).replaceValue(
							dna,
							editor.itemDna,
							false);
					}
					editor.nameField.setText(Text.get(editor.itemDna));
					return;
				} else if (cd.choice != 0)
					return;
			}
			// A non-empty name overwrites the text. An empty name clears an existing dictionary
			// entry but keeps the item id, and without such an entry the empty text is written.
			if (newName.length() > 0)
				editor.itemDna = Text.setUserText(editor.itemDna, newName);
			else if (DictUserItem.getDna(listName + '.' + keyName, editor.listDna) > 0)
				DictUserItem.update(
					listName + '.' + keyName,
					editor.listDna,
					editor.itemDna,
					"");
			else
				editor.itemDna = Text.setUserText(editor.itemDna, newName);
			if (editor.itemDna > 0) {
				// Each block panel component is cast to ConfigPanel, so the panel must hold
				// nothing else.
				for (int i = 0; i < comps.length; i++) {
					((ConfigPanel) comps[i]).updateText(editor.itemDna);
				}
				editor.nameField.setText(Text.get(editor.itemDna));
			}
		}
		boolean pdone = editor.originalPost.equals(editor.postField.getText());
		if (!pdone) {
			String listName = editor.groupField.getText();
			String keyName = editor.keyField.getText();
			String newPost = editor.postField.getText();
			// The post is saved only with a non-empty group and key. The old id pc lets the field
			// swap ids, with true marking a post value where the name passes false.
			if (listName.length() > 0 && keyName.length() > 0) {
				int pc = editor.postId;
				editor.postId =
					DictUserItem.updatePost(
						listName + '.' + keyName,
						editor.listDna,
						editor.postId,
						newPost);
				if (editor.component instanceof ValidatedField) {
					((ValidatedField) editor.component).replaceValue(
						pc,
						editor.postId,
						true);
				}
				editor.postField.setText(Text.get(editor.postId));
			}
		}
		boolean tdone = editor.originalPrintKey
			.equals(editor.printField.getText());
		if (!tdone) {
			String listName = editor.groupField.getText();
			String keyName = editor.keyField.getText();
			String newPrint = editor.printField.getText();
			// With no handler, the print entry is written and a handler is installed for the
			// returned id. With a handler, only the text is changed, and only if it differs when a
			// dictionary print entry exists. Clearing the field drops the entry and the handler.
			if (newPrint.length() > 0) {
				// Assumes the edited component is a ValidatedField.
				ValidatedField vf = (ValidatedField) editor.component;
				if (vf.handler == null) {
					editor.printId =
						DictUserItem.updatePrint(
							listName + '.' + keyName,
							editor.listDna,
							editor.printId,
							newPrint);
					vf.updateHandler(editor.printId);
				} else if (DictUserItem.getPrintDna(listName + '.' + keyName, editor.listDna) > 0) {
					String pt = Text.get(editor.printId);
					if (pt == null || !pt.equals(newPrint))
						Text.setUserText(editor.printId, newPrint);
				} else
					Text.setUserText(editor.printId, newPrint);
			} else if (editor.printId > 0) {
				editor.printId =
					DictUserItem.updatePrint(
						listName + '.' + keyName,
						editor.listDna,
						editor.printId,
						"");
				((ValidatedField) editor.component).handler = null;
			}
		}
		if (editor.pendingList == null) return;
		TableModel tm = editor.table.getModel();
		for (int ti = 0; ti < tm.getRowCount(); ti++) {
			// Table columns: 0 is the edited text, 2 the text id as an Integer, 3 the list name.
			int dna = ((Integer) tm.getValueAt(ti, 2)).intValue();
			String nt = (String) tm.getValueAt(ti, 0);
			String oldText = Text.get(dna);
			if (!oldText.equals(nt)) {
				String editList = (String) tm.getValueAt(ti, 3);
				String msg = Lists.isMultiUseDna(editList, dna);
				if (msg != null) {
					ConflictDialog cd
						= new ConflictDialog(editor.owner, nt, msg);
					// 0 writes the text; 1 first updates the list item and aborts if that fails;
					// any other choice aborts all remaining rows.
					if (cd.choice != 0) {
						if (cd.choice != 1) return;
						if (!Lists.setUserList(editList, Lists.getItem(editList, oldText), nt)) return;
					}
				}
				Text.setUserText(dna, nt);
			}
		}
	}
}
