/*
 * Watches a configured directory for data files and parses them into this measurement. initialise
 * loads the parser configuration, checks the directory and starts a Swing timer. On each tick, the
 * timer's PollTimerListener calls readPendingFile, which parses, optionally archives and then
 * deletes one file. processFile and main offer a one-shot path that parses a single file and
 * returns its dump as text.
 */
package com.miroria.api.mdata.esaote.mylab;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class MylabMeasurement
        extends AbstractMeasurement {

    /**
     * Replaced on each initialise and processFile call, so getParser returns the most recent one.
     */
    private Parser parser;
    private Timer timer;
    private File dataDir;
    private boolean archiveEnabled;

    @Override
    public boolean initialise(MeasurementUser mu)
            throws Exception {

        boolean rc = true;

        // clear and stop run first, so a repeated initialise drops old results and the previous
        // timer before a new timer is created.
        super.initialise(mu);
        clear();
        stop();

        parser = new Parser(this);
        rc = parser.loadConfigFile(lookupStrings[0]);
        if (!rc) {
            return false;
        }

        // A missing or empty directory property fails initialisation without showing the dialog
        // used for a bad path.
        String tmp = AProperties.getMachineProperty(lookupStrings[7], lookupStrings[9]);
        if (tmp == null || tmp.length() == 0) {
            return false;
        }

        dataDir = new File(tmp);
        rc = dataDir.exists();

        if (!rc || !dataDir.isDirectory()) {
            JOptionPane.showMessageDialog(AGlobal.getFrame(), lookupStrings[6] + tmp + lookupStrings[11],
                    lookupStrings[8], JOptionPane.ERROR_MESSAGE);
            rc = false;
        } else {
            tmp = AProperties.getMachineProperty(lookupStrings[10], lookupStrings[5]);
            // archiveEnabled is true only when the property equals the expected string exactly,
            // including case.
            archiveEnabled = tmp.equals(lookupStrings[4]);
    
            // The timer starts last, after parser and dataDir are set, because each tick reads
            // both. Swing timers fire on the event dispatch thread, so parsing happens there.
            timer = new Timer(2000, new PollTimerListener(this));
            timer.setRepeats(true);
            timer.start();
        }

        return rc;
    }

    @Override
    public void stop() {
        if (timer != null) {
            timer.stop();
        }
        timer = null;
    }

    public Parser getParser() {
        return parser;
    }

    final void readPendingFile() {
        BufferedInputStream bis;
        long l1, l2;
        File[] files;

        // listFiles returns null when the directory cannot be read, and its order is not defined,
        // so files[0] is whichever match it lists first. Only one file is handled per tick.
        files = dataDir.listFiles(new FileExtensionFilter(this));
        if (files == null) { return; }
        if (files.length <= 0) return;

        try {
            l1 = files[0].length();
            if (l1 == 0) { return; }
            // skip the file while it is still being written
            Thread.sleep(20);
            // Example: 4096 bytes before the 20 ms pause and 6144 after means the writer is still
            // going, so the file is left for a later tick. The pause blocks the event dispatch
            // thread.
            l2 = files[0].length();
            if (l2 != l1) { return; }
            // Results are cleared only once the file looks complete, so an incomplete file never
            // wipes the previous data.
            clear();

            bis = new BufferedInputStream(new FileInputStream(files[0]));
            parser.read(bis);
            bis.close();
            if (archiveEnabled) {
                archiveFile(files[0]);
            }
            // If opening or parsing throws, deletion is skipped and the next tick reads the same
            // file again. An archive failure is caught inside archiveFile, so the file is still
            // deleted.
            files[0].delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void archiveFile(File f) {
        BufferedInputStream bis;
        BufferedOutputStream bos;
        int c;

        try {
            // createTempFile picks a unique name in the archive folder under the user directory,
            // so repeated archives never overwrite each other. If that folder is missing, the call
            // throws and the error is only printed.
            final File temp = File.createTempFile(
                lookupStrings[2],
                lookupStrings[1],
                new File(AGlobal.getUserDir(), lookupStrings[3])
            );

            bos = new BufferedOutputStream(new FileOutputStream(temp));
            bis = new BufferedInputStream(new FileInputStream(f));
            // Copies one byte at a time; the buffered streams keep this from costing one system
            // call per byte.
            while ((c = bis.read()) >= 0) { bos.write(c); }
            bis.close();
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String processFile(File f) {

        // A fresh parser loads the configuration, parses the file and dumps into an in-memory
        // stream. Stack traces from failures go into the same text. If the configuration fails to
        // load, the result is an empty string.
        AProperties.load();
        PrintStream out;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        out = new PrintStream(baos);

        try {
            parser = new Parser(this);
            if (parser.loadConfigFile(lookupStrings[0])) {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
                parser.read(bis);
                bis.close();
                dump(out);
            }
        } catch (Exception ex) {
            ex.printStackTrace(out);
        }
        out.close();
        return baos.toString();
    }

    public static void main(String args[])
            throws Exception {

        AProperties.load();

        MylabMeasurement m = new MylabMeasurement();

        if (args.length > 0) {
            System.out.println(m.processFile(new File(args[0])));
            return;
        }

        // Without an argument the program runs as a poller, and the main thread sleeps forever so
        // the process stays up while the timer fires.
        m.initialise(new MeasurementDataListener(m));

        while (true) {
            Thread.sleep(10000);
        }
    }

    private static final String[] lookupStrings;

    // strings are stored XOR-masked and decoded once at class load
    static {
        String[] strings = new String[12];
        String s, t;
        char chars[];
        char ch;
        int len, cipherIndex;
        byte masks[] = new byte[]{16, 47, 101, 49, 98};

        s = "";
        for (cipherIndex = 0; cipherIndex < strings.length; cipherIndex++) {
            chars = s.toCharArray();
            len = chars.length;
            for (int i = 0; i < len; i++) {
                ch = chars[i];
                ch ^= masks[i % masks.length];
                chars[i] = ch;
            }
            t = new String(chars);
            strings[cipherIndex] = t.intern();

            switch (cipherIndex) {
                case 0:
                    s = "";
                    break;
                case 1:
                    s = "";
                    break;
                case 2:
                    s = "";
                    break;
                case 3:
                    s = "";
                    break;
                case 4:
                    s = "";
                    break;
                case 5:
                    s = "";
                    break;
                case 6:
                    s = "";
                    break;
                case 7:
                    s = "";
                    break;
                case 8:
                    s = "";
                    break;
                case 9:
                    s = "";
                    break;
                case 10:
                    s = "";
                    break;
                case 11:
                    s = "";
                    break;
            }
        }
        lookupStrings = strings;
    }
}
