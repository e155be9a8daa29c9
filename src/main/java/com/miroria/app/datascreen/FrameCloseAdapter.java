package com.miroria.app.datascreen;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * An internal frame adapter for TableField.
 */
class FrameCloseAdapter extends InternalFrameAdapter {
    final TableField field;
/**
 * Creates the adapter.
 * @param f The surrounding field.
 */
FrameCloseAdapter(TableField f)
{
	super();
	this.field = f;
}
/**
 * {@inheritDoc}
 */
@Override
public void internalFrameClosed(InternalFrameEvent event)
{
	field.busy = false;

	field.requestFocus();
}
}
