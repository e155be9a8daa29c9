package com.miroria.api.mdata.philips.hdi5000;

import java.util.HashMap;

/**
 * Maps the words that label the numbers on a report line (such as a unit) to the label stored with the value.
 */
class ValueTranslator {

    final Parser parser;
    private final HashMap<String, String> mappings = new HashMap<String, String>();

    ValueTranslator(Parser parser) {
        this.parser = parser;
    }

    void addMapping(String label, String word) {
        if (label != null && word != null)
            mappings.put(word, label);
    }

    /** The label of a word, or null if the word labels nothing. */
    String translate(String word) {
        return mappings.get(word);
    }
}
