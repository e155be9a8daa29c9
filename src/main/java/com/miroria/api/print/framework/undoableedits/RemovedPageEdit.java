package com.miroria.api.print.framework.undoableedits;

import com.miroria.api.print.framework.PFPage;

import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * UndoableEdit to handle the removing of <code>PFPage</code>s, so it can if be
 * undone.
 * 
 */
public class RemovedPageEdit extends AbstractUndoableEdit {

	private Vector<PFPage> pages;

	private PFPage page;

	private int index;

	/**
	 * Constructor.
	 * 
	 * @param pages
	 *            <code>Vector</code> of pages to redo or undo.
	 * @param page
	 *            <code>PFPage</code> to be reinserted by <code>undo()</code> or
	 *            removed by <code>redo()</code>.
	 * @param index
	 *            The index to insert <code>page</code> at.
	 */
	public RemovedPageEdit(Vector<PFPage> pages, PFPage page, int index) {
		this.pages = pages;
		this.page = page;
		this.index = index;
	}

	/**
	 * Undo the remove.
	 */
	@Override
	public void undo() throws CannotUndoException {
		super.undo();
		pages.insertElementAt(page, index);
	}

	/**
	 * Redo the remove.
	 */
	@Override
	public void redo() throws CannotRedoException {
		super.redo();
		pages.remove(index);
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
