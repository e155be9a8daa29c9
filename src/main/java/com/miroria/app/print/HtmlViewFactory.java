/*
 * Renders an HTML string into a view tree for a component. The shared editor kit creates a
 * ColoredHtmlDocument, which is tied to the component and may be given a base URL. The text is
 * parsed into the document, and the kit's view factory builds views that HtmlContainerView wraps.
 */
package com.miroria.app.print;

import java.io.StringReader;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.text.Document;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Builds an HTML {@link View} for a component, using a shared custom editor kit.
 */
class HtmlViewFactory
{
  private static final String clientPropertyKey;
  /**
   * Created on first use by getEditorKit and reused for every later view.
   */
  private static HTMLEditorKit cachedEditorKit;

  public static View createHTMLView( JComponent component, String html )
  {
    HTMLEditorKit kit = getEditorKit();
    Document document = kit.createDefaultDocument();
    // A URL stored under this client property becomes the document base for resolving relative
    // references.
    Object baseProperty = component.getClientProperty( clientPropertyKey );
    boolean skip = Printer.skipChecks;
    // The cast holds because HtmlStyledEditorKit.createDefaultDocument returns a
    // ColoredHtmlDocument.
    ColoredHtmlDocument htmlDocument = ( ColoredHtmlDocument )document;
    Object imagePath = component;
    applyBase:
    {
      if( !skip )
      {
        // The owner is set first so that RgbColor text follows this component's foreground.
        htmlDocument.setOwner( component );
        if( !( baseProperty instanceof URL ) )
        {
          break applyBase;
        }

        htmlDocument = ( ColoredHtmlDocument )document;
        imagePath = baseProperty;
      }

      htmlDocument.setBase( ( URL )imagePath );
    }

    StringReader reader = new StringReader( html );

    try
    {
      // Parsing exceptions are caught, so the view shows whatever content the document holds
      // afterwards.
      kit.read( reader, document, 0 );
    }
    catch( Throwable e )
    {
      ;
    }

    ViewFactory viewFactory = kit.getViewFactory();
    View view = viewFactory.create( document.getDefaultRootElement() );
    return new HtmlContainerView( component, viewFactory, view );
  }

  static HTMLEditorKit getEditorKit()
  {
    boolean skip = Printer.skipChecks;
    HTMLEditorKit kit = cachedEditorKit;
    if( !skip )
    {
      if( kit == null )
      {
        cachedEditorKit = new HtmlStyledEditorKit();
      }

      kit = cachedEditorKit;
    }

    return kit;
  }

  static
  {
    // XOR-decodes the obfuscated literal with a five-value key
    char[] chars = "".toCharArray();
    int index = 0;
    while (index < chars.length)
    {
      int key;
      switch( index % 5 )
      {
      case 0:
        key = 57;
        break;
      case 1:
        key = 109;
        break;
      case 2:
        key = 78;
        break;
      case 3:
        key = 120;
        break;
      default:
        key = 65;
      }

      chars[ index ] = ( char )( chars[ index ] ^ key );
      index++;
    }

    clientPropertyKey = new String( chars ).intern();
  }
}
