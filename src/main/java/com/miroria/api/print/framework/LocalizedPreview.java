/*
 * Keeps one shared preview that is rebuilt only when Lang's current locale is not the locale it
 * was built for. Every getInstance call then stores the locale, sets the title prefix from a
 * resource string and loads the given document. Its page panels are PreviewPagePanel instances
 * bound to this preview. The resource key for the title is decoded once, in the static
 * initializer.
 */
package com.miroria.api.print.framework;

import com.miroria.api.data.RecordTree;
import com.miroria.api.print.framework.preview.PFAbstractPreview;
import com.miroria.api.utils.Lang;

import java.util.Locale;

final class LocalizedPreview
  extends PFAbstractPreview
{
  Locale locale;
  private static final String titleKey;
  private static LocalizedPreview instance;
  
  private LocalizedPreview(RecordTree resource)
  {
    super(resource);
  }
  
  public static LocalizedPreview getInstance(PFDocument d, RecordTree resource)
  {
    // a new preview is created whenever the current locale has changed
    if ((instance == null) || (instance.locale != Lang.getCurrentLocale()))
    {
      instance = new LocalizedPreview(resource);
    }
    instance.locale = Lang.getCurrentLocale();
    instance.titlePrefix = getResource2().getString(titleKey);
    instance.loadDocument(d, resource);
    return instance;
  }
  
  protected void createPagePanel()
  {
    pagePanel = new PreviewPagePanel(this);
  }
  
  /**
   * Each character is XORed with one of five keys, chosen by its position modulo 5, and the result
   * is interned as titleKey.
   */
  static
  {
    // the resource key is stored XOR-encoded
    char[] t = "".toCharArray();
    int i = 0;
    while (i < t.length)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 64;
        break;
      case 1: 
        key = 101;
        break;
      case 2: 
        key = 103;
        break;
      case 3: 
        key = 109;
        break;
      default: 
        key = 30;
      }
      t[i] = ((char)(t[i] ^ key));
      i++;
    }
    titleKey = new String(t).intern();
  }
}
