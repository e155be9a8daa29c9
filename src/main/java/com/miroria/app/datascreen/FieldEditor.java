package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.DScreen;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * A text field of a screen with a length limit and, where the field has a list, a menu of its entries; the text
 * is stored in the record.
 */
class FieldEditor extends RecordTextField {

	private static final long serialVersionUID = 1L;

	int maxLength = Integer.MAX_VALUE;
	/** The menu of the list entries, or null. */
	JPopupMenu menu;

	FieldEditor(DScreen screen, String key) {
		super(screen, key);
		setDocument(new LengthLimitedDocument(this));
		setInputVerifier(new ValidateVerifier(this));
		addFocusListener(new ContainerFocusListener(this));
		addMouseListener(new FieldMouseListener(this));
	}

	/** Shows the menu of the field at the mouse. */
	static void showMenu(FieldEditor editor, MouseEvent e) {
		editor.menu.show(editor, e.getX(), e.getY());
	}

	@Override
	public boolean Validate(boolean force) {
		RecordTree tree = binding.target(changeable, row);
		if (tree == null)
			return true;
		String text = getText().trim();
		return binding.storeText(tree, text, text.length() == 0);
	}

	@Override
	public boolean setValue(RecordTree root, String cond, Calculator calc, boolean grand) {
		return binding.show(this, binding.initial(root, cond, calc, grand));
	}

	@Override
	public void setValue(RecordTree root, Variable v) {
		setValue(root, v.toString());
	}

	@Override
	public void setValue(RecordTree root, String s) {
		binding.store(this, root, s);
	}

	@Override
	public void dataChanged(String key, Variable value) {
		binding.show(this, value);
	}
}
