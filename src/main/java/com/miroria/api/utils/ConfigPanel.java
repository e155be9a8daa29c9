/*
 * Supplies an HTMLEditorKit.Parser by handing each parse to Swing's ParserDelegator, which reports
 * each tag and run of text to the given callback.
 */
package com.miroria.api.utils;

import java.io.IOException;
import java.io.Reader;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * The HTML parser of an HTMLDocumentLoader: the Swing HTML parser.
 */
class ConfigPanel extends HTMLEditorKit.Parser {

  private final HTMLDocumentLoader loader;
  /**
   * One delegator is made with each instance and serves each of its parses.
   */
  private final ParserDelegator delegator = new ParserDelegator();

  ConfigPanel(HTMLDocumentLoader loader) {
    this.loader = loader;
  }

  public void parse(Reader reader, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) throws IOException {
    delegator.parse(reader, callback, ignoreCharSet);
  }
}
