package com.miroria.app.workstats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Clears the job file entry of the settings dialog.
 */
class ClearListener implements ActionListener
{
    final ExternalAudit audit;

    ClearListener(ExternalAudit audit)
    {
        this.audit = audit;
    }

    public void actionPerformed(ActionEvent e)
    {
        audit.remoteFileField.setText("");
    }
}
