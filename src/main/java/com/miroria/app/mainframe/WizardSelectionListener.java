/*
 * On every list selection change, asks the wizard reached through the episode list panel to
 * re-enable its buttons, without looking at the event itself.
 */
package com.miroria.app.mainframe;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class WizardSelectionListener implements ListSelectionListener
{
    final DeleteEpisodeWizard wizard;
    final EpisodeListPanel episodeList;

    WizardSelectionListener(EpisodeListPanel episodeList, DeleteEpisodeWizard wizard)
    {
        this.episodeList = episodeList;
        this.wizard = wizard;
    }

    @Override
    public void valueChanged(ListSelectionEvent e)
    {
        episodeList.wizard.enableButtons();
    }
}
