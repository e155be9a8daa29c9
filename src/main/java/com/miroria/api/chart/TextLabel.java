package com.miroria.api.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * A class that draws text labels.
 * 
 * Labels can contain either plain text or simple html. Html will be used if the
 * label is an html string.
 */
class TextLabel implements SwingConstants {
  protected String text;
  protected float size;
  protected int alignment;
  protected Font font;
  protected View htmlView;
  
  final EmptyGraph graph;

  /**
   * The default label is at top and centered.
   * 
   * @param text the labels text
   */
  public TextLabel(EmptyGraph graph, String text) {
    this(graph, text, TOP);
    font = EmptyGraph.tickFont;
  }

  /**
   * Sets the size of the bold font used for plain text labels.
   * 
   * @param size
   *            - logical font size
   */
  public void setSize(float size) {
	if (this.size == size)
	 return;
	
    this.size = size;
    font = EmptyGraph.tickFont.deriveFont(Font.BOLD, size);
  }

  /**
   * @param text
   *            the labels text
   * @param alignment
   *            labels position
   */
  public TextLabel(EmptyGraph graph, String text, int alignment) {
    this.graph = graph;
    this.size = -1;
    this.alignment = TOP;
    this.text = text;
    
    this.alignment = alignment;
    if (BasicHTML.isHTMLString(this.text)) {
      htmlView = BasicHTML.createHTMLView(graph, this.text);
    }
    
    if (font == null) {
      font = EmptyGraph.tickFont;
    }
  }

  /**
   * Paints the label in position indicated.
   * 
   * @param g
   *            Graphics2D surface to draw on.
   * @param rect
   *            rectangle to draw within.
   * 
   */
  public int paint(Graphics2D g, Rectangle rect) {
    if (htmlView != null) {
      Rectangle viewRect = new Rectangle(rect);

      viewRect.width = (int) htmlView.getPreferredSpan(View.X_AXIS);
      viewRect.height = (int) htmlView.getPreferredSpan(View.Y_AXIS);

      viewRect.x = (rect.width - viewRect.width) / 2;

      htmlView.paint(g, viewRect);

      return viewRect.height;
    }

    // shrink font to fit
    g.setColor(Color.blue);
    g.setFont(font);
    FontRenderContext frc = g.getFontRenderContext();
    Rectangle2D r = font.getStringBounds(text, frc);
    if ((int) r.getWidth() > rect.width - 8) {
      font = font.deriveFont(Font.BOLD, (float) ((font.getSize() * (rect.width - 8)) / r.getWidth()));
      g.setFont(font);
      frc = g.getFontRenderContext();
      r = font.getStringBounds(text, frc);
    }

    switch (alignment) {
    case TOP:
      g.drawString(text, (float) ((rect.width - r.getWidth()) / 2), font.getLineMetrics(text, frc).getAscent());
      return (int) r.getHeight();
    }
    g.drawString(text, (float) ((rect.width - r.getWidth()) / 2),
        rect.y + rect.height - font.getLineMetrics(text, frc).getDescent());
    return (int) r.getHeight();
  }
}
