/*
 * Shows the final rate as the last step of the rate wizard. The step cannot advance and can always
 * finish.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.WizardPanel;

import java.awt.FlowLayout;

import javax.swing.JLabel;

/** Last step of the rate wizard: shows the rate that Finish stores. */
class SummaryWizardPanel extends WizardPanel
{
    /**
     * RateInputDialog.getResult reads this rate when the wizard ends on this step.
     */
    final double rate;

    SummaryWizardPanel(MoMAdjuster adjuster, double rate)
    {
        super(new FlowLayout(FlowLayout.LEADING));
        this.rate = rate;
        add(new JLabel(adjuster.rateFormat.format(rate)));
    }

    /**
     * With no next panel and finish always allowed, Finish is the only way forward from this step.
     */
    public boolean hasNextPanel()
    {
        return false;
    }

    public boolean canFinish()
    {
        return true;
    }

    public WizardPanel getNextPanel()
    {
        return null;
    }
}
