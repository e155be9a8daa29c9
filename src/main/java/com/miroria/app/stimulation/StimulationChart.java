/*
 * Draws a 28-day chart with three value series taken from a RecordTree. loadRecords reads every
 * record into dayValues, one entry per day, and setDay stores one entry and asks for a repaint.
 * paint draws the plot area inset by the tracker, the highlighted current-cycle column and the
 * half-day grid with day labels. It then draws the value scales, the rotated axis titles and
 * finally the connected points of each series. When the tracker is printing, paint uses the
 * panel's bounds and a smaller font and does not fill the background.
 */
package com.miroria.app.stimulation;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.FontFactory;
import com.miroria.api.utils.Lang;
import com.miroria.app.stimulation.resource.Resource;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JPanel;

class StimulationChart extends JPanel {
	private static final String[] strings;

	private static final long serialVersionUID = -6723585812043695143L;

	CycleTracker tracker;
	
	private Font font;

	DecimalFormat dayFormat = new DecimalFormat(strings[0]); 
	DecimalFormat valueFormat = new DecimalFormat(strings[1]);
	
	Color highlightColor = new Color(0xff, 0xff, 0xc0);

	/**
	 * Because this is a TreeMap, iteration runs in ascending day order, and paint needs that order
	 * to join each point to the one for the day before it.
	 */
	Map<Integer, DayValues> dayValues = new TreeMap<Integer, DayValues>();
	
	/**
	 * A value of -1 matches none of the day indices 0 to 27 that paint compares against, so no day
	 * label gets a frame.
	 */
	int highlightDay = -1;

	AResource bundle;
	
	public StimulationChart(CycleTracker tracker) {
		bundle = (AResource)ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
		
		this.tracker = tracker;
		font = FontFactory.getFont(strings[2], 11, 1);
		addMouseMotionListener(new ValueChartMouseMotionHandler(this));
		addMouseListener(new ValueChartMouseHandler(this));
	}
	

	void loadRecords(RecordTree records) {
		dayValues.clear();
		
		// oc is the caller's current record; it is saved here and put back after the loop, because
		// the loop moves the current record to each index in turn.
		int rc = records.getRecordCount(strings[7]);
		int oc = records.getCurrentRecord(strings[7]);
		
		for (int i = 0; i < rc; i++) {
			records.setCurrentRecord(strings[7], i);
			Variable var = records.get(strings[5], null);
			if (var == null) continue;
			int day = var.toInt();
			// Records with no day variable, or with a day outside 0 to 27, are skipped. If two
			// records have the same day, the later one replaces the earlier.
			if (day < 0 || day > 27) continue;
			double bas, ovu, max;
			// A missing value stays 0, and paint draws only values above 0, so that day gets no
			// point in that series.
			bas = ovu = max = 0.0;

			if (null != (var = records.get(strings[4], null))) bas = var.toDouble();
			if (null != (var = records.get(strings[3], null))) ovu = var.toDouble();
			if (null != (var = records.get(strings[6], null))) max = var.toDouble();
			setDay(day, new DayValues(this, (float)bas, (float)ovu, (float)max));
		}
		records.setCurrentRecord(strings[7], oc);
	}
	
	/**
	 * For a day that is not in the map, this returns a new all-zero DayValues without storing it.
	 */
	DayValues getDay(int day) {
		DayValues vals = dayValues.get(new Integer(day));
		if (vals == null) vals = new DayValues(this, 0.0f, 0.0f, 0.0f);
		return vals;
	}
	
	void setDay(int day, DayValues vals) {
		dayValues.put(new Integer(day), vals);
		repaint();
	}
	
	@Override
	public void paint(Graphics gfx) {
		Graphics2D g = (Graphics2D)gfx;
		
		Rectangle b, r;
		
		// While printing, getBounds places the chart at its position in the parent; on screen,
		// drawing starts at the panel origin.
		b = !tracker.isPrinting() ? new Rectangle(0, 0, getWidth(), getHeight()) : getBounds();
		r = tracker.insetBounds(b);

		if (tracker.isPrinting()) 
			font = FontFactory.getFont(strings[2], 9, 1);
		else {
			g.setColor(getBackground());
			g.fill(b);
		}
		
		g.setColor(Color.white);
		g.fill(r);

		if (tracker.currentCycle >= 0) {
			// For example, with r.width 560 and currentCycle 3, the column starts at r.x+60 and is
			// 20 pixels wide.
			int ch = r.x + r.width * tracker.currentCycle / 28;
			int cd = r.width / 28;
			g.setColor(highlightColor);
			g.fillRect(ch, r.y, cd, r.height);
		}
		
		g.setColor(Color.blue);
		g.draw(r);

		g.setFont(font);
		FontMetrics fm = g.getFontMetrics(font);
		
		int deltaX = r.width / 28;
		
		// There are 56 lines at half-day steps. Odd h marks a day centre, drawn dark and labelled;
		// even h marks a day boundary, drawn light. h=1 gives day 0 and h=55 gives day 27.
		for (int h = 1; h <= 56; h++) {
			int x = r.x + r.width * h / 56;
			
			g.setColor((h & 1) != 0 ? Color.darkGray : Color.lightGray);
			g.drawLine(x, r.y, x, r.y + r.height);
			
			if ((h & 1) == 0) continue;

			int day = (h - 1) / 2;
			
			String str = dayFormat.format(day);
			int stw = fm.stringWidth(str);
			
			if (day == highlightDay) {
				g.setColor(Color.lightGray);
				g.draw3DRect(x - deltaX / 2 + 1, r.y + r.height + 2, deltaX - 2, fm.getHeight() + 4, true);
			} else if (!tracker.isPrinting()) {
				g.setColor(getBackground());
				g.fillRect(x - deltaX / 2, r.y + r.height + 1, deltaX, fm.getHeight() + 6);
			}

			g.setColor(Color.black);
			g.drawString(str, x - stw / 2, r.y + r.height + fm.getAscent() + 4);
		}
		
		g.setColor(Color.black);
		String bs = bundle.getString(strings[10]);
		int bsw = fm.stringWidth(bs);
		g.drawString(bs, r.x + (r.width - bsw) / 2, r.y + r.height + fm.getAscent() + 18);
		
		// There are 11 horizontal lines at tenths of the height, and the even ones get left-scale
		// labels from 0 to 100.
		for (int i = 0; i <= 10; i++) {
			int y = r.y + r.height - r.height * i / 10;
			g.setColor(i % 2 == 0 ? Color.darkGray : Color.lightGray);
			g.drawLine(r.x, y, r.x + r.width, y);
			
			if ((i & 1) != 0) continue;
			
			String s = valueFormat.format(i * 10);
			int sw = fm.stringWidth(s);
			g.setColor(new Color(0, 128, 128));
			g.drawString(s, r.x - sw - 2, y + fm.getAscent() / 2);
		}
		
		g.setColor(new Color(0, 128, 128));
		String ts = bundle.getString(strings[11]) + strings[9] + bundle.getString(strings[12]);

		// The title is rotated by -90 degrees about its own anchor so it reads upward. The saved
		// transform is put back after the title is drawn, so later drawing is not rotated.
		AffineTransform tmp = g.getTransform(), rot = new AffineTransform();
		int x = r.x - 30;
		int y = (r.height + fm.stringWidth(ts) + fm.getAscent()) / 2, yh = 0;
		if (tracker.isPrinting()) y += r.y;
		rot.setToRotation(-Math.PI/2, x, y);
		g.transform(rot);
		g.drawString(ts, x, y);
		g.setTransform(tmp);
		
		for (int i = yh; i <= 50; i += 10) {
			// The right scale runs from 0 to 50; for example, i=50 gives iy=r.y, the top edge.
			int iy = r.y + r.height - r.height * i / 50;
			String s = dayFormat.format(i);
			
			g.setColor(Color.red);
			g.drawString(s, r.x + r.width + 4, iy + fm.getAscent() / 2);
		}
		// The break means this loop body runs only once, drawing the rotated right-side title near
		// the vertical centre.
		for (int i = yh; i <= 50; i += 10) {
			g.setColor(Color.red);
			String bps = bundle.getString(strings[8]);
			rot = new AffineTransform();
			int bpw = fm.stringWidth(bps);
			x = r.width + r.x + 40;
			y = r.y + r.height/2 + bpw/2;
			rot.setToRotation(-Math.PI/2, x, y);
			g.transform(rot);
			g.drawString(bps, x, y);
			g.setTransform(tmp);
			break;
		}
		
		// These hold the last point of each series. A stored x of 0 means no earlier point, so the
		// first point of a series is not joined to anything.
		int[] lastX = { 0, 0, 0};
		int[] lastY = { 0, 0, 0};
		
		Stroke nStroke, oStroke = new BasicStroke(4.0f);
		
		nStroke = g.getStroke();
		g.setStroke(oStroke);
		
		Iterator<Integer> days = dayValues.keySet().iterator();
		
		while (days.hasNext()) {
			Integer day = days.next();
			DayValues dValues = dayValues.get(day);
			// x is the centre of the day column; for example, with width 560, day 2 gives
			// r.x+10+40.
			x = r.width / 56 + r.x + r.width * day / 28;

			if (dValues.first > 0) {
				g.setColor(new Color(0, 128, 0));
				// The first two series are drawn against 0 to 100 and capped at 100. For example,
				// with r.height 200, a value of 50 gives y=r.y+100.
				y = r.y + r.height - (int)(r.height * Math.min(dValues.first, 100.0f) / 100.0f);
				// A point at or left of the plot's left edge is not drawn; its position is only
				// stored as the starting point for the next line.
				if (x > r.x) {
					g.fillOval(x - 3, y - 3, 6, 6);
					// Days whose value is 0 or less are skipped, so the line runs from the last
					// positive day straight to the next one.
					if (lastX[0] > 0) g.drawLine(lastX[0], lastY[0], x, y);
					lastX[0] = x;
				} else lastX[0] = x;
				lastY[0] = y;
			}

			if (dValues.second > 0) {
				g.setColor(Color.blue);
				y = r.y + r.height - (int)(r.height * Math.min(dValues.second, 100.0f) / 100.0f);
				if (x > r.x) {
					g.fillOval(x - 3, y - 3, 6, 6);
					if (lastX[1] > 0) g.drawLine(lastX[1], lastY[1], x, y);
					lastX[1] = x;
				} else lastX[1] = x;
				lastY[1] = y;
			}
			
			if (dValues.third > 0) {
				g.setColor(Color.red);
				// The third series uses the 0 to 50 scale of the right axis.
				y = r.y + r.height - (int)(r.height * Math.min(dValues.third, 50.0f) / 50.0f);
				if (x > r.x) {
					g.fillOval(x - 3, y - 3, 6, 6);
					if (lastX[2] > 0) g.drawLine(lastX[2], lastY[2], x, y);
					lastX[2] = x;
				} else lastX[2] = x;
				lastY[2] = y;
			}
		}
		
		// The previous stroke is put back so that later painting does not use the 4-pixel width.
		g.setStroke(nStroke);
	}

	static {
		// the string table is stored obfuscated and decoded once at class load
		String[] decoded = new String[13];
		// prev records which slot was just filled, so the 13 slots are filled in order from 0 to
		// 12, and the loop ends after slot 12.
		int i = 0;
		String s = "";
		int prev = -1;
		decode: while (true) {
			char[] keyChars = s.toCharArray();
			int index = 0;
			while (index < keyChars.length) {
				int key;
				switch (index % 5) {
					case 0: 
						key = 28;
						break;
					case 1: 
						key = 9;
						break;
					case 2: 
						key = 92;
						break;
					case 3: 
						key = 114;
						break;
					default: 
						key = 80;
				}
				keyChars[index] ^= key;
				index++;
			}
			decoded[i] = new String(keyChars).intern();
			switch (prev) {
				case 0: 
					i = 2;
					s = "";
					prev = 1;
					continue;
				case 1: 
					i = 3;
					s = "";
					prev = 2;
					continue;
				case 2: 
					i = 4;
					s = "";
					prev = 3;
					continue;
				case 3: 
					i = 5;
					s = "";
					prev = 4;
					continue;
				case 4: 
					i = 6;
					s = "";
					prev = 5;
					continue;
				case 5: 
					i = 7;
					s = "";
					prev = 6;
					continue;
				case 6: 
					i = 8;
					s = "";
					prev = 7;
					continue;
				case 7: 
					i = 9;
					s = "";
					prev = 8;
					continue;
				case 8: 
					i = 10;
					s = "";
					prev = 9;
					continue;
				case 9: 
					i = 11;
					s = "";
					prev = 10;
					continue;
				case 10: 
					i = 12;
					s = "";
					prev = 11;
					continue;
				case 11: 
					break decode;
				default: 
					i = 1;
					s = "";
					prev = 0;
					continue;
			}
		}
		strings = decoded;
	}

}
