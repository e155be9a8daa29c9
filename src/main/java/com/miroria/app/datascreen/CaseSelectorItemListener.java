/*
 * Keeps the case selector's table enabled only while its multiple-cases check box is selected,
 * rechecking the box on every item state change.
 */
package com.miroria.app.datascreen;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CaseSelectorItemListener implements ItemListener
{
	final CaseSelector caseSelector;

	CaseSelectorItemListener(CaseSelector caseSelector)
	{
		this.caseSelector = caseSelector;
	}

	public void itemStateChanged(ItemEvent itemEvent)
	{
		caseSelector.caseTable.setEnabled(caseSelector.multipleCasesBox.isSelected());
	}
}
