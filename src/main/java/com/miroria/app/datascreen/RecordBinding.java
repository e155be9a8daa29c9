package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DScreen;

import java.awt.Component;

import javax.swing.text.JTextComponent;

/**
 * The record side that the fields of a screen share: the record tree of the screen, the record row a value is
 * stored in, and whether the field holds a value.
 */
final class RecordBinding {

	private final DScreen screen;
	private final RecordField field;
	boolean filled;

	RecordBinding(DScreen screen, RecordField field) {
		this.screen = screen;
		this.field = field;
	}

	RecordTree tree() {
		return screen == null || screen.getFrame() == null ? null : screen.getFrame().getRecordTree();
	}

	/** The tree a value is stored in, the record of the row made current; null when nothing is stored. */
	RecordTree target(boolean changeable, int row) {
		RecordTree tree = tree();
		if (tree == null || !changeable)
			return null;
		if (row >= 0) {
			int p = field.getName().indexOf('.');
			if (p > 0)
				tree.setCurrentRecord(field.getName().substring(0, p), row);
		}
		return tree;
	}

	/** The value of the record; on a new record filled anew, the value of the condition. */
	Variable initial(RecordTree root, String cond, Calculator calc, boolean grand) {
		Variable v = root.get(field.getName(), field);
		if (v == null && grand && cond != null && root.isNewRecord(field.getName()))
			v = calc.eval(cond);
		return v;
	}

	/** Shows the value in the text component; returns whether there is one. */
	boolean show(JTextComponent text, Variable v) {
		text.setText(v == null ? "" : v.toString());
		filled = v != null;
		return filled;
	}

	/** Shows the text in the text component and stores it in the record. */
	void store(JTextComponent text, RecordTree root, String s) {
		text.setText(s);
		root.store(field.getName(), s, field);
		filled = s.length() > 0;
	}

	/** Stores the text, or takes the value out where the text counts as empty, and checks the screen. */
	boolean storeText(RecordTree tree, String text, boolean empty) {
		if (empty)
			return removed(tree);
		tree.store(field.getName(), text, field);
		return checked(true);
	}

	/** Takes the value out of the record and checks the screen. */
	boolean removed(RecordTree tree) {
		tree.remove(field.getName(), field);
		return checked(false);
	}

	/** Notes whether the field holds a value and checks the screen. */
	boolean checked(boolean filled) {
		this.filled = filled;
		screen.CheckAll((Component) field);
		return true;
	}
}
