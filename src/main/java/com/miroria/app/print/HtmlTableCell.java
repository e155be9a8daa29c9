package com.miroria.app.print;

import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFTableCell;

/** Cella di tabella per la stampa, con margini standard e testo che può contenere markup. */
class HtmlTableCell extends PFTableCell {
    double fixedWidth = Double.NaN;
    boolean selected = false;

    /** Costruisce una cella con il testo indicato. */
    HtmlTableCell(String t) { super(t); setHorizontalMargin(0.1f); setVerticalMargin(0.02f); }

    /** Costruisce una cella con il testo e il font indicati. */
    HtmlTableCell(String t, FontItem font) { super(t, font); setHorizontalMargin(0.1f); setVerticalMargin(0.02f); }

    /** Costruisce una cella vuota con margini standard. */
    HtmlTableCell() { setHorizontalMargin(0.1f); setVerticalMargin(0.02f); }

    /**
     * Se il testo è racchiuso tra i tag di apertura e chiusura, li rimuove e sostituisce con newline
     * i tag interni riconosciuti. Restituisce false se il testo non contiene markup o se è stato
     * convertito del tutto, true se resta markup non convertibile.
     */
    boolean stripHtmlBreaks() {
        int e = text.indexOf(tags[2]);
        if (Printer.skipChecks || e >= 0) {
            e = text.length();
            if (Printer.skipChecks) return text.startsWith(tags[2]);
            if (text.startsWith(tags[2])) {
                boolean end_tag = text.substring(e - 7).equals(tags[0]);
                if (end_tag) {
                    String temp = text.substring(6, e - 7);
                    while (true) {
                        int s = temp.indexOf('<');
                        if (s < 0) { text = temp; return false; }
                        if (temp.substring(s + 1).startsWith(tags[1])) {
                            temp = temp.substring(0, s) + "\n" + temp.substring(s + 4);
                        } else break;
                    }
                    return true;
                } else return true;
            } else return true;
        } else return false;
    }

    private static final String[] tags = { "", "", "" };
}
