/*
 * Runs NlAudit.exportWorkbook on a SwingWorker background thread, passing any exception to
 * ErrorReport.process so the failure is reported instead of being kept inside the worker.
 */
package com.miroria.app.workstats.nlaudit;

import com.miroria.api.utils.ErrorReport;

import javax.swing.SwingWorker;

/**
 * Builds the NL audit's workbook in the background.
 */
class ReportTask extends SwingWorker<Void, Void>
{
    final NlAudit audit;

    ReportTask(NlAudit audit)
    {
        this.audit = audit;
    }

    @Override
    protected Void doInBackground()
    {
        try
        {
            audit.exportWorkbook();
        }
        catch (Exception e)
        {
            ErrorReport.process(e);
        }
        return null;
    }
}
