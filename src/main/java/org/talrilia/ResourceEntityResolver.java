package org.talrilia;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

// Resolves every entity to a bundled resource instead of fetching it.
class ResourceEntityResolver implements EntityResolver {

  private static final String path;

  static {
    // The resource path is stored XOR-encoded with a five-value key.
    final char[] ch = "".toCharArray();
    int i = 0;
    while (i < ch.length) {
      ch[i] = (char) (ch[i] ^ (i % 5 == 0 ? 42 : i % 5 == 1 ? 48 : i % 5 == 2 ? 99 : i % 5 == 3 ? 116 : 51));
      i++;
    }

    path = new String(ch).intern();
  }

  final EntryStore store;

  ResourceEntityResolver(EntryStore entryStore) {
    store = entryStore;
  }

  @Override
  public InputSource resolveEntity(String publicID, String systemID) throws IOException {
    URL resource = getClass().getResource(path);
    return new InputSource(resource.openStream());
  }
}
