package com.miroria.app.print;

/** Coppia tag-valore; al valore vengono tolti il primo e l'ultimo carattere (gli apici). */
class QuotedPair {
    QuotedPair(BlockPrinter bp, String tag, String v) { blockPrinter = bp; name = tag; value = v.substring(1, v.length() - 1); }
    /** Il tag. */
    String name;
    /** Il valore. */
    String value;

    final BlockPrinter blockPrinter;
}
