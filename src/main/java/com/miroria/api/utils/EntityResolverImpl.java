package com.miroria.api.utils;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the DTD of documents read by a DocumentReader from the resource it names, so that
 * validation needs no network; other entities resolve as usual.
 */
class EntityResolverImpl implements EntityResolver {

  private final DocumentReader reader;

  EntityResolverImpl(DocumentReader reader) {
    this.reader = reader;
  }

  public InputSource resolveEntity(String publicId, String systemId) {
    if (reader.dtdResource == null || systemId == null || !systemId.toLowerCase().endsWith(".dtd")) return null;
    InputStream in = DocumentReader.class.getResourceAsStream(reader.dtdResource);
    if (in == null) return null;
    InputSource source = new InputSource(in);
    source.setSystemId(systemId);
    return source;
  }
}
