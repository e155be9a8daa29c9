/*
 * HTML editor kit whose documents share one style sheet that is built lazily. That sheet holds
 * custom rules loaded from a string and one named style recolored with an RgbColor marker, with
 * the kit's default sheet linked in. Each new document is a ColoredHtmlDocument whose own sheet
 * links to the shared one.
 */
package com.miroria.app.print;

import java.io.StringReader;

import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

class HtmlStyledEditorKit extends HTMLEditorKit
{
  private static final String[] styleRules;
  /**
   * The field is static, so the sheet is built at most once and shared by every instance of this
   * kit.
   */
  private static StyleSheet sharedStyleSheet;

  @Override
  public StyleSheet getStyleSheet()
  {
    boolean skip = Printer.skipChecks;
    StyleSheet styleSheet = sharedStyleSheet;
    if( !skip )
    {
      if( styleSheet == null )
      {
        sharedStyleSheet = new StyleSheet();
        StringReader reader = new StringReader( styleRules[ 1 ] );

        try
        {
          // Any failure while loading the rules is caught, and the build continues with the sheet
          // as it stands.
          sharedStyleSheet.loadRules( reader, null );
        }
        catch( Throwable e )
        {
          ;
        }

        Style style = sharedStyleSheet.getStyle( styleRules[ 0 ] );
        if( !skip )
        {
          if( style != null )
          {
            // The marker color lets ColoredHtmlDocument replace this style's text color with the
            // owner component's foreground.
            StyleConstants.setForeground( style, new RgbColor( 0, 0, 0 ) );
          }

          reader.close();
        }

        // Linking the default HTMLEditorKit sheet keeps the standard tag styles available behind
        // the custom rules.
        sharedStyleSheet.addStyleSheet( super.getStyleSheet() );
      }

      styleSheet = sharedStyleSheet;
    }

    return styleSheet;
  }

  @Override
  public Document createDefaultDocument()
  {
    StyleSheet styles = this.getStyleSheet();
    // A fresh sheet for each document keeps rules that a document adds from leaking into the
    // shared sheet.
    StyleSheet ss = new StyleSheet();
    ss.addStyleSheet( styles );
    ColoredHtmlDocument doc = new ColoredHtmlDocument( ss );
    doc.setAsynchronousLoadPriority( Integer.MAX_VALUE );
    doc.setPreservesUnknownTags( false );
    return doc;
  }

  // XOR-decodes an obfuscated literal with a five-value key
  private static String decode( String text )
  {
    char[] chars = text.toCharArray();
    int index = 0;
    while (index < chars.length)
    {
      int key;
      switch( index % 5 )
      {
      case 0:
        key = 107;
        break;
      case 1:
        key = 115;
        break;
      case 2:
        key = 85;
        break;
      case 3:
        key = 118;
        break;
      default:
        key = 113;
      }

      chars[ index ] = ( char )( chars[ index ] ^ key );
      index++;
    }

    return new String( chars ).intern();
  }

  static
  {
    String[] rules = new String[2];
    rules[ 0 ] = decode( "" );
    rules[ 1 ] = decode( "" );
    styleRules = rules;
  }
}
