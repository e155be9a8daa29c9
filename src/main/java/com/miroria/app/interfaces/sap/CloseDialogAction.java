/*
 * Swing action that hides the given dialog when fired; showOrders binds it to Escape on both the
 * dialog's root pane and its table, so Escape can close the dialog from either.
 */
package com.miroria.app.interfaces.sap;

import com.miroria.api.utils.AResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

class CloseDialogAction extends AbstractAction {
	final JDialog dialog;
	final SAPOrder order;
	
	CloseDialogAction( SAPOrder order, String name, JDialog dialog ) {
		super( name );
		this.order = order;
		this.dialog = dialog;
		if (AResource.verbose) SAPOrder.debug = !SAPOrder.debug;
	}
	
	@Override
	public void actionPerformed( ActionEvent ev ) {
		dialog.setVisible( false );
	}

}
