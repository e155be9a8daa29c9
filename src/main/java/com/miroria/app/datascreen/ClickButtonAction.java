/*
 * Action that clicks the case selector's cancel button through doClick, so whatever listeners that
 * button carries run as on a real click.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClickButtonAction extends AbstractAction
{
	ClickButtonAction(CaseSelector caseSelector)
	{
		this.caseSelector = caseSelector;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		caseSelector.cancelButton.doClick();
	}

	private final CaseSelector caseSelector;
}
