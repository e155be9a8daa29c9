/*
 * Routes every document change (insert, remove or attribute change) to the held Calibrator's
 * updateOkState, so that check reruns after each edit of the watched text; the event itself is
 * never read.
 */
package com.miroria.app.dicomview.measurement;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class CalibratorDocumentListener implements DocumentListener
{
    final Calibrator calibrator;

    CalibratorDocumentListener(Calibrator calibrator)
    {
        this.calibrator = calibrator;
    }

    @Override
    public void insertUpdate(DocumentEvent de)
    {
        calibrator.updateOkState();
    }

    @Override
    public void removeUpdate(DocumentEvent de)
    {
        calibrator.updateOkState();
    }

    @Override
    public void changedUpdate(DocumentEvent de)
    {
        calibrator.updateOkState();
    }
}
