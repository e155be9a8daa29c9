package com.miroria.api.mdata.philips.hdi5000;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The keywords that open the lines of a report, each with the kind of line it opens (Parser.KIND_*). A keyword is
 * configured under the name of its kind: text, measure, note, end, sample, fetus, reserved, header or value.
 */
class KeywordTable {

    private static final String[] KIND_NAMES = {"text", "measure", "note", "end", "sample", "fetus", "reserved", "header", "value"};
    /** The kinds of line in the order of their names; the parser tells them apart by identity. */
    private static final Integer[] KINDS = {Parser.KIND_TEXT, Parser.KIND_MEASURE, Parser.KIND_NOTE, Parser.KIND_END,
        Parser.KIND_SAMPLE, Parser.KIND_FETUS, Parser.KIND_RESERVED, Parser.KIND_HEADER, Parser.KIND_VALUE};

    final Parser parser;
    private final HashMap<String, Integer> keywords = new HashMap<String, Integer>();

    KeywordTable(Parser parser) {
        this.parser = parser;
    }

    void addKeyword(String kindName, String keyword) {
        if (kindName == null || keyword == null)
            return;
        for (int i = 0; i < KIND_NAMES.length; i++) {
            if (KIND_NAMES[i].equalsIgnoreCase(kindName.trim()))
                keywords.put(keyword.trim(), KINDS[i]);
        }
    }

    /** The kind of line a word opens, or null. */
    Integer get(String word) {
        return keywords.get(word);
    }

    /**
     * The kind of the parser's current line: that of its first word if it is a keyword, else a value line when it
     * holds a tab; null for other lines.
     */
    Integer getLineKind() {
        String line = parser.currentLine;
        if (line == null || line.length() == 0)
            return null;
        StringTokenizer tokens = new StringTokenizer(line, " \t");
        if (tokens.hasMoreTokens()) {
            Integer kind = keywords.get(tokens.nextToken());
            if (kind != null)
                return kind;
        }
        return line.indexOf('\t') >= 0 ? Parser.KIND_VALUE : null;
    }
}
