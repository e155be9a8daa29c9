/*
 * Makes schema validation strict: an error or fatal error rethrows its exception and ends the
 * parse, while a warning prints line:column: message on standard error and parsing goes on.
 */
package com.miroria.api.utils;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Schema validation errors stop the parse; warnings are only reported.
 */
class SchemaErrorHandler implements ErrorHandler {

  public void warning(SAXParseException e) {
    System.err.println(e.getLineNumber() + ":" + e.getColumnNumber() + ": " + e.getMessage());
  }

  public void error(SAXParseException e) throws SAXException {
    throw e;
  }

  public void fatalError(SAXParseException e) throws SAXException {
    throw e;
  }
}
