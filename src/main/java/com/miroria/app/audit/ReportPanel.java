/*
 * Builds a report tab that filters the shared data items by status, record type and date range,
 * then sorts each surviving record into several statistic bucket lists and keeps running spreads
 * of the logged measurements. The constructor wires the status and type combos, the two date
 * fields and a button to listeners, and adds one tabbed split panel per WindowCloseListener
 * constant. reloadStatusOptions refills the status combo and calls refreshView, which rebuilds
 * every bucket list through recomputeBuckets and then repaints. Draw renders the first four tabs'
 * headers into the quadrants of a given rectangle.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.DateField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.metal.MetalLookAndFeel;

class ReportPanel extends AuditTabBase  {
	public ReportPanel(AuditFrame roamer) {
		super(roamer);
		
		setLayout(new BorderLayout());

		final JPanel topRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
		// The top row is the panel's first child, which is why Draw later reads the tab pane as
		// child index 1.
		add(topRow, stringTable[1]);
		topRow.add(new JLabel(stringTable[9]));

		topRow.add(statusCombo);
		statusCombo.addItemListener(new ComboSelectionListener(this));
		topRow.add(new JLabel(stringTable[12]));

		topRow.add(typeCombo);
		typeCombo.addItem(stringTable[7]);
		typeCombo.addItem(stringTable[3]);
		typeCombo.addItem(stringTable[2]);
		typeCombo.addItem(stringTable[11]);
		typeCombo.addItemListener(new TypeComboSelectionListener(this));

		topRow.add(new JLabel(AuditFrame.getResource().getString(stringTable[8])));
		topRow.add(startDate);

		topRow.add(new JLabel(AuditFrame.getResource().getString(stringTable[4])));
		topRow.add(endDate);
		startDate.addDateChangeListener(new DateChangeReloader(this));
		endDate.addDateChangeListener(new DateChangeReloadListener(this));
		addComponentListener(new PeriodSyncListener(this, roamer));

		final AButton refreshBtn = new AButton(AuditFrame.getResource()
				.getString(stringTable[6]));
		topRow.add(refreshBtn);
		refreshBtn.addActionListener(new OpenAdjusterAction(this, roamer));

		// Values are printed with no grouping separators and at least three decimals; counts use
		// their own pattern.
		valueFormat = new DecimalFormat(stringTable[0]);
		valueFormat.setGroupingUsed(false);
		valueFormat.setMinimumFractionDigits(3);
		countFormat = new DecimalFormat(stringTable[5]);
		titleFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.BOLD, 16);
		labelFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.PLAIN, 11);
		valueFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.BOLD, 11);

		final JTabbedPane folderPane = new JTabbedPane();
		// Adds one AuditSplitPanel tab for each WindowCloseListener constant, labelled with that
		// constant's toString().
		for (WindowCloseListener window : WindowCloseListener.values()) {
			folderPane.addTab(window.toString(), new AuditSplitPanel(this, window));
			if (AuditFrame.loaded) return;
		}
		add(folderPane, stringTable[10]);
	}
	
	/**
	 * Needs at least four tabs, because it casts the first four tab components to AuditSplitPanel
	 * without checking how many there are.
	 */
	public void Draw(final Graphics2D g, final Rectangle bounds, final boolean rtl) {
		final JTabbedPane folderPane = (JTabbedPane) getComponent(1);
		for (int i = 0; i < 4; i++) {
			final AuditSplitPanel profilePanel = (AuditSplitPanel)folderPane
					.getComponent(i);
			// each of the four tabs is drawn into one quadrant
			final Rectangle r2 = new Rectangle(bounds);
			// Example: bounds 0,0,400,300 gives 200x150 cells; tab 0 is at 0,0, tab 1 at 200,0,
			// tab 2 at 0,150 and tab 3 at 200,150.
			r2.width /= 2;
			r2.height /= 2;
			if (i%2 != 0) {
				r2.x += r2.width;
			}
			if (i > 1) {
				r2.y += r2.height;
			}
			profilePanel.headerPanel.drawPanel(g, r2);
			if (AuditFrame.loaded) break;
		}
	}
	
	/**
	 * Rebuilds the status choices from data.items.categories, leaving out empty names and the name
	 * that matches the type combo's first resource entry.
	 */
	void reloadStatusOptions() {
		// While the flag is set, refreshView returns at once, so selection events raised by
		// removeAllItems and addItem do not rebuild the buckets for a half-filled combo.
		refreshing = true;
		try {
			statusCombo.removeAllItems();
			for (final String status : (data.items.categories)) {
				if (status.length() > 0
						&& !status.equals(AuditFrame.getResource().getString(
								stringTable[7]))) {
					statusCombo.addItem(status);
				}
				if (AuditFrame.loaded) break;
			}
		} finally {
			refreshing = false;
		}
		// Selects the value from categoryCounter.getMax() after the flag is cleared, then
		// recomputes once by calling refreshView.
		statusCombo.setSelectedItem(data.items.categoryCounter.getMax());
		refreshView();
	}
	
	final void refreshView() {
		if (refreshing) return;
		recomputeBuckets();
		repaint(0);
	}
	
	/**
	 * Replaces every bucket list with fresh empty SampleStats, then passes over data.items once
	 * and adds each accepted record to the buckets that match its days, measure, score, kind,
	 * phase and quartile.
	 */
	private void recomputeBuckets() {
		weekdayBuckets.clear();
		for (int w = 0; w < weekdayCount; w++) {
			weekdayBuckets.add(new SampleStats(this));
			if (AuditFrame.loaded) break;
		}
		rangeBuckets.clear();
		for (int r = 0; r < rangeCount; r++) {
			rangeBuckets.add(new SampleStats(this));
			if (AuditFrame.loaded) break;
		}
		scoreBuckets.clear();
		for (int f = 0; f < scoreCount; f++) {
			scoreBuckets.add(new SampleStats(this));
			if (AuditFrame.loaded) break;
		}
		kindBuckets.clear();
		for (int t = 0; t < kindCount; t++) {
			kindBuckets.add(new SampleStats(this));
			if (AuditFrame.loaded) break;
		}
		phaseBuckets.clear();
		for (int p = 0; p < phaseCount; p++) {
			phaseBuckets.add(new SampleStats(this));
			if (AuditFrame.loaded) break;
		}
		quartileBuckets.clear();
		for (int s = 0; s < quartileCount; s++) {
			quartileBuckets.add(new SampleStats(this));
			if (AuditFrame.loaded) break;
		}

		final Date startLimit = startDate.getDate();
		final Date endLimit = endDate.getDate();
		final String selectedStatus = (String) statusCombo.getSelectedItem();
		final HashSet<Object> uniqueAuditKeys = new HashSet<Object>();
		
		// These running sums of log10 values and their squares feed stdDevs. stdDevs is not
		// cleared here, so a metric that ends with fewer than two samples keeps its earlier value.
		double sumLogValue = 0;
		double sumLogRisk = 0;
		double sumLogArea = 0;
		double sumLogVolume = 0;
		double sumSqLogValue = 0;
		double sumSqLogRisk = 0;
		double sumSqLogArea = 0;
		double sumSqLogVolume = 0;
		int countLogValue = 0;
		int countLogRisk = 0;
		int countLogArea = 0;
		int countLogVolume = 0;
		
		// A record is dropped if its date is null, its category differs from the selected status,
		// its date falls strictly before the start or strictly after the end (a null limit means
		// no bound), or days is not positive.
		for (final DataItem rec : data.items) {
			if (rec.date == null) continue;
			if (!rec.category.equals(selectedStatus)) continue;
			if (startLimit != null && rec.date.before(startLimit)) continue;
			if (endLimit != null) {
				if (rec.date.after(endLimit)) continue;
			}
			if (rec.days <= 0) continue;
			// Modes 1, 2 and 3 also require the category to be "2", "1" or "0". In every mode,
			// only the first record seen for a given key is counted.
			if (mode > 0) {
				if (mode == 1 && !"2".equals(rec.category)) continue;
				if (mode == 2 && !"1".equals(rec.category)) continue;
				if (mode == 3 && !"0".equals(rec.category)) continue;
				if (uniqueAuditKeys.contains(rec.key)) continue;
				
			} else {
				if (uniqueAuditKeys.contains(rec.key)) continue;
			}
			uniqueAuditKeys.add(rec.key);
			// one bucket per week from week 8 to 13, plus a total bucket
			final int week = rec.days / 7 - 8;
			if (week >= 0 && week < 6) {
				addToBucket(rec, weekdayBuckets.get(week), rec.days);
			}
			addToBucket(rec, weekdayBuckets.get(6), rec.days);
			if (rec.measure > 0) {
				// Example: measure 57 gives 5-4 = 1. Measure 35 (index -1) and measure 130 (index
				// 9) land only in total bucket 8.
				int rk = (int) (rec.measure / 10f) - 4;
				if (rk >= 0 && rk < 8) {
					addToBucket(rec, rangeBuckets.get(rk), rec.measure);
				}
				addToBucket(rec, rangeBuckets.get(8), rec.measure);
			}
			if (rec.score > 0) {
				// Scores 1 to 5 map to buckets 0 to 4, and bucket 5 is the total. Other scores are
				// ignored.
				if (rec.score < 6) {
					addToBucket(rec, scoreBuckets.get(rec.score - 1), rec.score - 1);
					addToBucket(rec, scoreBuckets.get(5), rec.score - 1);
				}
			}
			if (rec.kind > 0) {
				// Kinds 1 and 2 map to buckets 0 and 1, and bucket 2 is the total.
				if (rec.kind < 3) {
					addToBucket(rec, kindBuckets.get(rec.kind - 1), rec.kind - 1);
					addToBucket(rec, kindBuckets.get(2), rec.kind - 1);
				}
			}
			// ph is 1 for a positive phase and 0 otherwise, including negative phases. ph2 copies
			// it, so the range test always passes and the body runs exactly once.
			for (int ph = rec.phase > 0 ? 1 : 0, ph2 = ph;; ) {
				if (ph2 >= 0 && ph2 < 2) {
					addToBucket(rec, phaseBuckets.get(ph), ph);
					addToBucket(rec, phaseBuckets.get(2), ph);
				}
				break;
			}
			// quartile indexes the list directly, so it must be below quartileCount. Bucket 3 also
			// receives every counted record as the total.
			if (rec.quartile >= 0) {
				addToBucket(rec, quartileBuckets.get(rec.quartile), rec.quartile);
				addToBucket(rec, quartileBuckets.get(3), rec.quartile);
			}
			if (!Double.isNaN(rec.value) && rec.value > 0) {
				// The base-10 logarithm is taken as ln(x)/ln(10).
				sumLogValue += Math.log(rec.value) / Math.log(10.0);
				sumSqLogValue += (Math.log(rec.value) / Math.log(10.0)) * (Math.log(rec.value) / Math
						.log(10.0));
				countLogValue++;
			}
			if (!Double.isNaN(rec.risk) && rec.risk > 0) {
				sumLogRisk += Math.log(rec.risk) / Math.log(10.0);
				sumSqLogRisk += (Math.log(rec.risk) / Math.log(10.0)) * (Math.log(rec.risk) / Math
						.log(10.0));
				countLogRisk++;
			}
			if (!Double.isNaN(rec.area) && rec.area > 0) {
				sumLogArea += Math.log(rec.area) / Math.log(10.0);
				sumSqLogArea += (Math.log(rec.area) / Math.log(10.0)) * (Math.log(rec.area) / Math
						.log(10.0));
				countLogArea++;
			}
			if (!Double.isNaN(rec.volume) && rec.volume > 0) {
				sumLogVolume += Math.log(rec.volume) / Math.log(10.0);
				sumSqLogVolume += (Math.log(rec.volume) / Math.log(10.0))
						* (Math.log(rec.volume) / Math.log(10.0));
				countLogVolume++;
			}
			// This is the sample standard deviation sqrt((Σx² − (Σx)²/n)/(n−1)), updated after
			// each record. Example: values 10 and 100 give logs 1 and 2, so Σ=3 and Σx²=5, and
			// sqrt((5−4.5)/1) ≈ 0.707.
			if (countLogValue >= 2) {
				stdDevs[0] = Math.sqrt((sumSqLogValue - (sumLogValue * (sumLogValue / countLogValue)))
						/ (countLogValue - 1));
			}
			if (countLogRisk >= 2) {
				stdDevs[1] = Math.sqrt((sumSqLogRisk - (sumLogRisk * (sumLogRisk / countLogRisk)))
						/ (countLogRisk - 1));
			}
			if (countLogArea >= 2) {
				stdDevs[2] = Math.sqrt((sumSqLogArea - (sumLogArea * (sumLogArea / countLogArea)))
						/ (countLogArea - 1));
			}
			if (countLogVolume >= 2) {
				stdDevs[3] = Math.sqrt((sumSqLogVolume - (sumLogVolume * (sumLogVolume / countLogVolume)))
						/ (countLogVolume - 1));
			}
			if (AuditFrame.loaded) break;
		}
	}
	
	/**
	 * Index 0 to 3 stands for value, risk, area and volume. A metric is updated only when the
	 * record has it as a positive non-NaN number, so one bucket can hold a different count for
	 * each metric. sums gathers v, the bucket's own axis value, while logSums gathers the log10 of
	 * the metric.
	 */
	void addToBucket(final DataItem rec, final SampleStats b, final double v) {
		if (!Double.isNaN(rec.value) && rec.value > 0) {
			b.sums[0] += v;
			b.logSums[0] += Math.log(rec.value) / Math.log(10.0);
			b.counts[0]++;
		}
		if (!Double.isNaN(rec.risk) && rec.risk > 0) {
			b.sums[1] += v;
			b.logSums[1] += Math.log(rec.risk) / Math.log(10.0);
			b.counts[1]++;
		}
		if (!Double.isNaN(rec.area) && rec.area > 0) {
			b.sums[2] += v;
			b.logSums[2] += Math.log(rec.area) / Math.log(10.0);
			b.counts[2]++;
		}
		if (!Double.isNaN(rec.volume) && rec.volume > 0) {
			b.sums[3] += v;
			b.logSums[3] += Math.log(rec.volume) / Math.log(10.0);
			b.counts[3]++;
		}
	}
	
	/**
	 * The baseline is placed at the top plus the font ascent, so the text hangs from the top edge,
	 * with a 2-pixel right margin. Example: x 10, width 100 and text width 30 give x = 78.
	 */
	static void drawRightAligned(final Graphics2D g, final String text, final Rectangle b) {
		final int width = g.getFontMetrics().stringWidth(text);
		final int height = g.getFontMetrics().getAscent();
		g.drawString(text, b.x + b.width - width - 2, b.y + height);
	}
	
	static void drawCentered(final Graphics2D g, final String text, final Rectangle b) {
		final int width = g.getFontMetrics().stringWidth(text);
		final int height = g.getFontMetrics().getAscent();
		// Integer halving can shift an odd-width text one pixel left.
		g.drawString(text, b.x + b.width / 2 - width / 2, b.y + height);
	}

	DecimalFormat valueFormat;
	DecimalFormat countFormat;
	DateField startDate = new DateField();
	DateField endDate = new DateField();
	AComboBox statusCombo = new AComboBox();
	AComboBox typeCombo = new AComboBox();
	String selectedStatus;
	int mode;
	/**
	 * Each count is the number of range buckets plus one total bucket, except the quartile list,
	 * where the last bucket is shared.
	 */
	private final int weekdayCount = 7;
	ArrayList<SampleStats> weekdayBuckets = new ArrayList<SampleStats>(weekdayCount);
	private final int rangeCount = 9;
	ArrayList<SampleStats> rangeBuckets = new ArrayList<SampleStats>(rangeCount);
	private final int scoreCount = 6;
	ArrayList<SampleStats> scoreBuckets = new ArrayList<SampleStats>(scoreCount);
	private final int kindCount = 3;
	ArrayList<SampleStats> kindBuckets = new ArrayList<SampleStats>(kindCount);
	private final int phaseCount = 3;
	ArrayList<SampleStats> phaseBuckets = new ArrayList<SampleStats>(phaseCount);
	private final int quartileCount = 4;
	ArrayList<SampleStats> quartileBuckets = new ArrayList<SampleStats>(quartileCount);
	double[] stdDevs = new double[4];
	Font titleFont;
	Font labelFont;
	Font valueFont;
	/**
	 * Set only while reloadStatusOptions rebuilds the status combo.
	 */
	boolean refreshing;
	private static final String[] stringTable;
	// string table, each entry XOR-decoded with a five-value key
	static {
		final String[] strings = new String[13];
		int index = -1;
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		strings[++index] = "".intern();
		// Each char is XORed with one of five constants chosen by its position mod 5. b stays
		// equal to the length while a is in range, so every char is handled once.
		for (int index2 = 0; index2 < strings.length; index2++) {
			final char[] rebuild = strings[index2].toCharArray();
			for (int a = 0, b = rebuild.length; b > a;) {
				final char c = rebuild[a];
				switch (a % 5) {
				case 0:
					rebuild[a] = (char) (c ^ 51);
					break;
				case 1:
					rebuild[a] = (char) (c ^ 92);
					break;
				case 2:
					rebuild[a] = (char) (c ^ 83);
					break;
				case 3:
					rebuild[a] = (char) (c ^ 70);
					break;
				default:
					rebuild[a] = (char) (c ^ 49);
				}
				b = rebuild.length / (a / rebuild.length + 1);
				++a;
			}
			final String temp = new String(rebuild).intern();
			strings[index2] = temp;
		}
		stringTable = strings;
	}
}
