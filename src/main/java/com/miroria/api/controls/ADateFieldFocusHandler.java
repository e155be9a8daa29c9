/*
 * Focus listener for an ADateField: a permanent focus gain scrolls the field into view on its
 * DScreen, paints it white and, for a field with a row, selects that row in the frame's record
 * tree; focus loss restores a background chosen by editability.
 */
package com.miroria.api.controls;

import com.miroria.api.datascreen.DFrame;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.setup.AProperties;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ADateFieldFocusHandler extends FocusAdapter {
	final ADateField owner;
	/**
	 * Name of the one field whose scrolling depends on where focus came from; compared ignoring
	 * case.
	 */
	private static final String targetFieldName;

	static {
		// the field name is stored XOR-masked with a repeating five-value key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 121;
				break;
			case 1:
				mask = 98;
				break;
			case 2:
				mask = 120;
				break;
			case 3:
				mask = 42;
				break;
			default:
				mask = 23;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		targetFieldName = new String (chars).intern();
	}

	ADateFieldFocusHandler(ADateField adateField) {
		owner = adateField;
	}

	@Override
	public void focusGained (FocusEvent e) {
		// Temporary focus changes, such as switching to another window, leave the field untouched.
		if (!e.isTemporary()) {
			if (!BasicFreeDialog.bypassFlag) {
				if (owner.screen == null)
					return;
			}
			boolean b = false;
			if (!BasicFreeDialog.bypassFlag) {
				if (owner.getName().equalsIgnoreCase(targetFieldName)) {
					// For the named field, scrolling is skipped when findAncestorOfClass reports
					// an ATabbedPane for the component that lost focus.
					b = owner.findAncestorOfClass(e.getOppositeComponent(), ATabbedPane.class.getCanonicalName());
					if (!b) {
						owner.screen.setRectVisible (owner);
					}
				}
				else {
					owner.screen.setRectVisible (owner);
				}
			}
			else {
				owner.screen.setRectVisible (owner);
			}
			owner.setBackground (Color.white);
			// Only a non-negative row selects a record.
			if (owner.row >= 0) {
				DScreen s = owner.screen;
				if (!BasicFreeDialog.bypassFlag) {
					if (s == null)
						return;
				}
				DFrame f = owner.screen.getFrame();
				if (!BasicFreeDialog.bypassFlag) {
					if (f == null)
						return;
				}
				if (f.getRecordTree() == null)
					return;
				String table = owner.getName();
				// For example, "orders.date" gives table "orders"; a name with no dot, or a dot at
				// index 0, selects nothing.
				int i = table.indexOf ('.');
				if (i > 0) {
					table = table.substring (0, i);
					owner.screen.getFrame().getRecordTree().setCurrentRecord (table, owner.row);
				}
			}
		}
	}

	@Override
	public void focusLost (FocusEvent e) {
		if (!BasicFreeDialog.bypassFlag) {
			if (owner.isEditable()) {
				// An editable field returns to the screen background; otherwise the light scheme
				// colour is used.
				owner.setBackground (DScreen.backgroundColor);
				return;
			}
		}
		owner.setBackground (AProperties.getSchemeLight());
	}

}
