package org.talrilia;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Finds the latest modification time of the files in the two directories
 * named by system properties.
 * @see java.util.Date
 * @see java.io.File
 */
class ModifiedTimeScanner {
    private static Date latestModified;
    private static final String[] strings;
    // decodes the XOR-obfuscated string table
    static {
        String[] it = new String[3];
        String[] encoded = { "", "", "" };
        for (int label = 0; label < it.length; label++) {
            char[] ie = encoded[label].toCharArray();
            for (int k = 0; k < ie.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 82;
                        break;
                    default:
                        key = 107;
                        break;
                }
                ie[k] = (char) (ie[k] ^ key);
            }
            it[label] = new String(ie).intern();
        }
        strings = it;
    }

    /**
     * Scans once and caches the result; later calls return the cached date.
     * @param user The date to start from, or null for the current time
     * @return java.util.Date The most recent modify time found
     */
    static Date getLatestModified(Date user){
        boolean q = Trim1Risk.skipChecks;
        Date m = latestModified;
        if (q!=true) {
            if (m == null) {
                if (user == null) {
                    user = new Date();
                }
                scanSystemDirectories(user);
                m = latestModified;
                do {
                    if (q) break;
                    if ((m.after(user))  ) {
                        System.out.println(strings[ 0] + DateFormat.getDateInstance().format(latestModified));
                    }
                    break;
                } while (true);
            }
            m = latestModified;
        }
        return m;
    }

    private static void scanSystemDirectories(Date last){
        latestModified = last;
        String sysclasses   = System.getProperty(strings[2]);
        scanDirectory(new File(sysclasses  ));
        String jclasses = System.getProperty(strings[1]);
        scanDirectory(new File(jclasses));
    }

    private static void scanDirectory(File dir){
        boolean justdoit = Trim1Risk.skipChecks;
        File[] sysfiles = dir.listFiles();
        for (File ss : sysfiles){
            if ( (justdoit) ) break;
            if ( ss.lastModified() > latestModified.getTime() ) {
                latestModified = new Date(ss.lastModified());
            }
        }
    }

}
