package com.miroria.api.print.framework.undoableedits;

import com.miroria.api.print.framework.PFPoint;
import com.miroria.api.print.framework.PFPrintObject;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * UndoableEdit to handle the moving of PrintObjects, so it can be undone.
 * 
 */
public class MovedEdit extends AbstractUndoableEdit {

	private PFPrintObject printObject;

	public static int counter = 0;

	private PFPoint newPosition;

	private PFPoint oldPosition;

	/**
	 * Constructor.
	 * 
	 * @param printObject
	 *            The <code>PFPrintObject</code> that was moved.
	 * @param newPosition
	 *            The <code>Point</code> to move to.
	 * @param oldPosition
	 *            The <code>Point</code> the move originated from.
	 */
	public MovedEdit(PFPrintObject printObject, PFPoint newPosition,
			PFPoint oldPosition) {
		this.printObject = printObject;
		this.newPosition = newPosition;
		this.oldPosition = oldPosition;
	}

	/**
	 * Undo the move.
	 */
	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		printObject.setPosition(oldPosition);
	}

	/**
	 * Redo the move.
	 */
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		printObject.setPosition(newPosition);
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
