/*
 * Orders strings naturally, except that one label read from the resource bundle sorts before every
 * other string.
 */
package com.miroria.app.audit;

import java.util.Comparator;

//-----------------------------------------------------------------------------
// ResourceFirstComparator
//-----------------------------------------------------------------------------

class ResourceFirstComparator implements Comparator<String> {

  /**
   * The label is looked up once per comparator instance; the static key is already set by then
   * because static fields are initialized before any instance.
   */
  String firstLabel = AuditFrame.getResource().getString(firstLabelKey);
  private static final String firstLabelKey = decode("");

  /**
   * Unmask a stored string (each character XOR-ed with a five-value key)
   */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0: key = 51; break;
        case 1: key = 5; break;
        case 2: key = 113; break;
        case 3: key = 125; break;
        default: key = 52; break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    return new String(chars).intern();
  }

  @Override
  public int compare(String o1, String o2) {
    boolean b1 = true;
    if (!o1.equals(this.firstLabel)) {
      b1 = false;
    }
    // For example, (label, "x") gives -1, ("x", label) gives 1, two labels give 0 and ("b", "a")
    // gives a positive value; a null o1 throws NullPointerException.
    if (b1) return o2.equals(this.firstLabel) ? 0 : -1; else
    if (o2.equals(this.firstLabel)) return 1; else
    return o1.compareTo(o2);
  }
}
