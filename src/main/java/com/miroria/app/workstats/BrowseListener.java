/*
 * Action listener that opens a directory-only AFileChooser over the given panel and writes the
 * chosen directory's absolute path into the audit's output directory field.
 */
package com.miroria.app.workstats;

import com.miroria.api.controls.AFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

import org.hs.formlayout.FormPanel;

/**
 * Lets the user choose the directory the output files of the external audit are written to.
 */
class BrowseListener implements ActionListener
{
    final ExternalAudit audit;
    final FormPanel panel;

    BrowseListener(ExternalAudit audit, FormPanel panel)
    {
        this.audit = audit;
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e)
    {
        AFileChooser chooser = new AFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The chooser starts in the directory already entered; an empty field leaves its default.
        String dir = audit.outputDirField.getText();
        if (dir != null && dir.length() > 0)
            chooser.setCurrentDirectory(new java.io.File(dir));
        // Only an approved choice replaces the field, so cancelling keeps the entered text.
        if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION)
            audit.outputDirField.setText(chooser.getSelectedFile().getAbsolutePath());
    }
}
