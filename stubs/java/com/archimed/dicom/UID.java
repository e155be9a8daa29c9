// Stand-in for the commercial DICOM toolkit com.archimed.dicom: UID, the table of UIDs (SOP classes, transfer syntaxes) by constant and by UID string.
package com.archimed.dicom;

import java.util.HashMap;
import java.util.Map;

/**
 * The UID table. SOPClass and TransferSyntax hold the constants of the UIDs it starts with;
 * SOPClass.addEntry adds more. A UID met in an association or a command that the table lacks
 * is added with a new constant (20000 and up), so that every UID met has one.
 */
public class UID {

    private static final Map<Integer, UIDEntry> BY_CONSTANT = new HashMap<>();
    private static final Map<String, UIDEntry> BY_VALUE = new HashMap<>();
    private static int nextConstant = 20000;

    static {
        TransferSyntax.addAll();
        SOPClass.addAll();
        add(new UIDEntry(12289, "1.2.840.10008.3.1.1.1", "DICOM Application Context Name", "DICOM",
                UIDEntry.APPLICATION_CONTEXT));
    }

    protected UID() {
    }

    public static UIDEntry getUIDEntry(int constant) throws UnknownUIDException {
        synchronized (UID.class) {
            UIDEntry entry = BY_CONSTANT.get(constant);
            if (entry == null) {
                throw new UnknownUIDException("no UID has the constant " + constant);
            }
            return entry;
        }
    }

    public static UIDEntry getUIDEntry(String uid) throws UnknownUIDException {
        synchronized (UID.class) {
            UIDEntry entry = uid == null ? null : BY_VALUE.get(clean(uid));
            if (entry == null) {
                throw new UnknownUIDException("unknown UID " + uid);
            }
            return entry;
        }
    }

    /** Adds (or replaces) an entry; a later entry for the same constant or UID wins. */
    static synchronized void add(UIDEntry entry) {
        UIDEntry old = BY_CONSTANT.put(entry.getConstant(), entry);
        if (old != null && BY_VALUE.get(old.getValue()) == old) {
            BY_VALUE.remove(old.getValue());
        }
        BY_VALUE.put(entry.getValue(), entry);
    }

    /**
     * The entry of a UID met in data or in an association; one that the table lacks is added
     * with a new constant (of the kind given, a UIDEntry type).
     */
    public static synchronized UIDEntry lookupOrAdd(String uid, int type) {
        String value = clean(uid);
        UIDEntry entry = BY_VALUE.get(value);
        if (entry == null) {
            entry = new UIDEntry(nextConstant++, value, value, value, type);
            add(entry);
        }
        return entry;
    }

    /** The UID without the padding (NUL or space) of its coding. */
    static String clean(String uid) {
        int end = uid.length();
        while (end > 0 && (uid.charAt(end - 1) == 0 || uid.charAt(end - 1) == ' ')) {
            end--;
        }
        return uid.substring(0, end).trim();
    }
}
