package com.miroria.api.controls;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * One step of a {@link WizardDialog}: it says whether there is a next step, gives it, and
 * whether the wizard may finish from here.
 */
public abstract class WizardPanel extends JPanel
	{
	public WizardPanel()
		{
		super();
		}

	public WizardPanel(LayoutManager layout)
		{
		super(layout);
		}

	public abstract boolean hasNextPanel();

	public abstract boolean canFinish();

	public abstract WizardPanel getNextPanel();

	/** Called when the user comes back to this step with Back. */
	public void returnFromLaterStep()
		{
		}

	/** Whether Next may show again the panel that was shown before instead of a new one. */
	public boolean canRedisplayNextPanel()
		{
		return true;
		}
	}
