package com.miroria.app.workstats.dkaudit;

import javax.swing.SwingWorker;

/**
 * Writes the sheets of the Danish audit's workbook in the background and saves it, which
 * marks the audit complete.
 */
class AuditTask extends SwingWorker<Void, Void>
{
    final DanishAudit audit;

    AuditTask(DanishAudit audit)
    {
        this.audit = audit;
    }

    @Override
    protected Void doInBackground()
    {
        audit.writeSummaryRows();
        audit.writeOverview();
        audit.writeOverviewFiltered();
        audit.writeDanishRatios();
        audit.writeMonthlyTotals();
        audit.writeWeeklyTotals();
        audit.writeCategoryRates();
        audit.writeRowDetails();
        audit.runAnomalySearch();
        audit.saveWorkbook();
        return null;
    }
}
