package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATextField;
import com.miroria.api.data.DataUser;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;
import com.miroria.api.datascreen.DScreen;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * A text field of a screen with a length limit and, where the field has a list, a menu of its entries; the text
 * is stored in the record.
 */
class FieldEditor extends ATextField implements AField, DataUser {

	private static final long serialVersionUID = 1L;

	final DScreen screen;
	int maxLength = Integer.MAX_VALUE;
	/** The menu of the list entries, or null. */
	JPopupMenu menu;
	private boolean changeable = true;
	private boolean filled;
	private int row = -1;

	FieldEditor(DScreen screen, String key) {
		this.screen = screen;
		setName(key);
		setDocument(new LengthLimitedDocument(this));
		setInputVerifier(new ValidateVerifier(this));
		addFocusListener(new ContainerFocusListener(this));
		addMouseListener(new FieldMouseListener(this));
		setBackground(DataScreenPanel.editableBackground);
	}

	/** Shows the menu of the field at the mouse. */
	static void access$000(FieldEditor editor, MouseEvent e) {
		editor.menu.show(editor, e.getX(), e.getY());
	}

	private RecordTree tree() {
		return screen == null || screen.getFrame() == null ? null : screen.getFrame().getRecordTree();
	}

	@Override
	public boolean Validate(boolean force) {
		RecordTree tree = tree();
		if (tree == null || !changeable)
			return true;
		if (row >= 0) {
			int p = getName().indexOf('.');
			if (p > 0)
				tree.setCurrentRecord(getName().substring(0, p), row);
		}
		String text = getText().trim();
		if (text.length() == 0)
			tree.remove(getName(), this);
		else
			tree.store(getName(), text, this);
		filled = text.length() > 0;
		screen.CheckAll(this);
		return true;
	}

	@Override
	public boolean setValue(RecordTree root, String cond, Calculator calc, boolean grand) {
		Variable v = root.get(getName(), this);
		if (v == null && grand && cond != null && root.isNewRecord(getName()))
			v = calc.eval(cond);
		setText(v == null ? "" : v.toString());
		filled = v != null;
		return filled;
	}

	@Override
	public void setValue(RecordTree root, Variable v) {
		setValue(root, v.toString());
	}

	@Override
	public void setValue(RecordTree root, String s) {
		setText(s);
		root.store(getName(), s, this);
		filled = s.length() > 0;
	}

	@Override
	public boolean isFilled() {
		return filled;
	}

	@Override
	public void setChangeable(boolean b) {
		changeable = b;
		setEditable(b);
	}

	@Override
	public boolean isChangeable() {
		return changeable;
	}

	@Override
	public void setRow(int i) {
		row = i;
	}

	@Override
	public void setStyle(String s) {
	}

	@Override
	public boolean ReadList(String code, int maxVisible) {
		return false;
	}

	@Override
	public void dataChanged(String key, Variable value) {
		setText(value == null ? "" : value.toString());
		filled = value != null;
	}

	@Override
	public void remove(RecordTree root) {
		root.removeUser(getName(), this);
	}

	@Override
	public void cleanup() {
		RecordTree tree = tree();
		if (tree != null)
			remove(tree);
	}
}
