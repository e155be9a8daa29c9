/*
 * Root view that hosts an HTML view tree inside a Swing component. It acts as the tree's parent
 * and forwards layout, geometry and model queries to the single root view. It reports the host as
 * its container, so preference changes revalidate and repaint that component. Its preferred width
 * is the width last passed to setSize, while height and minimum spans come from the root view.
 */
package com.miroria.app.print;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

class HtmlContainerView extends View
{
  private static final String parentError;
  SimpleAttributeSet attributes;
  private JComponent host;
  private ViewFactory viewFactory;
  private View rootView;
  private int preferredWidth;

  HtmlContainerView( JComponent host, ViewFactory viewFactory, View rootView )
  {
    // It has no element of its own; getElement and the offsets are taken from the root view
    // instead.
    super( null );
    this.attributes = new NullSafeAttributeSet( this );
    this.host = host;
    this.viewFactory = viewFactory;
    this.rootView = rootView;
    // Making this the parent lets the child tree reach the host container and the view factory
    // through the getters below.
    this.rootView.setParent( this );
    // The initial size is the root's preferred size, which also records the preferred width
    // through the overridden setSize.
    this.setSize( this.rootView.getPreferredSpan( 0 ), this.rootView.getPreferredSpan( 1 ) );
    // Base font size of 10 for the attributes returned by getAttributes.
    StyleConstants.setFontSize( this.attributes, 10 );
  }

  @Override
  public AttributeSet getAttributes()
  {
    return this.attributes;
  }

  @Override
  public float getPreferredSpan( int axis )
  {
    int span = axis;
    if( !Printer.skipChecks )
    {
      // Axis 0 is View.X_AXIS; any other axis uses the root's preferred span.
      if( axis != 0 )
      {
        return this.rootView.getPreferredSpan( axis );
      }

      span = this.preferredWidth;
    }

    return ( float )span;
  }

  @Override
  public float getMinimumSpan( int axis )
  {
    return this.rootView.getMinimumSpan( axis );
  }

  @Override
  public float getMaximumSpan( int axis )
  {
    // Roughly Integer.MAX_VALUE as a float, so the view can be stretched without limit.
    return 2.14748365E9F;
  }

  @Override
  public void preferenceChanged( View child, boolean width, boolean height )
  {
    // Changes are not passed upward; instead the host is laid out again and repainted.
    this.host.revalidate();
    this.host.repaint();
  }

  @Override
  public float getAlignment( int axis )
  {
    return this.rootView.getAlignment( axis );
  }

  @Override
  public void paint( Graphics graphics, Shape allocation )
  {
    Rectangle bounds = allocation.getBounds();
    // The root is resized to the allocation on every paint, so its layout matches the area it
    // draws in.
    this.rootView.setSize( ( float )bounds.width, ( float )bounds.height );
    this.rootView.paint( graphics, allocation );
  }

  @Override
  public void setParent( View parent )
  {
    // This view is always the top of its tree, so any attempt to give it a parent fails with an
    // Error.
    throw new Error( parentError );
  }

  @Override
  public int getViewCount()
  {
    // Exactly one child, the root view, which getView returns for any index.
    return 1;
  }

  @Override
  public View getView( int index )
  {
    return this.rootView;
  }

  @Override
  public Shape modelToView( int pos, Shape allocation, Position.Bias bias ) throws BadLocationException
  {
    return this.rootView.modelToView( pos, allocation, bias );
  }

  @Override
  public Shape modelToView( int start, Position.Bias startBias, int end, Position.Bias endBias, Shape allocation )
      throws BadLocationException
  {
    return this.rootView.modelToView( start, startBias, end, endBias, allocation );
  }

  @Override
  public int viewToModel( float x, float y, Shape allocation, Position.Bias[] biasReturn )
  {
    return this.rootView.viewToModel( x, y, allocation, biasReturn );
  }

  @Override
  public Document getDocument()
  {
    return this.rootView.getDocument();
  }

  @Override
  public int getStartOffset()
  {
    return this.rootView.getStartOffset();
  }

  @Override
  public int getEndOffset()
  {
    return this.rootView.getEndOffset();
  }

  @Override
  public Element getElement()
  {
    return this.rootView.getElement();
  }

  @Override
  public void setSize( float width, float height )
  {
    // The width is truncated to an int, so 123.7 becomes a preferred width of 123.
    this.preferredWidth = (int) width;
    this.rootView.setSize( width, height );
  }

  @Override
  public Container getContainer()
  {
    return this.host;
  }

  @Override
  public ViewFactory getViewFactory()
  {
    return this.viewFactory;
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
        key = 98;
        break;
      case 1:
        key = 104;
        break;
      case 2:
        key = 41;
        break;
      case 3:
        key = 71;
        break;
      default:
        key = 67;
      }

      chars[ index ] = ( char )( chars[ index ] ^ key );
      index++;
    }

    parentError = new String( chars ).intern();
  }
}
