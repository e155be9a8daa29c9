package com.miroria.api.print.framework.undoableedits;

import com.miroria.api.print.framework.PFPage;
import com.miroria.api.print.framework.PFPoint;
import com.miroria.api.print.framework.PFPrintObject;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * UndoableEdit to handle the remove of PrintObjects, so it can be undone.
 * 
 */
public class DeleteEdit extends AbstractUndoableEdit {

	private PFPage page;

	private PFPoint position;

	private PFPrintObject printObject;

	/**
	 * Constructor.
	 * 
	 * @param page
	 *            The <code>PFPage</code> the object was deleted from.
	 * @param printObject
	 *            The <code>PFPrintObject</code> that was deleted.
	 */
	public DeleteEdit(PFPage page, PFPrintObject printObject) {
		super();
		this.printObject = printObject;
		position = (PFPoint) printObject.getPosition().clone();
		this.page = page;
	}

	/**
	 * Undo the delete.
	 */
	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		page.add(printObject);
		printObject.setPosition(position);
	}

	/**
	 * Redo the delete.
	 */
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		page.remove(printObject);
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
