/*
 * Forwards every kind of text change to the merge episode wizard so that it recomputes its button
 * states. The panel reference is kept but not used.
 */
package com.miroria.app.mainframe;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EnableButtonsDocumentListener implements DocumentListener
{
	final EpisodeCountPanel panel;
	final MergeEpisodeWizard wizard;
	EnableButtonsDocumentListener(EpisodeCountPanel panel, MergeEpisodeWizard wizard)
	{
		this.panel = panel;
		this.wizard = wizard;
	}
	public void insertUpdate(DocumentEvent event)
	{
		wizard.enableButtons();
	}
	public void removeUpdate(DocumentEvent event)
	{
		wizard.enableButtons();
	}
	public void changedUpdate(DocumentEvent event)
	{
		wizard.enableButtons();
	}
}
