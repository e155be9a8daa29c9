/*
 * A general page panel created as an inner instance of the given LocalizedPreview, which it keeps
 * as owner.
 */
package com.miroria.api.print.framework;

import com.miroria.api.print.framework.preview.PFAbstractPreview;

class PreviewPagePanel
  extends PFAbstractPreview.GeneralPagePanel
{
  final LocalizedPreview owner;
  
  PreviewPagePanel(LocalizedPreview o)
  {
    o.super();
    owner = o;
  }
}
