/*
 * Holder for one parsed tag with its declared length and text value, plus the parser that produced
 * it.
 */
package com.miroria.api.mdata.esaote.mylab;

class ParsedElement {
    final Parser parser;
    String tag;
    int length;
    String value;
    
    ParsedElement(Parser parser, String tag, int len, String val) {
        this.parser = parser;
        this.tag = tag;
        this.length = len;
        this.value = val;
    }
}
