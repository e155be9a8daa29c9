package com.miroria.app.mainframe;

import com.miroria.api.controls.Messages;
import com.miroria.api.data.RecordTree;
import com.miroria.api.mdata.MeasurementUser;

/**
 * Measurement Callback. Called from the measurement device when
 * scanning values have appeared. Returns false if the main window has
 * no current record tree or if that tree is read only. Otherwise the
 * sound file is started; if that is not possible, audio feedback is
 * produced twice.
 */
class MeasurementDataListener implements MeasurementUser {
    MeasurementDataListener(MiroriaFrame frame) {
        this.frame = frame;
    }

    public boolean dataReceived() {
        RecordTree recordTree = frame.getCurrentRecordTree();
        if(recordTree == null)
            return false;
        else if(recordTree.isReadOnly())
            return false;
        else if(frame.wavFile != null && frame.wavFile.start())
            return true;
        Messages.sound(1);
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }
        Messages.sound(1);
        return true;
    }

    private final MiroriaFrame frame;
}
