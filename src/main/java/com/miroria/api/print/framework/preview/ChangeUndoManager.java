/*
 * Extends Swing's UndoManager so that setLimit, discardAllEdits, undo, redo and addEdit each
 * notify the registered ChangeListeners once the superclass call returns. Observers can then
 * re-read canUndo and canRedo.
 */
package com.miroria.api.print.framework.preview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * A variant of {@linkplain UndoManager} that notifies
 * {@linkplain ChangeListener}s after addEdit, setLimit, discardAllEdits, undo
 * and redo.
 */
class ChangeUndoManager extends UndoManager
{
	
	protected EventListenerList listeners = new EventListenerList();
	/**
	 * Created on the first notification and reused after that, with this manager as its source.
	 */
	protected ChangeEvent changeEvent;

	@Override
	public synchronized void setLimit(int l)
	{
		super.setLimit(l);
		fireStateChanged();
	}

	@Override
	public synchronized void discardAllEdits()
	{
		super.discardAllEdits();
		fireStateChanged();
	}

	@Override
	public synchronized void undo() throws CannotUndoException
	{
		// If the superclass throws CannotUndoException, the exception skips the notification.
		super.undo();
		fireStateChanged();
	}

	@Override
	public synchronized void redo() throws CannotRedoException
	{
		super.redo();
		fireStateChanged();
	}

	@Override
	public synchronized boolean addEdit(UndoableEdit anEdit)
	{
		// Kept so the superclass result can be returned after the listeners have run.
		boolean result = super.addEdit(anEdit);
		fireStateChanged();
		return result;
	}

	public void addChangeListener(ChangeListener changeListener)
	{
		listeners.add(ChangeListener.class, changeListener);
	}

	protected void fireStateChanged()
	{
		int flag = PFAbstractPreview.stateFlag;
		// The list holds class and listener pairs, so the loop steps by two from the end. For
		// example, a length of 4 visits indices 2 and then 0, so the last-added listener runs
		// first.
		Object[] buffer = listeners.getListenerList();
		for (int index = buffer.length - 2; index >= 0; index -= 2)
		{
			if (buffer[index] == ChangeListener.class)
			{
				Object target = changeEvent;
				if (flag == 0)
				{
					if (changeEvent == null)
						changeEvent = new ChangeEvent(this);
					target = buffer[index + 1];
				}
				((ChangeListener) target).stateChanged(changeEvent);
			}
			if (flag != 0)
				break;
		}
	}
}
