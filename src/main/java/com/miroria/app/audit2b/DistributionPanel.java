package com.miroria.app.audit2b;

import com.miroria.api.utils.FontFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 * Histogram of counts with an optional normal-curve overlay. Call Recalc after changing counts so
 * the vertical scale fits them.
 */
public class DistributionPanel extends FilterPanel {

public double minValue;           // Minimum of observed distribution
public double maxValue;           // Maximum of observed distribution
public double sampleMean;           // Mean of observed distribution
public double sampleDeviation;     // Standard deviation of observed distribution
public double skewness;         // Skewness of distribution
public double kurtosis;         // Kurtosis of distribution
public double spread;           // Spread of data
public double mean;             // Mean estimate, centre of the drawn curve
public double bandwidth = 0.1;    // Bandwidth of the drawn curve
public int counts[];                // Counts for each bin
public int scale;                 // Maximum bincount, for graphing
protected String bottomLabel = "";
protected String leftLabel = "";
protected double startValue = -1.0; //Value for first bar
protected double step = 0.1;      //Step between bars
protected int tickText = 20+1;
protected Color barColor = new Color(180,0,0);
protected JPanel container = new JPanel();
	
 public DistributionPanel (AuditFrame _a)
 {
	super(_a);
container.setOpaque(false);
 	addComponentListener(new PanelRepaintListener(this));
 }
 
void setTypes() {

}

void setKits() {	
}

/**
 * Sets scale to the largest count rounded up to a multiple of 10, never below 10. For example, a
 * largest count of 37 gives 40. counts must not be null.
 */
public void   Recalc() {
	// Find the largest bin count
	scale = 10;
	for (int i : counts)
		if (i > scale)
			scale = i;
				
	//  Round up to a multiple of 10
	boolean doMore = true;
	int r = 10;
	while (doMore) {
		doMore = false;
		if (scale % r != 0) {
			doMore = true;
			++scale;
		} ;
	};

}
int total() {
	int result = 0;
	for (int c: counts)
		result += c;
	return result;
}

public void paintComponent (Graphics g) {
	super.paintComponent(g);
		
	Dimension d = this.getSize();
	Dimension r = container.getSize();
	// The plot area starts below the container's height, leaving that strip clear.
	Rectangle rr = new Rectangle(0, r.height, d.width, d.height-r.height);
	Draw((Graphics2D)g, rr, false);
	
}

public void Draw(Graphics2D g2, Rectangle r, boolean printing) 
{
int i;

g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
Stroke stk = g2.getStroke();

if (printing)
    {
    g2.setColor (Color.white);
    g2.fillRect (r.x, r.y, r.width, r.height);
    }

Font f = FontFactory.getFont(false, printing ? 8 : 11, Font.PLAIN);

int h = g2.getFontMetrics(f).getHeight();
int em = g2.getFontMetrics(f).charWidth('X');

g2.setFont (f);
g2.setColor (Color.black);

// Leave space for axis labels

Rectangle r2 = new Rectangle (r);

    // leave room axis scale (on right)
r2.width -= em;

    // room for axis scale (on top)
r2.y += h;

// Leave room for the scale labels on the left
String s = scale + " ";
int w = g2.getFontMetrics(f).stringWidth(s);
r2.x += w;
r2.width -= w;

// Leave room for labels at bottom
r2.height -= 2*h;
w = bottomLabel.length();
if (w > 0)
	{
	w = g2.getFontMetrics(f).stringWidth(bottomLabel);
	g2.drawString(bottomLabel, r.x+r.width/2 - w/2, r.y+r.height - g2.getFontMetrics(f).getDescent());
	r2.height -= h + g2.getFontMetrics(f).getDescent();
	}

// Leave room for labels at left
w = leftLabel.length();
if (w > 0)
    {
	 w = g2.getFontMetrics(f).stringWidth(leftLabel);
     g2.drawString(leftLabel,r.x+2,r.y+r.height/2);
     r2.x += em+w;
     r2.width -= em+w;
	 }

r = r2;

AuditFrame.FadeRect(g2,r, frame.fadeColor);
// If draw3DRect throws, a plain outline is drawn instead.
try
    {
    g2.draw3DRect(r.x,r.y,r.width,r.height, false);
    }
catch (Exception e)
    { 
    g2.drawRect(r.x,r.y,r.width,r.height);
    }

// Draw axes

g2.setColor (Color.black);
g2.drawLine (r.x,r.y,r.x,r.y+r.height);
g2.drawLine (r.x,r.y+r.height,r.x+r.width,r.y+r.height);

// Y labels on the left, in increments of 1, 2, 10, 20, 100, ...
// depending on how many would fit

double dblTick = 1;    
boolean half = true;
// Tick steps run 1, 2, 10, 20, 100, and so on, stopping at the first one of at least scale/20, so
// about 20 labels at most. For example, a scale of 300 gives ticks every 20.
while (dblTick < scale/20.0) 
	{
	if (half)
		dblTick *= 2;
	else
		dblTick *= 5;
	half = !half;
	}
for (double y = dblTick; y<= scale; y += dblTick)
	{
	int yy = r.y+r.height - (int)(y*r.height/(double)scale);

	g2.drawLine (r.x-em/3, yy, r.x, yy);
	s = NumberFormat.getInstance().format(y);
	
	w = g2.getFontMetrics(f).stringWidth(s);
	
	g2.drawString (s, r.x-w-4, yy + g2.getFontMetrics(f).getDescent());
	}

// X ticks under the bars, labelled every second bar (every fourth when printing)

int max = counts.length;

// Integer division, so any leftover pixels stay empty at the right edge.
int dx = r.width/max;
double ic = startValue;

for (i = 0; i < max; ++i)
    {
    int x = r.x + i*dx + dx/2;
    if (i % 2 == 0 || !printing)
        g2.drawLine (x, r.y+r.height+h/3, x, r.y+r.height);
	if (i % (printing ? 4 : 2) == 0)
		{
		s = NumberFormat.getNumberInstance().format(ic);
    	w = g2.getFontMetrics(f).stringWidth(s);
    	g2.drawString(s, x-w/2, r.y + r.height + g2.getFontMetrics(f).getAscent()+4);
		}
	// Rounding each label value keeps it on the step grid, so floating-point error can't build up
	// across many bars.
	ic = roundToStep(ic + step);
	}

// Count values and draw
    
int ns = 0;
for (i = 0; i < max; ++i)
    {
    if (counts[i] > 0)
        {
        int x = r.x + dx * i;
        int y = r.y + r.height;
        // Because scale is at least the largest count, no bar is taller than the plot.
        int hh = counts[i] * r.height/scale;
        g2.setColor (Color.lightGray);
        g2.fillRect (x, y-hh, dx, hh);
        g2.setColor (Color.black);
        g2.drawRect (x, y-hh, dx, hh);

			ns += counts[i];
        }
    }

// Overlay a normal curve when a bandwidth is set

if (bandwidth > 0)
	{
	g2.setColor(barColor);
    double twiceVariance = 2*bandwidth*bandwidth;
    // Sum of the curve over the bar positions, used for scaling
    double mean = 0;
    ic = startValue;

    for (i = 0; i < max; ++i)
        {
        mean += 1/(bandwidth * Math.sqrt(2*Math.PI)) * Math.exp(-((ic-this.mean)*(ic-this.mean))/twiceVariance);
        ic += step;
        }
    // Scales the curve by the number of counted values relative to its sum over the bar positions
    // and the axis scale.
    double factor = ns/mean/scale;

    g2.setStroke (new BasicStroke(2));
    double x = startValue;
	// Four samples per bar, matching the dx/4 pixel advance at each step.
	int steps = max * 4;
    int qx = 0;
    int qy = 0;
    for (i = 0; i < steps; ++i)
        {
        double dist = factor * (1/(bandwidth * Math.sqrt(2*Math.PI))) * Math.exp(-((x-this.mean)*(x-this.mean))/twiceVariance);
        int ix = (int) (dist * (r.height-h/2));
        int ny = r.y + r.height-2 - ix;
        int nx = r.x + i*dx/4 + dx/2;
        if (i > 0)
        	g2.drawLine (qx, qy, nx, ny);
        x += step/4;
        qx = nx;
        qy = ny;
        }
    }
// Restores the stroke saved at the start, so the wider curve stroke doesn't carry over to later
// painting.
g2.setStroke (stk);
}

/**
 * fract is 10 raised to the number of decimals in step: a step of 0.1 gives 10, 0.05 gives 100,
 * and 1 or more rounds to whole numbers. step must be positive for the loop to end.
 */
protected double roundToStep(double x) {
	double fract = 1.0;
	for (double d = step; d < 1.0; d *= 10.0) {
		fract *= 10.0;
	}
	return Math.round(x*fract)/fract;
}

}
