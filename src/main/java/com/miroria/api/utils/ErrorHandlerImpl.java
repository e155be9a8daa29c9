package com.miroria.api.utils;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parse errors of a DocumentReader: warnings are kept as its last error, errors stop the parse.
 */
class ErrorHandlerImpl implements ErrorHandler {

  private final DocumentReader reader;

  ErrorHandlerImpl(DocumentReader reader) {
    this.reader = reader;
  }

  private String describe(SAXParseException e) {
    return e.getLineNumber() + ":" + e.getColumnNumber() + ": " + e.getMessage();
  }

  public void warning(SAXParseException e) {
    reader.lastError = describe(e);
  }

  public void error(SAXParseException e) throws SAXException {
    reader.lastError = describe(e);
    throw e;
  }

  public void fatalError(SAXParseException e) throws SAXException {
    reader.lastError = describe(e);
    throw e;
  }
}
