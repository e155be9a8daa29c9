package com.miroria.api.biochemistry;

/**
 * The conditions of a pregnancy that the analytes are modelled for.
 */
enum Condition {
    unaffected, tr21, tr18, tr13;

    /** The condition of a name, ignoring case; unaffected for an unknown name. */
    static Condition parse(String name) {
        for (Condition c : values()) {
            if (c.name().equalsIgnoreCase(name == null ? "" : name.trim()))
                return c;
        }
        return unaffected;
    }

    /** The condition that a parameter key ends with, as the editor names its fields. */
    static Condition fromKey(String key) {
        for (Condition c : values()) {
            if (key != null && key.endsWith(c.name()))
                return c;
        }
        return parse(key);
    }
}
