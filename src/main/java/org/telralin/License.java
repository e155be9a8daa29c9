package org.telralin;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The licences of the users of the risk analyser, by licence code. Licence files and records can't be verified
 * here, so none is accepted: loading always fails with an error message, and the licence check stays in force.
 */
class License extends HashMap<Integer, LicenseEntry> {

    private static final long serialVersionUID = 1L;

    private String errorMessage;

    boolean loadFile(File file) {
        errorMessage = "licence file not accepted: " + file;
        return false;
    }

    boolean loadXml(String xml) {
        errorMessage = "licence not accepted";
        return false;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    /** Removes the entries of a user; false if there was none. */
    boolean removeEntry(String name) {
        boolean removed = false;
        for (Iterator<LicenseEntry> it = values().iterator(); it.hasNext(); ) {
            LicenseEntry e = it.next();
            if (e.name != null && e.name.equals(name)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
