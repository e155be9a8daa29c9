/*
 * HTML document that draws every run of text in one fixed font. Text whose foreground is an
 * RgbColor takes the owning component's foreground instead. HtmlStyledEditorKit creates these
 * documents and HtmlViewFactory sets their owner.
 */
package com.miroria.app.print;

import com.miroria.api.utils.FontFactory;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

class ColoredHtmlDocument extends HTMLDocument
{
  private static final String fontFamily;
  /**
   * Component whose foreground replaces RgbColor foregrounds; while it is null, the stored color
   * is used.
   */
  private JComponent owner;

  ColoredHtmlDocument( StyleSheet sheet )
  {
    super( sheet );
    this.setPreservesUnknownTags( false );
  }

  @Override
  public Font getFont( AttributeSet attributes )
  {
    // The attributes are ignored, so size and style from the HTML or the style sheet never change
    // the font.
    return FontFactory.getFont( fontFamily, 7, 1 );
  }

  @Override
  public Color getForeground( AttributeSet attributes )
  {
    boolean skip = Printer.skipChecks;
    Color foreground = super.getForeground( attributes );
    Color color = foreground;
    if( !skip )
    {
      // RgbColor marks a color to be taken from the owner, such as the black foreground the editor
      // kit gives one style.
      if( color instanceof RgbColor )
      {
        JComponent component = this.owner;
        if( skip )
        {
          return component.getForeground();
        }

        if( component != null )
        {
          return this.owner.getForeground();
        }
      }

      color = foreground;
    }

    return color;
  }

  void setOwner( JComponent owner )
  {
    this.owner = owner;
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
        key = 28;
        break;
      case 1:
        key = 119;
        break;
      case 2:
        key = 54;
        break;
      case 3:
        key = 37;
        break;
      default:
        key = 101;
      }

      chars[ index ] = ( char )( chars[ index ] ^ key );
      index++;
    }

    fontFamily = new String( chars ).intern();
  }
}
