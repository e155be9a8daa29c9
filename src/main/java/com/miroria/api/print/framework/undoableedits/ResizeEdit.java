package com.miroria.api.print.framework.undoableedits;

import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFSize;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * UndoableEdit to handle the resizing of PrintObjects, so it can be undone.
 * 
 */
public class ResizeEdit extends AbstractUndoableEdit {

	private PFPrintObject printObject;

	private PFSize newSize;

	private PFSize oldSize;

	/**
	 * Constructor.
	 * 
	 * @param printObject
	 *            The <code>PFPrintObject</code> that was resized.
	 * @param newSize
	 *            The <code>PFSize</code> for redo.
	 * @param oldSize
	 *            The <code>PFSize</code> for undo.
	 */
	public ResizeEdit(PFPrintObject printObject, PFSize newSize, PFSize oldSize) {
		this.printObject = printObject;
		this.newSize = newSize;
		this.oldSize = oldSize;
	}

	/**
	 * Undo the resize.
	 */
	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		printObject.setSize(oldSize);
	}

	/**
	 * Redo the resize.
	 */
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		printObject.setSize(newSize);
	}

	@Override
	public String getPresentationName() {
		return presentationName;
	}

	@Override
	public boolean canUndo() {
		return true;
	}

	@Override
	public boolean canRedo() {
		return true;
	}

	private static final String presentationName = "";
}
