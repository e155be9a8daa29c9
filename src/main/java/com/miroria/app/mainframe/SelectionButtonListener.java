package com.miroria.app.mainframe;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
 * Re-evaluates the wizard buttons whenever the selection in one of the episode tables changes.
 */
 
 class SelectionButtonListener implements ListSelectionListener
 {
 final MergeEpisodeWizard wizard;
 final EpisodeSelectPanel panel;
 
 SelectionButtonListener(EpisodeSelectPanel panel, MergeEpisodeWizard wizard)
 	{
 	this.panel = panel;
 	this.wizard = wizard;
 	}
 
 @Override
 public void valueChanged(ListSelectionEvent e)
 	{
 	panel.wizard.enableButtons();
 	}
} // SelectionButtonListener
