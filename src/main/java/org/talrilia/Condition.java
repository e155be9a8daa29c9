package org.talrilia;

/** The conditions that the risk engine gives a risk or a likelihood ratio for. */
enum Condition {
    unaffected, tr21, tr18, tr13, pe, fgr, pt;

    /** The condition of the name (any case), or null. */
    static Condition fromName(String name) {
        if (name == null) return null;
        for (Condition c : values()) {
            if (c.name().equalsIgnoreCase(name.trim())) return c;
        }
        return null;
    }

    /** The condition that a label names: its name, or a label beginning with it; else null. */
    static Condition find(String label) {
        Condition c = fromName(label);
        if (c != null || label == null) return c;
        String l = label.trim().toLowerCase();
        for (Condition d : values()) {
            if (l.startsWith(d.name())) return d;
        }
        return null;
    }
}
