/*
 * Forwards every action event it receives to the held Calibrator's cancel method and never reads
 * the event.
 */
package com.miroria.app.dicomview.measurement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalibratorResetListener implements ActionListener
{
    final Calibrator calibrator;

    CalibratorResetListener(Calibrator calibrator)
    {
        this.calibrator = calibrator;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        calibrator.cancel();
    }
}
