/*
 * Draws a scatter chart of per-item values from Measurements.items against day number, with a
 * median curve, beside a column of IndexedLabel buttons and a read-only info box. Subclasses
 * supply the title, the y-axis maximum and step, the analyte passed to the median curve, and how
 * to read a value and kit from each DataItem. paintComponent reserves room for the button column
 * and calls Draw. Draw lays out the axes, plots the curve and points, and rebuilds pointLabels
 * through addPoint, keyed by each marker's pixel position.
 */
package com.miroria.app.audit;

import com.miroria.api.utils.FontFactory;
import com.miroria.api.utils.StackLayout;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

abstract class BaseChartPanel extends AuditTabBase {
	/**
	 * Label text per marker pixel; Draw clears it before each point pass, so it only describes the
	 * most recent paint.
	 */
	Hashtable<Point,String> pointLabels=new Hashtable<Point,String>();
	JTextArea infoArea=new JTextArea();
	JLabel titleLabel=new JLabel();
	JPanel buttonPanel=new JPanel();
	IndexedLabel totalButton;
	IndexedLabel analyteButton;
	IndexedLabel dayButton;
	IndexedLabel kitButton;
	IndexedLabel methodButton;
	protected abstract String getTitle();
	protected abstract int getMax();
	protected abstract int getInc();
	protected abstract String getAnalyte();
	protected abstract double getValue(DataItem e);
	protected abstract String getKit(DataItem e);
	/**
	 * A filter equal to AuditFrame.caption lets every item through; any other value keeps only
	 * items whose analyteGroup (or kit from getKit) matches it exactly.
	 */
	String analyteFilter=AuditFrame.caption;
	String kitFilter=AuditFrame.caption;
	void setAnalyteFilter(String filter){
		analyteFilter=filter;
	}
	void setKitFilter(String filter){
		kitFilter=filter;
	}
	public BaseChartPanel(AuditFrame mf) {
		super(mf);
		setLayout(new BorderLayout());
		add(titleLabel,strings[3]);
		// Each IndexedLabel gets this panel and its own index 0 to 4; they are stacked with
		// StackLayout(4), followed by the read-only, word-wrapping info area.
		totalButton=new IndexedLabel(this, AuditFrame.getResource().getString(strings[4]), 0);
		analyteButton=new IndexedLabel(this, AuditFrame.getResource().getString(strings[0]), 1);
		dayButton=new IndexedLabel(this, AuditFrame.getResource().getString(strings[7]), 2);
		kitButton=new IndexedLabel(this, AuditFrame.getResource().getString(strings[2]), 3);
		methodButton=new IndexedLabel(this, AuditFrame.getResource().getString(strings[1]), 4);
		add(buttonPanel,strings[5]);
		buttonPanel.setLayout(new  StackLayout(4));
		buttonPanel.add(totalButton);
		buttonPanel.add(analyteButton);
		buttonPanel.add(dayButton);
		buttonPanel.add(kitButton);
		buttonPanel.add(methodButton);
		buttonPanel.add(infoArea);
		infoArea.setBorder(new TitledBorder(new LineBorder(Color.black),AuditFrame.getResource().getString(strings[6])));
		infoArea.setBounds(2, 120, 90, 90);
		infoArea.setEditable(false);
		infoArea.setWrapStyleWord(true);
		infoArea.setLineWrap(true);
		addMouseMotionListener(new PointLabelMouseListener(this));
	}
	/**
	 * Records label number num for a marker at pixel p; while AuditFrame.loaded is false, a first
	 * hit stores the number as text and later hits at the same pixel append to it.
	 */
	public void addPoint(Point p,int num){
		boolean stopRequested = AuditFrame.loaded;
		String s=pointLabels.get(p);
		if(!stopRequested){
			if(s==null){
				s=""+num;
				if(!stopRequested){
					pointLabels.put(p,s);
					return;
				}
			
			}
		// Numbers are joined with no separator, so labels 3 then 12 on one pixel give "312".
		s=s+""+num;
		}
		pointLabels.put(p,s);
	}
	public void Draw(Graphics2D g, Rectangle r, boolean forceBorder) {
		boolean stopRequested = AuditFrame.loaded;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		Stroke oldStroke=g.getStroke();
		Font f=FontFactory.getFont(false,11,Font.PLAIN);
		int fontHeight=g.getFontMetrics(f).getHeight();
		int fontWidthX=g.getFontMetrics(f).charWidth('X');
		g.setFont(f);
		Rectangle chartArea=new Rectangle(r);
		chartArea.width-=fontWidthX;
		chartArea.y+=fontHeight;
		int w=g.getFontMetrics(f).stringWidth(strings[10]);
		chartArea.x+=w;
		chartArea.width-=w;
		// Top and bottom each lose a font height here and the caption line below takes another
		// font height plus descent, so a 14-pixel font with descent 3 leaves r.height-45 for the
		// plot.
		chartArea.height-=2*fontHeight;
		g.setColor(Color.black);
		w=g.getFontMetrics(f).stringWidth(strings[9]);
		g.drawString(strings[9],r.width/2-w/2, r.y+r.height-g.getFontMetrics(f).getDescent());
		chartArea.height-=fontHeight+g.getFontMetrics(f).getDescent();
		AffineTransform a=g.getTransform();
		// Rotating by minus 90 degrees and shifting by r.y+r.height makes drawn x run upward from
		// r's bottom, so the title reads bottom to top along the left edge, its baseline one
		// ascent right of r.x.
		g.rotate(Math.PI/-2);
		g.translate(-r.y-r.height,0);
		FontRenderContext frc=g.getFontRenderContext();
		Rectangle2D rect=f.getStringBounds(getTitle(),frc); 
		int fh=(int) rect.getHeight();
		LineMetrics metrics=f.getLineMetrics(getTitle(), frc);
			g.drawString(getTitle(),(float)((r.y+r.height-rect.getWidth())/2.0),r.x+metrics.getAscent());
			g.setTransform(a);
			// The left margin also takes the rotated title's height plus one X width.
			chartArea.x+=fontWidthX+fh;
			chartArea.width-=fontWidthX+fh;
			// Printing gets a flat near-white fill with a black outline; on screen the area is
			// faded with Measurements.chartBackground and given a sunken 3D border, falling back
			// to a plain rectangle if draw3DRect throws.
			if(!stopRequested&&
				g instanceof PrintGraphics){
				g.setColor(new Color(250, 250, 250));
				g.fillRect(chartArea.x, chartArea.y, chartArea.width, chartArea.height);
				g.setColor(Color.black);
				g.drawRect(chartArea.x,chartArea.y,chartArea.width,chartArea.height);
			}else{
			if(!stopRequested)
				AuditFrame.FadeRect(g,chartArea, Measurements.chartBackground);
			try{
				g.draw3DRect(chartArea.x,chartArea.y,chartArea.width,chartArea.height,false);
			}catch(Exception ex){
				g.drawRect(chartArea.x,chartArea.y,chartArea.width,chartArea.height);
			}
			}
			g.setColor(Color.black);
			g.drawLine(chartArea.x, chartArea.y, chartArea.x, chartArea.y+chartArea.height);
			g.drawLine(chartArea.x, chartArea.y+chartArea.height, chartArea.x+chartArea.width, chartArea.y+chartArea.height);
			// Ticks run from 0 to getMax in steps of getInc, which must be positive or the loop
			// never ends; with max 30 and step 2 there are 16 ticks and a value of 15 sits halfway
			// up.
			double max=getMax();
			DecimalFormat df=new DecimalFormat(strings[8]);
			for(double i=0;i<=max;i=i+getInc()){
				int yi=chartArea.y+chartArea.height-(int)(chartArea.height*i/max); 
				g.drawLine(chartArea.x-fontWidthX/3,yi,chartArea.x,yi);
				String s=df.format(i);
				int si=g.getFontMetrics(f).stringWidth(s);
				if(stopRequested)break;
				// Labels are right-aligned 4 pixels left of the axis, baseline dropped by the
				// descent to sit about level with the tick.
				g.drawString(s,chartArea.x-si-4,yi+g.getFontMetrics(f).getDescent());
			}
			// x-axis runs in days, labelled in weeks
			int start=56;
			int end=98;
			// Days 56 to 98 span 43 slots, so day d maps to chartArea.x + width*(d-56)/43 and day
			// 98 lands one slot short of the right edge; ticks fall on multiples of 7, labelled as
			// weeks 8 to 14.
			for(int idx=start;idx<=end;idx++){
				if(stopRequested){
					break;
				}
				if(idx%7!=0)continue;
				int xi=chartArea.x+chartArea.width*(idx-start)/(end-start+1);
				g.drawLine(xi,chartArea.y+chartArea.height+fontHeight/3,xi,chartArea.y+chartArea.height);
				String s=NumberFormat.getNumberInstance().format(idx/7);
				g.drawString(s,xi-g.getFontMetrics(f).stringWidth(s)/2,chartArea.y+chartArea.height+g.getFontMetrics(f).getAscent()+4);
			}
			
			Stroke stroke=new BasicStroke(1.5f);
			g.setStroke(stroke);
			Color lineColor=new Color(0,128,0);
			int lastx=0,lasty=0;
			// The median curve is sampled once per day at week value idx/7.0 and only while
			// Measurements.medianCurve is set; NaN or non-positive results are skipped and the
			// line joins across them, with lastx of 0 meaning nothing drawn yet.
			for(int idx=start;Measurements.medianCurve!=null;idx++){
				if(!stopRequested&&
					idx>end)break;
				double x=idx/7.0;
				int xi=chartArea.x+chartArea.width*(idx-start)/(end-start+1);
				g.setColor(lineColor);
				double y=Measurements.medianCurve.bcMedian(getAnalyte(),analyteFilter, x);
				if(stopRequested)break;
				if(!Double.isNaN(y)&&y>0){
					int yi=chartArea.y+chartArea.height-(int)(chartArea.height*y/max); 
					if(lastx!=0)
						g.drawLine(lastx,lasty,xi,yi);
					lasty=yi;
					lastx=xi;
				}
			}
			// Holds recordId values already plotted, so only the first item of each record gets a
			// marker.
			HashSet<Object> filteredRecords=new HashSet<Object>();
			pointLabels.clear();
		
		g.setStroke(oldStroke);
		for(int idx=0;idx!=Measurements.items.size();idx++){
			DataItem e=Measurements.items.elementAt(idx);
			if(stopRequested) return;
			// Items with no date or a date outside Measurements.fromDate to toDate are skipped, as
			// are NaN and zero values.
			if(e.date==null)continue;
			if(e.date.before(Measurements.fromDate)||e.date.after(Measurements.toDate))continue;
				double v=getValue(e);
				if(!Double.isNaN(v)&&v!=0.0){
					if(analyteFilter.equals(AuditFrame.caption)||
								e.analyteGroup.equals(analyteFilter)){
						if(kitFilter.equals(AuditFrame.caption)||
						getKit(e).equals(kitFilter)){
						if(filteredRecords.contains(e.recordId))continue;
						filteredRecords.add(e.recordId);
							// x comes from e.day without clamping, while values above max are
							// clamped so they plot on the top edge.
							int xi=chartArea.x+chartArea.width*(e.day-start)/(end-start+1);
							if(v>max)v=max;
							int yi=chartArea.y+chartArea.height-(int)(chartArea.height*v/max); 
							int markerSize=fontWidthX/2;
							int markerType=e.markerType;
							// Type 2 is drawn as type 1 when markerVariant is 1 and as type 3
							// otherwise.
							if(e.markerType==2){
								markerType=e.markerVariant==1?1:3;
							}
							drawMarker(g,xi,yi,markerSize,markerType);
							// Items landing on the same pixel share one combined label.
							addPoint(new Point(xi,yi),e.labelNumber);
					}
				}
			}
		}
		g.setStroke(oldStroke);
	}
	/**
	 * Draws a marker centred on (xi, yi) in a box 2*markerSize wide: 0 a black cross, 1 a green
	 * disc, 2 red, 3 blue and 4 yellow squares; other types draw nothing. It leaves its stroke and
	 * colour set on g, which Draw resets at the end.
	 */
	protected void drawMarker(Graphics2D g,int xi,int yi,int markerSize,int markerType){
		g.setStroke(new BasicStroke(2.0f,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER));
		switch (markerType){
		case 0:
			g.setColor(Color.black);
			g.drawLine(xi - markerSize,yi,xi+markerSize,yi);
			g.drawLine(xi,yi - markerSize,xi,yi+markerSize);
			break;
		case 1:
			g.setColor(new Color(0,128,0));
			g.fillOval(xi - markerSize,yi - markerSize,markerSize*2,markerSize*2);
			break;
		case 2:
			g.setColor(new Color(255,63,63));
			g.fillRect(xi - markerSize,yi - markerSize,markerSize*2,markerSize*2);
			break;
		case 3:
			g.setColor(new Color(63,63,255));
			g.fillRect(xi - markerSize,yi - markerSize,markerSize*2,markerSize*2);
			break;
		case 4:
			g.setColor(new Color(255,255,0));
			g.fillRect(xi - markerSize,yi - markerSize,markerSize*2,markerSize*2);
			break;
		}
	}
	@Override
	public void paintComponent(Graphics p) {
		super.paintComponent(p);
		// The chart gets the panel minus the button panel's width, inset 4 pixels per side: a
		// 600x400 panel with a 100-wide button panel gives (4, 4, 492, 392).
		Rectangle r=new Rectangle(0, 0, getWidth(), getHeight());
		r.width-=buttonPanel.getSize().width;
		r.grow(-4,-4); 
		Draw((Graphics2D)p, r, false);
	}
	private static final String[] strings;

	// Strings are stored XOR-encoded and decoded once at class load
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] cs = encoded[n].toCharArray();
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 51;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 82;
					break;
				default:
					key = 43;
					break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			strings[n] = new String(cs).intern();
		}
	}
}
