package com.miroria.api.mdata.util;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.setup.AProperties;

import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;

import javax.swing.Timer;

/**
 * The base of the importers of the report files that a machine writes into a folder: the folder is polled, each
 * report is read and then deleted.
 */
public abstract class FolderMeasurement extends AbstractMeasurement {

    private Timer timer;
    private File folder;

    /** Makes a new parser and loads its configuration file; false when the file can't be loaded. */
    protected abstract boolean loadParser() throws Exception;

    /** Reads one report with the parser. */
    protected abstract void read(File file) throws Exception;

    /** Starts polling the configured folder every two seconds through the given listener. */
    protected boolean initialise(MeasurementUser user, ActionListener poller) throws Exception {
        super.initialise(user);
        clear();
        stop();
        if (!loadParser())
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

    @Override
    public String processFile(File file) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(stream);
        try {
            if (loadParser())
                read(file);
            dump(out);
        } catch (Exception ex) {
            ex.printStackTrace(out);
        }
        out.close();
        return stream.toString();
    }
}
