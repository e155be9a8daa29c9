package com.miroria.api.mdata.util;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.setup.AProperties;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.Timer;

/**
 * The base of the importers of the report files that a machine writes into a folder: the folder is polled, each
 * report is read and then deleted.
 */
public abstract class FolderMeasurement extends ReportMeasurement {

    private Timer timer;
    private File folder;

    /** Starts polling the configured folder every two seconds through the given listener. */
    protected boolean initialise(MeasurementUser user, ActionListener poller) throws Exception {
        if (!prepare(user))
            return false;
        folder = new File(AProperties.getMachineProperty(USMachine.FOLDER_KEY, ""));
        if (!folder.isDirectory())
            return false;
        timer = new Timer(2000, poller);
        timer.setRepeats(true);
        timer.start();
        return true;
    }

    @Override
    public void stop() {
        if (timer != null)
            timer.stop();
        timer = null;
    }

    /** Reads and removes the reports that have arrived in the folder. */
    protected void poll(FilenameFilter filter) {
        File[] files = folder.listFiles(filter);
        if (files == null)
            return;
        for (File file : files) {
            try {
                clear();
                read(file);
                file.delete();
            } catch (Exception e) {
                log(e.toString());
            }
        }
    }
}
