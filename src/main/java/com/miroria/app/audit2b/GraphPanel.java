package com.miroria.app.audit2b;

import com.miroria.api.biochemistry.Biochemistry;
import com.miroria.api.data.Dictionary;
import com.miroria.api.utils.AResource;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;

class GraphPanel extends JComponent {

	final AuditOverviewPanel owner;
	String analyteCode;		// an analyte code
	String itemdsc;
	int points = 0;
	int verticalScale = 1;
	double maxlog;
	double minlog;
	double lastlog;
	private static final String[] texts = { decode(""), decode("") };

	GraphPanel(AuditOverviewPanel owner, String analyteCode) {
		super();
		this.owner = owner;
		this.analyteCode = analyteCode;
	}

	/**
	 * Decodes a stored text by a rotating XOR key.
	 */
	private static String decode(String s) {
		final int[] key = { 37, 71, 28, 118, 75 };
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		return new String(chars).intern();
	}

	private void computeScale() {
		String typeName;
		itemdsc = (String)owner.typeCombo.getSelectedItem();
		points = 0;
		double sum = 0, size, mult = 0;
		//
		// Use the measurements of the selected type, or of every item when the shared entry is selected
		//
		typeName = (String)owner.typeCombo.getSelectedItem();
		double log;
		String matchAll = AuditFrame.messages.getString(texts[0]);
		for (int i=0; i<owner.frame.data.size(); i++) {
			DataItem item = owner.frame.data.get(i);
			if ((item.endDate == null) || (item.endDate.before(owner.frame.periodStart)) || (item.endDate.after(owner.frame.periodEnd)))
				continue;

			Measurement m;
			if (item.label.equals(typeName) || typeName.equals(matchAll)) {
				m = item.attributes.get(this.analyteCode);
			} else {
				continue;
			}

			if (m == null)
				continue;
			log = m.concentration;
			if (Double.isNaN(log))
				continue;
			if (log == 0.0)
				continue;

			// running sum of the logs; keep its largest absolute value
			sum += Math.log10(log);
			size = Math.abs(sum);
			if (size > mult)
				mult = size;
			points++;
		}

		double div = 1.0;
		int r;
		while (mult >= div) {
			div += 0.2;
		}
		div = Math.round(div * 100.0) / 100.0;	// round to 2 decimal places

		// raise the scale to the next whole number
		if (div < 10.0)
			r = (int) (div + 1.0);
		else if (div < 100.0)
			r = (int) ((div * 10.0 + 10.0) / 10.0);
		else
			r = (int) ((div * 100.0 + 100.0) / 100.0);

		log = r;

		verticalScale = (int)log;
		lastlog = 0;
		minlog = 99999999;
		maxlog = 0;

	}

	/**
	 * Paint the graph.
	 */
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle rect = getBounds();

		// Draw background
		g2d.setColor(Color.white);
		g2d.fillRect(2, 2, rect.width - 4, rect.height - 4);

		// Draw chart title - get analyte name
		g2d.setColor(Color.black);
		g2d.setFont(owner.titleFont);
		String s = Dictionary.getLabel(Biochemistry.getAnalyteValue(analyteCode));
		FontMetrics fm = g2d.getFontMetrics();
		int stringwidth = fm.stringWidth(s);
		g2d.drawString(s, (rect.width - stringwidth) / 2, 18);

		// Rotate and draw axis caption
		g2d.setFont(owner.boldFont);

		// Rotate - rotate 90 degrees anticlockwise
		AffineTransform oldXform = g2d.getTransform();
		// note: this rotates about origin(0,0)
		// Also negative rotation
		g2d.rotate(-0.5 * Math.PI);
		// note: translate amounts are based on unrotated axes
		g2d.translate(-1* (rect.y + (rect.height/2)),0);
		// draw the caption along the Y axis
		g2d.drawString(texts[1], (rect.y - 30), 14);
		// now restore the original
		g2d.setTransform(oldXform);

		computeScale();

		// This is the rectangle of the area around the graph
		Rectangle r = new Rectangle(50, 20, rect.width - 60, rect.height - 30);

		// Draw vertical axis
		g2d.drawLine(r.x, r.y, r.x, r.y + r.height);

		// Draw horizontal axis
		int y = r.y + (r.height / 2);
		g2d.drawLine(r.x, y, r.x + r.width, y);

		/**
		* If maximum multiplier is greater than 10 or 100, then
		* scale points on vertical axis in multiples of 10
		*/
		int c = 1;
		for (int m = verticalScale; m > 10; m /= 10) {
			c *= 10;
		}

		// Display multiples of 10
		for (int m = 0; m <= verticalScale; m += c) {

			// Calculate offset
			int offset = ((m * r.height) / (2 * verticalScale));
			g2d.drawString(" " + m, 23, y - offset + 4);
			if (m > 0)
				g2d.drawString("" + m, 23, y + offset + 4);
		}

		// Draw horizontal points
		double increment = (double) r.width / (double) points;
		if (points > 300) {
			g2d.setStroke(owner.thinStroke);
			final double levels[] = { 1.1d, 1.05d, 1.0d, 0.95d, 0.9d };
			int xo = r.x + 16;
			int yo = r.y + (r.height / 4);
			int coef = 16;

			// Scale data
			g2d.setFont(owner.boldFont.deriveFont(8));
			int y1 = yo - (int) ((Math.log(levels[0]) / Math.log(10)) * points / coef * r.height / (verticalScale * 2));
			int y2 = yo - (int) ((Math.log(levels[1]) / Math.log(10)) * points / coef * r.height / (verticalScale * 2));
			int offset = Math.abs(y1 - y2);
			if (offset <= g2d.getFontMetrics().getHeight())
				coef = 8;

			for (double level : levels) {
				int y3 = yo - (int) ((Math.log(level) / Math.log(10)) * points / coef * r.height / (verticalScale * 2));
				g2d.drawLine(xo, yo, xo + (int) (increment * points / coef), y3);
				g2d.drawString("" + level, xo + (int) (increment * points / coef) + 4, y3 + 4);
			}
		}
		int step = points > 20 ? 10 : 1;
		if (points > 200)
			step = 100;
		if (points > 2000)
			step = 1000;
		if (points > 20000)
			step = 10000;

		g2d.setFont(owner.boldFont);
		for (int i = 1; i < points; i++) {
			if ((i % step) != 0)
				continue;

			int x = r.x + (int) (increment * i);
			int labelY = r.y + (r.height / 2) - 4;
			String number = "" + i;
			int stringwidth2 = g2d.getFontMetrics().stringWidth(number);
			// skip labels that would reach over the vertical axis
			if ((x - (stringwidth2 / 2)) > (r.x + 2))
				g2d.drawString(number, x - (stringwidth2 / 2), labelY);
		}
		g2d.setStroke(owner.thickStroke);

		Color color = new Color(0, 0, 128);
		String typeName = (String)owner.typeCombo.getSelectedItem();
		double mult = 0;
		double log = 0;
		int lastx = r.x;
		int lasty = y;
		String lastdate = "";
		int count = 0;
		String matchAll = AuditFrame.messages.getString(texts[0]);
		for (int i = 0; i < owner.frame.data.size(); i++) {
			DataItem item = owner.frame.data.get(i);
			if ((item.endDate == null) || (item.endDate.before(owner.frame.periodStart)) || (item.endDate.after(owner.frame.periodEnd)))
				continue;

			Measurement m;
			if (item.label.equals(typeName) || typeName.equals(matchAll))
				m = item.attributes.get(this.analyteCode);
			else
				continue;

			if (m == null)
				continue;

			// Calculate log value
			log = m.concentration;
			if (Double.isNaN(log))
				continue;
			if (log == 0.0)
				continue;

			log = Math.log(log) / Math.log(10);
			mult += log;

			if (mult > maxlog)
				maxlog = mult;
			if (mult < minlog)
				minlog = mult;
			lastlog = mult;

			int x = r.x + (int) (increment * count);
			int pointY = r.y + (r.height / 2) - (int) ((mult * r.height) / (2 * verticalScale));
			g2d.setColor(color);
			g2d.drawLine(lastx, lasty, x, pointY);
			lastx = x;
			lasty = pointY;
			String s2 = m.label;
			if (s2.length() > 0 && !s2.equalsIgnoreCase(lastdate)) {
				lastdate = s2;
				g2d.setColor(Color.blue);
				g2d.setStroke(owner.thinStroke);
				g2d.drawLine(x, r.y + 20, x, r.y + r.height - 20);
				g2d.setStroke(owner.thickStroke);
				g2d.drawString(s2, x - (g2d.getFontMetrics().stringWidth(s2) / 2), r.y + r.height + 6);
			}
			if ((count > 0) && (count % step == 0)) {
				g2d.setColor(Color.black);
				s = owner.dateFormat.format(item.endDate);
				int stringwidth2 = g2d.getFontMetrics().stringWidth(s);
				if (((x - (stringwidth2 / 2)) > (r.x + 2)) &&
					((x + (stringwidth2 / 2)) < ((rect.x + rect.width) - 2)))
					g2d.drawString(s, x - (stringwidth2 / 2), y + 14);
			}
			count++;

		}
		if (AResource.glassBoxMode) {
			AuditFrame.glassBoxFlag = !AuditFrame.glassBoxFlag;
		}
	}
}
