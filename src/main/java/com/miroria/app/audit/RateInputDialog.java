package com.miroria.app.audit;

import com.miroria.api.controls.WizardDialog;
import com.miroria.api.utils.AGlobal;

/** Wizard that finds a new MoM rate for one category: baseline date, median MoM, summary. */
class RateInputDialog extends WizardDialog
{
    final MoMAdjuster adjuster;

    RateInputDialog(MoMAdjuster adjuster, String title, DataArray data, String category)
    {
        super(AGlobal.getFrame(), true, title);
        this.adjuster = adjuster;
        setFirstPanel(new BaselineDatePanel(adjuster, data, category));
        pack();
        setLocationRelativeTo(adjuster);
    }

    /** The rate chosen on the summary step, or null when the wizard was cancelled. */
    Object getResult()
    {
        if (isCancelled() || !(getCurrentPanel() instanceof SummaryWizardPanel))
            return null;
        return Double.valueOf(((SummaryWizardPanel) getCurrentPanel()).rate);
    }
}
