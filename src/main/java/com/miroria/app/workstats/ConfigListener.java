package com.miroria.app.workstats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JOptionPane;

import org.hs.formlayout.FormPanel;

/**
 * Tries the entered server, login and job file: fetches the job file by FTP and tells
 * whether it arrived.
 */
class ConfigListener implements ActionListener
{
    final ExternalAudit audit;
    final FormPanel panel;

    ConfigListener(ExternalAudit audit, FormPanel panel)
    {
        this.audit = audit;
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        audit.validateEntries();
        File file = audit.fetchFile(audit.remoteFile);
        if (file != null)
        {
            JOptionPane.showMessageDialog(panel, file.length() + " bytes", audit.getDialogTitle(),
                JOptionPane.INFORMATION_MESSAGE);
            file.delete();
        }
    }
}
