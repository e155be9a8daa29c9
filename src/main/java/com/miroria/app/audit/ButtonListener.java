/*
 * Dispatches the audit frame's toolbar buttons: close, print, save, PDF export and help. One
 * listener serves all the buttons, and the event source picks the action.
 */
package com.miroria.app.audit;

import com.miroria.api.help.AHelp;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

/** Handles the audit frame's close, print, save, export and help buttons. */
class ButtonListener implements ActionListener
{
    final AuditFrame frame;

    ButtonListener(AuditFrame frame)
    {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // Any exception from an action is reported through ErrorReport under the frame's title
        // instead of reaching the event thread.
        try
        {
            // Sources are compared by identity with the frame's button fields, so the listener
            // must be added to those exact buttons; any other source does nothing.
            if (source == frame.closeButton)
                frame.dispose();
            else if (source == frame.printButton)
                new AuditPrinter(frame).PrintDialog();
            else if (source == frame.saveButton)
            {
                JFileChooser chooser = new JFileChooser();
                // Saves only when the user approves a file, writing the frame's current from and
                // to period.
                if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION)
                    frame.data.saveRange(chooser.getSelectedFile().getPath(), frame.fromDate, frame.toDate);
            } else if (source == frame.exportButton)
            {
                File file = PDFExport.selectFile();
                // A null file from selectFile means no export is done.
                if (file != null)
                    new PDFExport(frame).exportPdf(file);
            } else if (source == frame.helpButton)
                AHelp.showHelp(frame);
        } catch (Exception ex)
        {
            ErrorReport.process(ex, frame.getTitle());
        }
    }
}
