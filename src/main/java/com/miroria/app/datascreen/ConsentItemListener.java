/*
 * Reacts to the consent check box. Ticking it opens a ConsentDialog, and unticking it clears the
 * stored value. In both cases the control then revalidates and resizes to its preferred size.
 */
package com.miroria.app.datascreen;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConsentItemListener implements ItemListener
{
	ConsentItemListener(AConsent consent)
	{
		this.consent = consent;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Events raised while the dialog is open hit this shared flag and are dropped.
		if (consent.updating)
		{
			return;
		}
		if (consent.isSelected())
		{
			consent.updating = true; // ignore item events while the dialog is shown
			try
			{
				new ConsentDialog(consent,consent.frame.getDNATitle()).setVisible(true);
			}
			finally
			{
				// The finally block resets the flag even if building or showing the dialog throws.
				consent.updating = false;
			}
		}
		else
		{
			consent.value = null;
		}
		consent.Validate(false);
		consent.setSize(consent.getPreferredSize());
	}

	private final AConsent consent;
}
