package com.miroria.app.datascreen;

/** A field editor that answers the commands of the main menu while it has the focus. */
interface DataCellEditor {

	/** Shows the chart of the field's value. */
	void handleCommand();
}
