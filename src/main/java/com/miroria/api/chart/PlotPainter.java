/*
 * Draws a graph's data area. It carves the plot rectangle out of the given bounds by reserving a
 * line of tick text at the top, a margin on the right, the axis labels below and the scale labels
 * on the left. It then optionally fills the background, lets both renderers paint, and draws a
 * dotted grid and each series' points as small symbols. Positions map linearly from each axis's
 * lower bound, the smaller of min and start, up to its max. The rect argument is changed in place,
 * so the caller's rectangle ends up as the plot area.
 */
package com.miroria.api.chart;

import com.miroria.api.setup.AProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

/**A class that draws a plot.
 */
class PlotPainter {
  private static final String PROPERTY_KEY = decode("");

  final EmptyGraph graph;
  
  PlotPainter(EmptyGraph graph){
    this.graph = graph;
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String str) {
    char[] chr = str.toCharArray();
    for (int i = 0; i < chr.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 96;
          break;
        case 1:
          key = 32;
          break;
        case 2:
          key = 122;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 20;
          break;
      }
      chr[i] = (char) (chr[i] ^ key);
    }
    return new String(chr).intern();
  }
  
  public void paint(Graphics2D g, Rectangle rect) {
    FontRenderContext frc = g.getFontRenderContext();
  
    // The line height at a font size of padding minus 2 sets the symbol size, e.g. height 10 gives
    // pointSize 5 and pointHalf 2.
    LineMetrics lm = EmptyGraph.tickFont.deriveFont(Font.PLAIN, graph.padding - 2).getLineMetrics("", frc);
       
    int pointSize = (int) (lm.getHeight() / 2.0f);
   
    int pointHalf = pointSize / 2;
    
    rect.y += lm.getAscent();
    rect.height -= lm.getAscent();
    rect.width -= 8 + 4;

    // Renderer sizes are taken before painting because both renderers and the grid use the reduced
    // rectangle.
    rect.height -= graph.axisRenderer.getHeight(g, (int) (graph.padding - 1));
    rect.x += graph.scaleRenderer.getWidth(g, (int) (graph.padding - 1));
    rect.width -= graph.scaleRenderer.getWidth(g, (int) (graph.padding - 1));
    
    // when printing, the background is only filled if the property is 0
    if (!graph.printing || AProperties.getInt(PROPERTY_KEY, 1) == 0) {
      EmptyGraph.fillGradient(g, rect, graph.borderColor);
    }
    graph.axisRenderer.paint(g, rect, (int) (graph.padding - 1));
    graph.scaleRenderer.paint(g, rect, (int) (graph.padding - 1));
    g.draw3DRect(rect.x, rect.y, rect.width, rect.height, false);

    // make a dashed BasicStroke
    float[] dash = new float[1];
    dash[0] = 1.0f;
    // A dash array of {1} alternates one-unit on and off segments, giving a thin dotted grid.
    BasicStroke dashed = new BasicStroke(0.50f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f);
    g.setColor(Color.black);
    g.setStroke(dashed);

    // draw x grid lines
    double axisStart = Math.min(graph.axisRenderer.axis.min, graph.axisRenderer.axis.start);
    double scaleStart = Math.min(graph.scaleRenderer.axis.min, graph.scaleRenderer.axis.start);

    int d;
    // Lines go only at interior steps: starting one step above the lower bound and stopping before
    // max keeps them off the border.
    for (double xx = axisStart + graph.axisRenderer.axis.step;
    		xx < graph.axisRenderer.axis.max;
    		xx += graph.axisRenderer.axis.step) {
    	// For example, with axisStart 0, max 40, width 400 and xx 10, the line is drawn at rect.x
    	// + 100.
    	d = rect.x + (int) ((rect.width * (xx - axisStart)) / (graph.axisRenderer.axis.max - axisStart));
    	g.drawLine(d, rect.y, d, rect.y + rect.height);
    }

    // draw y grid lines
    final double factor = (double) rect.height / (graph.scaleRenderer.axis.max - scaleStart);

    for (double yy = scaleStart + graph.scaleRenderer.axis.step;
    		yy < graph.scaleRenderer.axis.max;
    		yy += graph.scaleRenderer.axis.step) {
    	d = rect.y + rect.height - (int) (factor * (yy - scaleStart));
    	g.drawLine(rect.x, d, rect.x + rect.width, d);
    }

    // don't draw plotline with no line
    if (graph.graphData == null) {
      return;
    }

    // draw plotline
    g.setStroke(new BasicStroke(graph.padding / 5.0f));

    int x, y;

    for (int i = 0; i < graph.graphData.getSeriesCount(); i++) {
      int symbol = graph.graphData.getSymbol(i);
      for (int p = 0; p < graph.graphData.getSeriesLength(i); p++) {
    	  XYPoint point = graph.graphData.getPoint(i, p);
        
        // skip points outside our range
        if ((point.getX() < graph.axisRenderer.axis.min) || (point.getX() > graph.axisRenderer.axis.max))
          continue;
        
        // The colour is chosen before the NaN check, so it may be set for a point that is then
        // skipped.
        if (point.isCurrentX() && point.isCurrentY()) {
          g.setColor(Color.red);
        } else {
          g.setColor(Color.blue);
        }
        if ((Double.isNaN(point.x)) || (Double.isNaN(point.y)))
          continue;

        x = rect.x + (int) (rect.width * (point.x - axisStart) / (graph.axisRenderer.axis.max - axisStart));
        // A value below the scale minimum is raised to it by calling setY on the point, so it sits
        // on the bottom edge. Values above max are not limited.
        if (point.y < graph.scaleRenderer.axis.min) {
          point.setY(graph.scaleRenderer.axis.min);
        }
        y = rect.y + rect.height - (int) (factor * (point.y - scaleStart));
        
	        // Symbol codes 2 to 5 select a shape, and any other code draws a plus.
	        switch (symbol) {
	        	case 2: // triangle
	        		Polygon triangle = new Polygon();
	        		triangle.addPoint(x - pointHalf, y + pointHalf);
	        		triangle.addPoint(x + pointHalf, y + pointHalf);
	        		triangle.addPoint(x, y - pointHalf);
	        		g.drawPolygon(triangle);
	        		break;
	        	case 3: // filled point
	        		g.fillOval(x - pointHalf, y - pointHalf, pointSize, pointSize);
	        		break;
	        	case 4: // square
	        		g.drawRect(x - pointHalf, y - pointHalf, pointSize, pointSize);
	        		break;
	        	case 5: // diamond
	        		Polygon diamond = new Polygon();
	        		diamond.addPoint(x - pointHalf, y);
	        		diamond.addPoint(x, y - pointHalf);
	        		diamond.addPoint(x + pointHalf, y);
	        		diamond.addPoint(x, y + pointHalf);
	        		g.drawPolygon(diamond);
	        		break;
	        	default: // plus
		          g.drawLine(x - pointHalf, y, x + pointHalf, y);
		          g.drawLine(x, y - pointHalf, x, y + pointHalf);
	        }
      }
    }
  }
}
