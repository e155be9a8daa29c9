/*
 * Draws a histogram of bin counts with y-axis ticks, x-axis values, a normal curve of width
 * bandwidth centred on center, and an n, mean and SD readout taken from a DescriptiveStatistics.
 * Callers set counts, stats and the axis fields; Recalc must run before Draw, since the maxCount
 * it sets scales every bar and tick. Draw shrinks the given rectangle into a plot area to leave
 * room for labels, then draws axes, bars, curve and statistics in that order. Threshold values set
 * through setThresholds switch the statistics text between a normal and an alert colour.
 */
package com.miroria.app.audit;

import com.miroria.api.utils.FontFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.text.NumberFormat;

import org.apache.commons.math.stat.descriptive.DescriptiveStatistics;

/**
 * Tab showing a histogram of the values together with a fitted normal curve
 * and summary statistics.
 */
public class DistributionPanel extends AuditTabBase {
	String label = AuditFrame.caption;
	String caption = AuditFrame.caption;
	public double minValue;
	public double maxValue;
	public double rangeStart;
	public double rangeEnd;
	public double step;
	public double offset;
	public double scale;
	/**
	 * Mean of the plotted normal curve, in the same units as startX.
	 */
	public double center;
	/**
	 * Standard deviation of the plotted curve; 0 or less hides the curve, and the SD colour check
	 * divides by it.
	 */
	public double bandwidth = .1;
	/**
	 * One entry per bin, drawn left to right from startX; Recalc, total and Draw all read it, so
	 * it must be set first.
	 */
	public int[] counts;
	/**
	 * Y-axis maximum set by Recalc; Draw divides by it for every bar and tick.
	 */
	public int maxCount;
	/** Median, mean and SD of the log10 values, and the percentage outside the reference limit, of the last Recalc. */
	public double median;
	public double mean;
	public double deviation;
	public double percent;
	protected String xLabel = "";
	protected String yLabel = "";
	/**
	 * Value under the first bin; each next bin adds stepX.
	 */
	protected double startX = -1;
	protected double stepX = .1;
	protected int tickText = 21;
	/**
	 * Colour of the normal curve.
	 */
	protected Color highlightColor = new Color(180, 0, 0);
	private double meanLowThreshold;
	private double meanHighThreshold;
	private double deviationLowThreshold;
	private double deviationHighThreshold;
	/**
	 * 0, the default, turns off the threshold colouring in Draw.
	 */
	private int sampleThreshold;
	private Color normalColor = new Color(0, 130, 0);

	public DistributionPanel(AuditFrame auditFrame) {
		super(auditFrame);
		this.addComponentListener(new DistributionRecalcOnShowListener(this));
	}

	/**
	 * Sets the limits outside of which the statistics are drawn in the alert
	 * color. The deviation limits are relative to the bandwidth; a sample count
	 * of 0 disables the coloring.
	 */
	protected void setThresholds(int sampleCount, double lowMeanThreshold, double highMeanThreshold, double lowStdDevThreshold, double highStdDevThreshold) {
		sampleThreshold = sampleCount;
		meanLowThreshold = lowMeanThreshold;
		meanHighThreshold = highMeanThreshold;
		deviationLowThreshold = lowStdDevThreshold;
		deviationHighThreshold = highStdDevThreshold;
	}

	/**
	 * Sets the axis maximum to the largest bin count, at least 10, rounded up
	 * to a multiple of 10.
	 */
	public void Recalc() {
		boolean z = AuditFrame.loaded;
		// Copies mean and SD from stats into fields. Example: counts {3, 23, 7} give 23, rounded
		// up to 30; counts all below 10 keep 10.
		this.mean = stats.getMean();
		this.deviation = stats.getStandardDeviation();
		this.maxCount = 10;
		for (int count : this.counts) {
			if (z) {
				break;
			}
			if (count > this.maxCount) {
				this.maxCount = count;
			}
		}
		while (this.maxCount % 10 != 0) {
			this.maxCount++;
			if (z) {
				break;
			}
		}
	}

	/**
	 * Sum of all bin counts, also returned by getCount; with AuditFrame.loaded true it returns
	 * after the first bin.
	 */
	int total() {
		boolean z = AuditFrame.loaded;
		int i = 0;
		int[] iArr = this.counts;
		int length = iArr.length;
		int i2 = 0;
		while (i2 < length) {
			int i3 = iArr[i2];
			if (z) {
				return i3 + i;
			}
			i += i3;
			i2++;
			if (z) {
				break;
			}
		}
		return i;
	}

	/**
	 * z selects a compact form: white background, a font size argument of 8 instead of 11, fewer x
	 * labels and smaller statistics text.
	 */
	public void Draw(Graphics2D graphics2D, Rectangle rectangle, boolean z) {
		boolean z2 = AuditFrame.loaded;
		graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		Stroke stroke = graphics2D.getStroke();
		// Only in compact mode is the area filled white; the flag is then reset, so getFont
		// receives false whenever AuditFrame.loaded is false.
		int i = z ? 1 : 0;
		if (!z2) {
			if (i != 0) {
				graphics2D.setColor(Color.white);
				graphics2D.fillRect(rectangle.x, rectangle.y,
						rectangle.width, rectangle.height);
			}
			i = 0;
		}
		int i2 = z ? 1 : 0;
		if (!z2) {
			i2 = i2 != 0 ? 8 : 11;
		}
		Font font = FontFactory.getFont(i != 0, i2, 0);
		int height = graphics2D.getFontMetrics(font).getHeight();
		int charWidth = graphics2D.getFontMetrics(font).charWidth('X');
		graphics2D.setFont(font);
		graphics2D.setColor(Color.black);
		// r becomes the plot area: one line kept free above, the width of the maxCount label on
		// the left, one character on the right and two lines below for the x values.
		Rectangle r = new Rectangle(rectangle);
		r.width -= charWidth;
		r.y += height;
		String s = this.maxCount + " ";
		int stringWidth = graphics2D.getFontMetrics(font).stringWidth(s);
		r.x += stringWidth;
		r.width -= stringWidth;
		r.height -= height * 2;
		int labelLength = this.xLabel.length();
		if (!z2) {
			int stringWidth2;
			if (labelLength > 0) {
				stringWidth2 = graphics2D.getFontMetrics(font)
						.stringWidth(this.xLabel);
				graphics2D.drawString(
						this.xLabel,
						rectangle.x + (rectangle.width / 2) - (stringWidth2 / 2),
						(rectangle.y + rectangle.height)
								- graphics2D.getFontMetrics(font).getDescent());
				// Reserves another line plus the descent at the bottom for the centred x label.
				r.height -= height
						+ graphics2D.getFontMetrics(font).getDescent();
			}
			labelLength = this.yLabel.length();
		}
		if (z2 || labelLength > 0) {
			if (!z2) {
				labelLength = graphics2D.getFontMetrics(font).stringWidth(this.yLabel);
			}
			graphics2D.drawString(this.yLabel, rectangle.x + 2,
					rectangle.y + (rectangle.height / 2));
			// Shifts the plot right past the y label, which sits at mid height near the left edge.
			r.x += charWidth + labelLength;
			r.width -= charWidth + labelLength;
		}
		// Plot background: a fade, a sunken 3D border, then solid black left and bottom axes on
		// top.
		AuditFrame.FadeRect(graphics2D, r, AuditColors.fadeColor);
		try {
			graphics2D.draw3DRect(r.x, r.y, r.width, r.height, false);
		} catch (Exception unused) {
			graphics2D.drawRect(r.x, r.y, r.width, r.height);
		}
		graphics2D.setColor(Color.black);
		graphics2D.drawLine(r.x, r.y, r.x, r.y + r.height);
		graphics2D.drawLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height);
		// Picks the y tick step from 1, 2, 10, 20, 100, 200, ..., alternating x2 and x5 until it
		// reaches maxCount / 20. Example: maxCount 100 gives a limit of 5, so d goes 1, 2, 10 and
		// ticks fall at 10, 20, ..., 100.
		boolean z3 = true;
		double d = 1.0d;
		while (d < this.maxCount / 20.0d) {
			if (z3) {
				d *= 2.0d;
				if (z2) {
					d *= 5.0d;
				}
			} else {
				d *= 5.0d;
			}
			z3 = !z3;
			if (z2) {
				break;
			}
		}
		double d2 = d;
		while (true) {
			if (d2 <= this.maxCount) {
				// Tick height is the tick's share of the plot height; with a plot 200 px high and
				// maxCount 100, the tick at 50 sits 100 px above the bottom.
				int i3 = (r.y + r.height)
						- ((int) (((r.height * d2) / this.maxCount)));
				graphics2D.drawLine(r.x - (charWidth / 3), i3, r.x, i3);
				String format = NumberFormat.getInstance().format(d2);
				int stringWidth3 = graphics2D.getFontMetrics(font)
						.stringWidth(format);
				if (z2) {
					break;
				}
				// Values are right-aligned 4 px left of the axis and lowered by the descent to sit
				// level with the tick.
				graphics2D.drawString(format, (r.x - stringWidth3) - 4,
						i3 + graphics2D.getFontMetrics(font).getDescent());
				d2 += d;
				if (z2) {
					break;
				}
			} else {
				break;
			}
		}
		int length = this.counts.length;
		// Integer bin width: 500 px over 21 bins gives 23, so the bins cover 483 px.
		int i4 = r.width / length;
		double d3 = this.startX;
		for (int i5 = 0; i5 < length; i5++) {
			int i8 = r.x + (i5 * i4) + (i4 / 2);
			if (z2) {
				break;
			}
			// in compact mode only every second bin gets a tick
			if (i5 % 2 == 0 || !z) {
				graphics2D.drawLine(i8, (r.y + r.height)
						+ (height / 3), i8, r.y + r.height);
			}
			// values under every second bin, every fourth in compact mode
			if (i5 % (z ? 4 : 2) == 0) {
				String format2 = NumberFormat.getNumberInstance()
						.format(d3);
				int stringWidth4 = graphics2D.getFontMetrics(font)
						.stringWidth(format2);
				graphics2D.drawString(format2, i8 - (stringWidth4 / 2),
						((r.y + r.height) + graphics2D.getFontMetrics(font)
								.getAscent()) + 4);
			}
			// Rounding keeps the running sum of stepX from drifting, so a label reads 0.3 and not
			// 0.30000000000000004.
			d3 = roundToStep(d3 + this.stepX);
		}
		int i6 = 0;
		for (int i10 = 0; i10 < length; i10++) {
			if (z2) {
				break;
			}
			if (this.counts[i10] > 0) {
				int i12 = r.x + (i4 * i10);
				int i13 = r.y + r.height;
				// Bar height scaled so maxCount fills the plot; integer division truncates, e.g.
				// count 7 of maxCount 30 in 200 px gives 46.
				int i14 = (this.counts[i10] * r.height) / this.maxCount;
				graphics2D.setColor(Color.lightGray);
				graphics2D.fillRect(i12, i13 - i14, i4, i14);
				graphics2D.setColor(Color.black);
				graphics2D.drawRect(i12, i13 - i14, i4, i14);
				i6 += this.counts[i10];
			}
		}
		if (!z2) {
			if (this.bandwidth > 0.0d) {
				graphics2D.setColor(this.highlightColor);
				// d4 is 2·bandwidth² and d5 the density peak 1/(√(2π)·bandwidth); d7 sums the
				// density at each bin's x value, centred on 0 here rather than on center.
				double d4 = (2.0d * this.bandwidth) * this.bandwidth;
				double d5 = 1.0d / (Math.sqrt(6.283185307179586d) * this.bandwidth);
				double d6 = this.startX;
				double d7 = 0.0d;
				for (int i15 = 0; i15 < length; i15++) {
					d7 += d5 * Math.exp(-((d6 * d6) / d4));
					d6 += this.stepX;
				}
				// scales the normal curve to the total count of the bars
				double d8 = i6 / d7 / this.maxCount;
				graphics2D.setStroke(new BasicStroke(2.0f));
				double d9 = this.startX;
				int i16 = 0;
				int i17 = 0;
				// Takes four samples per bin from the first bin centre to the last, (length−1)·4+1
				// points joined by straight segments; each sample moves a quarter bin width in
				// pixels and a quarter of stepX in value.
				for (int i18 = 0; i18 <= (length - 1) * 4; i18++) {
					double exp = d8
							* d5
							* Math.exp(-(((d9 - this.center) * (d9 - this.center)) / d4));
					// Curve height is scaled to the plot height less half a line and raised 2 px
					// off the bottom axis.
					int i19 = ((r.y + r.height) - 2)
							- ((int) (exp * (r.height - (height / 2))));
					int i20 = r.x
							+ (i18 * i4)
							/ 4
							+ (i4 / 2);
					if (i18 > 0) {
						graphics2D.drawLine(i16, i17, i20, i19);
					}
					d9 += this.stepX / 4.0d;
					i16 = i20;
					i17 = i19;
				}
				graphics2D.setStroke(stroke);
			}
			if (this.stats.getN() > 0) {
				graphics2D.setColor(Color.black);
				graphics2D.setFont(graphics2D.getFont().deriveFont(Font.BOLD,
						z ? 8.0f : 14.0f));
				int i21 = rectangle.x
						+ rectangle.width
						- (z ? 100 : 160);
				int i22 = rectangle.y + (z ? 30 : 50);
				if (this.sampleThreshold > 0) {
					// With thresholds on, an n below sampleThreshold is drawn in the alert colour.
					graphics2D.setColor(this.stats.getN() < this.sampleThreshold ? this.alertColor : this.normalColor);
				}
				graphics2D.drawString(
						String.format(strings[2], this.stats.getN()),
						i21, i22);
				double mean = this.stats.getMean();
				if (this.sampleThreshold > 0) {
					// A mean below the low limit or above the high limit is drawn in the alert
					// colour; values equal to a limit count as normal.
					graphics2D.setColor(mean < this.meanLowThreshold ? this.alertColor
							: (mean > this.meanHighThreshold ? this.alertColor
									: this.normalColor));
				}
				graphics2D.drawString(String.format(strings[1], mean), i21,
						i22 + 20);
				double standardDeviation = this.stats
						.getStandardDeviation();
				if (this.sampleThreshold > 0) {
					// SD is checked as a multiple of bandwidth; SD 0.15 with bandwidth 0.1 gives
					// 1.5, compared with the two deviation limits.
					graphics2D.setColor((standardDeviation / this.bandwidth) < this.deviationLowThreshold ? this.alertColor
							: ((standardDeviation / this.bandwidth) > this.deviationHighThreshold ? this.alertColor
									: this.normalColor));
				}
				graphics2D.drawString(String.format(strings[0],
						standardDeviation), i21, i22 + 40);
				// Resets the colour so later drawing does not inherit a threshold colour.
				graphics2D.setColor(Color.black);
			}
		}
	}

	/**
	 * Rounds to as many decimals as the step width needs.
	 */
	protected double roundToStep(double value) {
		boolean loaded = AuditFrame.loaded;
		// The multiplier is the power of ten that lifts stepX to at least 1: 0.1 gives 10, and
		// 0.05 gives 100 (0.05, 0.5, 5). A step of 1 or more rounds to whole numbers.
		double multiplier = 1.0D;
		double stepSize = this.stepX;

		while (stepSize < 1.0D) {
			multiplier *= 10.0D;
			stepSize *= 10.0D;
			if (loaded) {
				return stepSize;
			}
		}

		return Math.round(value * multiplier) / multiplier;
	}

	int getCount() {
		return total();
	}

	void setFilter(String filter) {
		setLabel(filter);
	}

	void setLabel(String str) {
		this.label = str;
	}

	void setCaption(String str) {
		this.caption = str;
	}

	private Color alertColor = new Color(140, 0, 0);
	/**
	 * Source of n, mean and SD for both Recalc and the statistics readout in Draw.
	 */
	DescriptiveStatistics stats = new DescriptiveStatistics();
	private static final String[] strings;

	static {
		// Format patterns for the three statistics lines, filled at class load: index 2 takes n, 1
		// the mean, 0 the SD.
		String[] encoded = { "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			// each character is XOR-ed with a five-value key, cycling by position
			while (position < chars.length) {
				int key;
				switch (position % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 66;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 70;
					break;
				}
				chars[position] = (char) (chars[position] ^ key);
				position++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}

}
