package com.miroria.api.mdata.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Removes the oldest log files of a folder, keeping the given number of the newest.
 */
class CleanLog {

    private final File folder;
    private final int keep;

    CleanLog(File folder, int keep) {
        this.folder = folder;
        this.keep = keep;
    }

    void clean() {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        ArrayList<LogFileEntry> entries = new ArrayList<LogFileEntry>();
        for (File f : files) {
            if (f.isFile())
                entries.add(new LogFileEntry(this, f));
        }
        Collections.sort(entries);
        for (int i = keep; i < entries.size(); i++)
            entries.get(i).file.delete();
    }
}
