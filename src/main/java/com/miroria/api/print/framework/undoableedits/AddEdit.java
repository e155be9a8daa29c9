package com.miroria.api.print.framework.undoableedits;

import com.miroria.api.print.framework.PFPage;
import com.miroria.api.print.framework.PFPrintObject;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/**
 * UndoableEdit to handle the adding of PrintObjects, so it can be undone.
 * 
 */
public class AddEdit extends AbstractUndoableEdit implements UndoableEdit {

	private PFPage page;

	private PFPrintObject printObject;

	/**
	 * Constructor.
	 * 
	 * @param page
	 *            The <code>PFPage</code> the object was added to.
	 * @param printObject
	 *            The <code>PFPrintObject</code> that was added.
	 */
	public AddEdit(PFPage page, PFPrintObject printObject) {
		this.page = page;
		this.printObject = printObject;
	}

	/**
	 * Undo the add.
	 */
	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		page.remove(printObject);
	}

	/**
	 * Redo the add.
	 */
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		page.add(printObject);
	}

	@Override
	public boolean canUndo() {
		return true;
	}

	@Override
	public boolean canRedo() {
		return true;
	}

}
