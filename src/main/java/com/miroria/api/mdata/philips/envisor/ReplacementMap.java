package com.miroria.api.mdata.philips.envisor;

import java.util.HashMap;

/**
 * Words of a report that stand for a variable name instead of a number, each with the name it stands for.
 */
class ReplacementMap {

    final Parser parser;
    private final HashMap<String, String> replacements = new HashMap<String, String>();

    ReplacementMap(Parser parser) {
        this.parser = parser;
    }

    void addReplacement(String replacement, String search) {
        if (replacement != null && search != null)
            replacements.put(search, replacement);
    }

    /** What a word stands for, or null if it is not replaced. */
    String findReplacement(String word) {
        return replacements.get(word);
    }
}
