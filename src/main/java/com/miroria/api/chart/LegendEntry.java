package com.miroria.api.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

/**
 * LegendEntry is used for text display inside a LegendObject.
 * 
 */
class LegendEntry {

	/** The text to be displayed. */
	String text;

	/** The font to be used. */
	protected Font font;

	/** The font size to be used. */
	protected float size;

	/** This is the graph we are contained in. */
	final Graph graph;

	/**
	 * Constructs a text label
	 * @param graph the graph
	 * @param str the text string
	 */
	LegendEntry(Graph graph, String str) {
		this.graph = graph;
		// font stays null until setSize is called. getHeight then returns 0, and paint uses font
		// without a check, so setSize must come first.
		size = -1f;
		text = str;
	}

	/**
	 * Sets the font size.
	 * @param fsize the font size
	 */
	public void setSize(float fsize) {
		if (size != fsize) {
			size = fsize;
			font = Graph.tickFont.deriveFont(Font.PLAIN, fsize);
		}
	}

	/**
	 * Returns the desired height.
	 * @param g2 the graphics context
	 * @return the desired height
	 */
	public int getHeight(Graphics2D g2) {
		if ((g2 == null) || (font == null)) {
			return 0;
		}
		FontRenderContext frc = g2.getFontRenderContext();
		LineMetrics metrics = font.getLineMetrics("A", frc);
		int add = 8;

		return (int) (metrics.getHeight() + add);
	}

	/**
	 * Paints the text object.
	 * @param g2 graphics context
	 * @param rect the rectangle to paint into
	 */
	public void paint(Graphics2D g2, Rectangle rect) {
		g2.setFont(font);
		g2.setColor(Color.black);
		FontRenderContext frc = g2.getFontRenderContext();

		Stroke oldtroke = g2.getStroke();
		// The symbol stroke scales with the graph padding, for example padding 10 gives a 2 px
		// line.
		BasicStroke stroke = new BasicStroke(graph.padding / 5.0f);

		LineMetrics metrics = font.getLineMetrics("1", frc);

		// Each series gets an equal slot of width dx, and px is the centre of slot i.
		float dx = rect.width / graph.graphData.getSeriesCount();
		for (int i = 0; i < graph.graphData.getSeriesCount(); i++) {
			int symbol = graph.graphData.getSymbol(i);
			// Entries are numbered from 1, for example text "S" gives "S 1".
			String type = text + " " + (i + 1);
			float px = dx * i + dx / 2f;
			Rectangle2D bounds = font.getStringBounds(type, frc);
			float len = (float) bounds.getWidth();
			float y = rect.y + font.getLineMetrics(type, frc).getHeight();

			// The label ends 4 px left of the slot centre.
			g2.drawString(type, rect.x + px - len - 4f, y);

			y = rect.y + font.getLineMetrics(type, frc).getAscent();
			// A sample line as long as the label starts 4 px right of the centre, at the label's
			// ascent height.
			g2.drawLine((int) (rect.x + px + 4f), (int) y, (int) (rect.x + px + 4f + len), (int) y);

			int p_x = (int) (rect.x + px + 2f + len / 2f);
			int p_y = (int) y;
			g2.setStroke(stroke);
			// This local shadows the size field. The symbol is half the line height, and horzsize
			// is its half-extent.
			int size = (int) (metrics.getHeight() / 2f);
			int horzsize = size / 2;

			// Codes 2 to 5 select a shape. Any other code, including 1, draws a cross.
			switch (symbol) {
			case 2: // triangle
				Polygon tri = new Polygon();
				tri.addPoint(p_x - horzsize, p_y + horzsize);
				tri.addPoint(p_x + horzsize, p_y + horzsize);
				tri.addPoint(p_x, p_y - horzsize);
				g2.drawPolygon(tri);
				break;
			case 3: // circle
				g2.drawOval(p_x - horzsize, p_y - horzsize, size, size);
				break;
			case 4: // square
				g2.drawRect(p_x - horzsize, p_y - horzsize, size, size);
				break;
			case 5: // diamond
				Polygon diamond = new Polygon();
				diamond.addPoint(p_x - horzsize, p_y);
				diamond.addPoint(p_x, p_y - horzsize);
				diamond.addPoint(p_x + horzsize, p_y);
				diamond.addPoint(p_x, p_y + horzsize);
				g2.drawPolygon(diamond);
				break;
			default: // cross
				g2.drawLine(p_x - horzsize, p_y, p_x + horzsize, p_y);
				g2.drawLine(p_x, p_y - horzsize, p_x, p_y + horzsize);
			} // switch
			// The old stroke is restored each pass, so the next label and line use it.
			g2.setStroke(oldtroke);
		} // for

	}

}
