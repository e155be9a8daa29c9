/*
 * Forwards every action event it receives to the held Calibrator's applyCalibration method and
 * never reads the event itself.
 */
package com.miroria.app.dicomview.measurement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalibratorConfirmListener implements ActionListener
{
    final Calibrator calibrator;

    CalibratorConfirmListener(Calibrator calibrator)
    {
        this.calibrator = calibrator;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        calibrator.applyCalibration();
    }
}
