/*
 * A DocumentParser bound to a PFHtmlParser owner that turns on the inherited strict flag, so
 * parsing follows the DTD strictly.
 */
package com.miroria.api.print.framework;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DocumentParser;

class StrictDocumentParser extends DocumentParser {
    final PFHtmlParser owner;

    StrictDocumentParser(PFHtmlParser parser, DTD dtd) {
        super(dtd);
        this.owner = parser;
        this.strict = true;
    }
}
