package com.miroria.api.mdata.bk;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.mdata.util.USMachine;
import com.miroria.api.setup.AProperties;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.swing.Timer;

/**
 * Imports the report files that the machine writes into a folder: the folder is polled, each report is read and
 * then deleted.
 */
public class BKMeasurement extends AbstractMeasurement {

    /** The file in the configuration folder that maps the machine's labels to program variables. */
    private static final String CONFIG_FILE = "bk.xml";

    private Parser parser;
    private Timer timer;
    private File folder;

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        super.initialise(user);
        clear();
        stop();
        parser = new Parser(this);
        if (!parser.loadConfigFile(CONFIG_FILE))
            return false;
        folder = new File(AProperties.getMachineProperty(USMachine.FOLDER_KEY, ""));
        if (!folder.isDirectory())
            return false;
        timer = new Timer(2000, new BKActionListener(this));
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
    void handleAction() {
        File[] files = folder.listFiles(new BKFileFilter(this));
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

    private void read(File file) throws Exception {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            parser.read(in);
        } finally {
            in.close();
        }
    }

    @Override
    public String processFile(File file) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(stream);
        try {
            parser = new Parser(this);
            if (parser.loadConfigFile(CONFIG_FILE))
                read(file);
            dump(out);
        } catch (Exception ex) {
            ex.printStackTrace(out);
        }
        out.close();
        return stream.toString();
    }
}
