package com.miroria.app.datascreen;

/** Moves the focus from the cell editor of the action on to the next field. */
class FocusNextRunnable implements Runnable {

	final DeferredAction action;

	FocusNextRunnable(DeferredAction action) {
		this.action = action;
	}

	@Override
	public void run() {
		action.cellEditor.transferFocus();
	}
}
