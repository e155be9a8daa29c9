/*
 * Watches the case type combo box's popup. When the popup closes with an item selected, it clicks
 * the selector's OK button to confirm that choice. The other two popup events do nothing.
 */
package com.miroria.app.datascreen;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class PopupCloseListener implements PopupMenuListener
{
	PopupCloseListener(CaseSelector caseSelector)
	{
		this.caseSelector = caseSelector;
	}
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		// It returns early if the popup is still showing or nothing is selected, so closing with
		// an empty selection does not confirm.
		if (caseSelector.caseTypeBox.isPopupVisible())
			return;
		else if (caseSelector.caseTypeBox.getSelectedItem() == null)
			return;
		else
			caseSelector.okButton.doClick();
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	private final CaseSelector caseSelector;
}
