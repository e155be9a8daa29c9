package com.miroria.app.audit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Opens the rate wizard for its row of the MoM adjuster. */
class SecondAltAdjustListener implements ActionListener
{
    final DataArray data;
    final MoMAdjuster adjuster;

    SecondAltAdjustListener(MoMAdjuster adjuster, DataArray data)
    {
        this.adjuster = adjuster;
        this.data = data;
    }

    public void actionPerformed(ActionEvent e)
    {
        adjuster.editRate(data, "");
    }
}
