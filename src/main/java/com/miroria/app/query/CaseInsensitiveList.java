package com.miroria.app.query;

import java.util.ArrayList;

class CaseInsensitiveList extends ArrayList<String> {

  @Override
  public boolean contains(Object o) {
    for (String s : this) {
      if (s.equalsIgnoreCase(o.toString())) {
        return true;
      }
    }
    return false;
  }

  /** @todo Can contain 2 of the same string ignoring case . */

  CaseInsensitiveList(FrameHost host) {
    super();
    this.host = host;
  }

  final FrameHost host;
}
