/*
 * Attribute set owned by an HtmlContainerView; getAttribute returns whatever SimpleAttributeSet
 * finds for the name, or null when it finds nothing.
 */
package com.miroria.app.print;

import javax.swing.text.SimpleAttributeSet;

class NullSafeAttributeSet extends SimpleAttributeSet
{
  final HtmlContainerView container;

  NullSafeAttributeSet( HtmlContainerView container )
  {
    this.container = container;
  }

  @Override
  public Object getAttribute( Object name )
  {
    Object attribute = super.getAttribute( name );
    Object value = attribute;
    if( !Printer.skipChecks )
    {
      if( value == null )
      {
        return null;
      }

      value = attribute;
    }

    return value;
  }
}
