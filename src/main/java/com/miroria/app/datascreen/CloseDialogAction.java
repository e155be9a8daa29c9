package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A close action.
 */
class CloseDialogAction extends AbstractAction {
    final FlagDialog dialog;
/**
 * Creates the action.
 * @param f The surrounding dialog.
 * @param text The text.
 */
CloseDialogAction(FlagDialog f,String text)
{
	super(text);
	this.dialog = f;
}
/**
 * {@inheritDoc}
 */
@Override
public void actionPerformed(ActionEvent event)
{
	dialog.dispose();
}
}
