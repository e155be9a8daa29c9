package com.miroria.app.workstats;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Progress dialog of the external audit: OK runs the export of all enabled jobs, which
 * records the date of the run, and lists each job as it is done.
 */
class RunDialog extends BasicDialog
{
    private static final long serialVersionUID = 1L;

    final ExternalAudit audit;
    final JTextArea progress = new JTextArea(12, 40);

    RunDialog(ExternalAudit audit)
    {
        super(AGlobal.getFrame(), audit.getDialogTitle());
        this.audit = audit;
        progress.setEditable(false);
        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(new JScrollPane(progress), BorderLayout.CENTER);
        pack();
    }

    @Override
    public void onOK()
    {
        audit.exportAudits(this);
        super.onOK();
    }
}
