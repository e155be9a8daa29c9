package com.miroria.api.print.framework;

import java.io.IOException;
import java.io.Reader;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Parses the HTML of a PFHtmlParser with the strict document parser, handing the events to a callback.
 */
class HtmlSaxParser extends ParserDelegator {

    private final PFHtmlParser owner;

    HtmlSaxParser(PFHtmlParser owner) {
        this.owner = owner;
    }

    @Override
    public void parse(Reader reader, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) throws IOException {
        new StrictDocumentParser(owner, dtd()).parse(reader, callback, ignoreCharSet);
    }

    private static DTD dtd() throws IOException {
        // the delegator loads the default HTML 3.2 DTD on construction
        new ParserDelegator();
        return DTD.getDTD("html32");
    }
}
