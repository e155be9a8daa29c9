/*
 * Shows a histogram of how far each measurement lies from its item's low-risk threshold, with
 * combo boxes for operator and category, a mode box and a numeric threshold field above the chart.
 * Recalc walks frame.data under the public operator, filter, sortOrder and minCount fields,
 * filling counts and the low, mid and high tallies that Draw paints and buildReport prints.
 * buildReport overwrites those same fields to compute each operator and category in turn, then
 * restores them and calls Recalc again so the chart matches the controls. The fill methods rebuild
 * the boxes with the updating flag set.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.utils.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Extends DistributionPanel, whose fields (startX, stepX, tickText, counts, maxCount, minValue,
 * offset) this class sets or reads; counts holds one bin per tick.
 */
class ResultPanel extends DistributionPanel
{
	/**
	 * Read by Recalc: 2 walks the data from the last item back, 1 and 2 stop once minCount items
	 * are binned, 3 skips the first minCount minus one matching items, and 0 applies no limit.
	 */
	public    int       sortOrder;
	/**
	 * Set from the threshold field by onThresholdChanged; Recalc only uses it when sortOrder is 1,
	 * 2 or 3.
	 */
	public    int       minCount;
	public    Operator  operator = Operator.getOperatorAll ();
	/**
	 * Starts as the resource text at STRINGS[8], which Recalc treats as no category restriction.
	 */
	public    String    filter = AuditFrame.getResource().getString(STRINGS[8]);
	
	/**
	 * Tallies from the last Recalc; total is lowCount plus midCount, while highCount is counted
	 * separately against the medium threshold.
	 */
	int lowCount;
	int midCount;
	int highCount;
	double sum;
	int    total;
	/**
	 * Dates of the first and last accepted item in walk order; startDate stays null when nothing
	 * matched, which buildReport uses to skip an entry.
	 */
	Date   startDate;
    Date   endDate;

	JLabel     operatorLabel = new JLabel ();
	AComboBox  operatorBox = new AComboBox ();
	JLabel     categoryLabel = new JLabel ();
	AComboBox  categoryBox = new AComboBox ();
	JLabel     thresholdLabel = new JLabel ();
	AComboBox  modeBox = new AComboBox ();
	NumericTextField thresholdField = new NumericTextField ("", 5);

	/**
	 * Held true while a combo box is being refilled and reset in a finally block.
	 */
	boolean    updating;   //  internal update flag

	JPanel     controlPanel = new JPanel ();

	/**
	 * Each entry is passed through decode once at class load and interned.
	 */
	private static final String[] STRINGS = {
		decode (""), decode (""), decode (""), decode (""), decode (""),
		decode (""), decode (""), decode (""), decode (""), decode (""),
		decode (""), decode (""), decode (""), decode (""), decode (""),
		decode (""), decode (""), decode (""), decode (""), decode (""),
		decode (""), decode (""), decode (""), decode (""), decode (""),
		decode (""), decode (""), decode (""), decode (""), decode (""),
		decode (""), decode (""), decode ("")
	};

	/** Decodes a string constant. */
	private static String decode (String s)
	{
		// XORs each character with a key picked by its position modulo 5, so applying it twice
		// gives back the input.
		char[] chars = s.toCharArray ();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:  key = 105; break;
				case 1:  key = 25;  break;
				case 2:  key = 61;  break;
				case 3:  key = 78;  break;
				default: key = 86;  break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String (chars).intern ();
	}

	/**
	 * Sets a 41-bin axis from -2.0 in steps of 0.1, so the bins span -2.0 to 2.0 around the
	 * low-risk threshold, and sizes counts to match.
	 */
	public ResultPanel (AuditFrame parent)
	{
		super (parent);
		xLabel = AuditFrame.getResource().getString(STRINGS[31]);
		yLabel = "";

		startX = -2.0;
		stepX = 0.1;
		tickText = 41;
		highlightColor = new Color (0, 255, 0);
		
		center = 0.0;
		bandwidth = 0.0;
		counts = new int[tickText];

		setLayout (new BorderLayout());

        controlPanel.setLayout (new FlowLayout (FlowLayout.LEADING, 10, 10));
        controlPanel.setSize (400, 20);
        // The control panel is placed with the constraint STRINGS[30] in the BorderLayout; paint
        // reserves its height above the chart.
        add (controlPanel, STRINGS[30]);

        operatorLabel.setText (AuditFrame.getResource().getString(STRINGS[29]));
        controlPanel.add      (operatorLabel);
        controlPanel.add      (operatorBox);
		categoryLabel.setText (AuditFrame.getResource().getString(STRINGS[32]));
        controlPanel.add      (categoryLabel);
        controlPanel.add      (categoryBox);
		modeBox.addItem       (AuditFrame.getResource().getString(STRINGS[8]));
		modeBox.addItem       (AuditFrame.getResource().getString(STRINGS[25]));
		modeBox.addItem       (AuditFrame.getResource().getString(STRINGS[28]));
		modeBox.addItem       (AuditFrame.getResource().getString(STRINGS[24]));
        controlPanel.add      (modeBox);
        controlPanel.add      (thresholdField);
        
        // The threshold field starts disabled, and its format parses integers only.
        thresholdField.setEnabled (false);
        thresholdField.setHorizontalAlignment(SwingConstants.RIGHT);
        DecimalFormat f = new DecimalFormat (STRINGS[27]);
        f.setParseIntegerOnly (true);
        thresholdField.setFormat (f);

        thresholdLabel.setText (AuditFrame.getResource().getString(STRINGS[26]));
        controlPanel.add      (thresholdLabel);

        // Listeners are attached after all mode items are added, so filling modeBox above triggers
        // none of them.
        operatorBox.addItemListener (new OperatorSelectionListener(this));
        categoryBox.addItemListener (new FilterSelectionListener(this));
        modeBox.addItemListener     (new ModeSelectionListener(this));
        thresholdField.getDocument().addDocumentListener(new DocumentChangeListener(this));
        addComponentListener (new ShownSelectionListener(this));
	}

	/** Fill the operator combo box.*/
	void fillOperatorBox ()
    {
		// Set before the items are removed and cleared in finally even if adding an item throws.
		updating = true;
		try
		{
			operatorBox.removeAllItems ();
            Iterator it = Operator.iterator();
            while (it.hasNext())
            {
				operatorBox.addItem (it.next());
			}
		}
		finally
        {
			updating = false;
		}
	}

	void fillCategoryBox ()
	{
		updating = true;
		try
		{
			categoryBox.removeAllItems ();
			// The category box is shown only when there are more than two categories; with two or
			// fewer it is hidden and left empty.
			if (frame.data.categories.size() > 2)
			{
				categoryLabel.setVisible (true);
				categoryBox.setVisible (true);
                Iterator iterator = frame.data.categories.iterator();
                String o = null;
                while (iterator.hasNext())
                {
                    o = (String)iterator.next();
                    categoryBox.addItem (o);
                }
			}
			else
            {
			    categoryLabel.setVisible (false);
				categoryBox.setVisible (false);
			}
		}
		finally
        {
			updating = false;
		}
	}

    protected void onThresholdChanged()
    {
        Number num = null;
        try
        {
            // Any exception, including one from incomplete input, leaves minCount and the chart
            // unchanged; a valid entry sets minCount, recomputes and repaints at once.
            num = thresholdField.getLongValue();
            minCount = num.intValue();
            Recalc ();
            repaint ();
        }
        catch (Exception ex)
        {
            // incomplete or invalid input is ignored
        }
    }

	// calculate distribution statistics in one pass
	@Override
	public void Recalc ()
	{
		// counts is cleared first so that with no risk model the chart shows no bars; the early
		// return keeps the other tallies from the previous run and skips super.Recalc.
		for (int i=0; i<tickText; i++) {
			counts[i] = 0;   // clear counters
		}

		if (frame.risk == null) return;

		lowCount = 0;    // below the low risk threshold
		midCount = 0;    // at or above the low risk threshold
		highCount = 0;   // above the medium risk threshold
		sum = 0;
		minValue = 0;
		step = 0;
		maxValue = 0;
		startDate = null;
		endDate = null;
		int i = 0;       // first index
		int j = 1;       // index increment

    	double lowRiskThreshold;
    	double mediumRiskThreshold;
        DataItem item;

		// For sortOrder 2 the loop runs from n-1 down while i != -1, so one loop test serves both
		// directions.
		int n = frame.data.size ();
		if (sortOrder == 2)
		{
			// walk the data backwards
			i = n - 1;
			n = -1;
			j = -1;
		}

		int selected = 0;
		int count = 0;
		for (; i != n; i += j)
        {
	        item = frame.data.elementAt (i);
			// Operator code 0 accepts every item; otherwise items with a positive operatorCode
			// match by code and the rest by case-insensitive name.
			if (operator.getCode() != 0)
			{
				if (item.operatorCode > 0)
				{
					if (operator.getCode() != item.operatorCode) continue;
				}
				else if (!operator.toString().equalsIgnoreCase (item.operatorName))
				{
					continue;
				}
			}

			//  filter
			if (!filter.equals (AuditFrame.getResource().getString(STRINGS[8]))
					&& !filter.equalsIgnoreCase (item.category))
			{
				// Reached only when a category filter other than the all text is set and the
				// item's category differs, ignoring case.
				continue;
			}

			// Items without a date, outside frame.fromDate to frame.toDate, or with non-positive
			// crl or measurement are dropped before any counting.
			if (item.date == null) continue;
			if (item.date.before (frame.fromDate)) continue;
			if (item.date.after (frame.toDate)) continue;
			if (item.crl <= 0) continue;
			if (item.measurement <= 0) continue;

			if (sortOrder == 3) {
				// With minCount 5, count runs 1 to 4 for the first four matches, which are
				// skipped, and the fifth is the first counted.
				if (++count < minCount) continue;
			}

			// startDate is the first accepted item in walk order, so with sortOrder 2 it is the
			// last one in storage order.
			if (startDate == null)
				startDate = item.date;
			endDate = item.date;

			// Both thresholds come from frame.risk for the item's crl, with second argument 0 for
			// the low and 1 for the medium threshold.
			lowRiskThreshold = frame.risk.ntValue (item.crl, 0);
			mediumRiskThreshold = frame.risk.ntValue (item.crl, 1);

			if (item.measurement < lowRiskThreshold)
			{
				lowCount++;
			}
			if (item.measurement >= lowRiskThreshold)
			{
				midCount++;
			}
			if (item.measurement > mediumRiskThreshold)
			{
				highCount++;
			}

			// The bin is the distance above the low threshold shifted by startX in steps of stepX,
			// truncated; a distance of -3.0 gives (-3.0+2.0)/0.1 = -10 and is clamped to bin 0,
			// and 7.0 gives 90 and is clamped to bin 40.
			int bucket = (int) ((item.measurement - lowRiskThreshold - startX) / stepX);
			if (bucket < 0)
			{
				bucket = 0;
			}
			else if (bucket >= tickText)
			{
				bucket = tickText - 1;
			}
			counts[bucket]++;

			// Only sortOrder 1 and 2 count binned items toward minCount, ending the walk once that
			// many are reached; with minCount 0 or 1 the loop stops after the first.
			if (sortOrder != 1 && sortOrder != 2) continue;

			selected++;      // count selected items
			if (selected >= minCount) break;
		}

		// offset becomes the share of high items in percent, e.g. highCount 6 of total 40 gives
		// 15.0; with no items it is 0.
		total = lowCount + midCount;
		if (total > 0)
        {
    		offset = (double) (100 * highCount) / total;
    	}
        else
        {
    		offset = 0;
    	}

 		super.Recalc ();
	}

	// builds report for all operators 
    /** Text of the per-operator report, as exported to PDF. */
    String getReportText()
    {
        // Both accessors return the same buildReport text.
        return buildReport();
    }

    /** Per-operator report as HTML for the printed audit. */
    String summaryHtml()
    {
        return buildReport();
    }

    /**
     * Runs Recalc with sortOrder 0 and the all-category filter so each operator is measured over
     * the whole date range without limits; the saved options are restored and Recalc rerun at the
     * end so the panel's tallies match its controls again.
     */
    String buildReport()
    {
		StringBuilder sb = new StringBuilder(STRINGS[18]);
		sb.append (STRINGS[12]);
		sb.append (STRINGS[13]);
		DecimalFormat rp = new DecimalFormat (STRINGS[3]);
		DecimalFormat dp = new DecimalFormat (STRINGS[15]);
		DecimalFormat cp = new DecimalFormat (STRINGS[11]);
		Calendar cal = new GregorianCalendar ();

		int saveSortOrder = sortOrder; // save options
		String saveFilter = filter;
		Operator saveOperator = operator;

		sortOrder = 0;
		filter = AuditFrame.getResource().getString(STRINGS[8]);

		// auditN works on frame.data and the same date range, independently of this panel's
		// operator and category fields.
		FMFDataAudit auditN = new FMFDataAudit (frame.data, frame.fromDate, frame.toDate);

		//  produce report for all operators
        Iterator iterator1 = Operator.iterator();
        while (iterator1.hasNext())
        {
            operator = (Operator)iterator1.next();
            
			Recalc();
			// Operators with no accepted items are left out of the report.
			if (startDate == null)
			{
				continue;
			}
			sb.append (STRINGS[0]);
			if (operator.getCode() > 0)
		    {
		        sb.append (operator.getCode());
			}
			else
			{
				sb.append (STRINGS[21]);
			}

			sb.append (STRINGS[17]);
			sb.append (operator);
			sb.append (STRINGS[17]);

			cal.setTime (startDate);
			sb.append (total);
			sb.append (STRINGS[17]);
			// Calendar months are zero-based, hence the +1; start and end are each written as
			// month then year.
			sb.append ((dp.format (cal.get (Calendar.MONTH) + 1))).append ("");
			sb.append ((dp.format (cal.get (Calendar.YEAR)))).append ("");
			cal.setTime (endDate);
			sb.append ((dp.format (cal.get (Calendar.MONTH) + 1))).append ("");
			sb.append ((dp.format (cal.get (Calendar.YEAR))));

			sb.append (STRINGS[17]);
			// Percentages use total as divisor, e.g. midCount 30 of total 40 gives 75.
			sb.append (rp.format ((double) (midCount * 100) / total)).append (STRINGS[22]);
			sb.append (rp.format ((double) (highCount * 100) / total)).append (STRINGS[20]);

			if (!operator.equals (Operator.getOperatorAll()))
			{
				auditN.selectOperator(operator.getCode());
                // The statistical audit runs only for a single operator with at least 30 items in
                // auditN; below that only the row end is written.
                if (auditN.getCount() >= 30)
    			{
					auditN.evaluate (true);
					sb.append (STRINGS[4]);
					sb.append (cp.format (auditN.getFirstStatistic())).append (STRINGS[17]);
					sb.append (cp.format (auditN.getSecondStatistic())).append (STRINGS[17]);
					sb.append (cp.format (auditN.getThirdStatistic())).append (STRINGS[17]);
					sb.append (rp.format (auditN.getDetectionRate())).append (STRINGS[22]);
					sb.append (auditN.isPassed() ? STRINGS[2] : STRINGS[16])
		                .append (STRINGS[7]);
    			}
				sb.append (STRINGS[9]);
			}
			else
			{
				sb.append (STRINGS[9]);
			}
		}

		// The operator is reset to all before the category section, so category rows cover every
		// operator.
		operator = Operator.getOperatorAll();

       	if (frame.data.categories.size() > 2)
		{
			sb.append (STRINGS[5]);
	        Iterator iterator2 = frame.data.categories.iterator();
	        while (iterator2.hasNext())
			{
				filter = (String)iterator2.next();
				// The category equal to the all text is skipped, since that filter would not
				// restrict anything.
				if (filter.equals (AuditFrame.getResource().getString(STRINGS[8])))
				{
					continue;
				}

				Recalc ();
				if (startDate == null)
				{
					continue;
				}
				sb.append (STRINGS[10]).append (filter).append (STRINGS[7]);

				cal.setTime (startDate);
				sb.append (STRINGS[4]).append (total).append (STRINGS[17]);
				sb.append ((dp.format (cal.get (Calendar.MONTH) + 1))).append ("");
				sb.append ((dp.format (cal.get (Calendar.YEAR)))).append ("");
				cal.setTime (endDate);
				sb.append ((dp.format (cal.get (Calendar.MONTH) + 1))).append ("");
				sb.append ((dp.format (cal.get (Calendar.YEAR)))).append (STRINGS[17]);
				sb.append (rp.format ((double) (midCount * 100) / total)).append (STRINGS[22]);
				sb.append (rp.format ((double) (highCount * 100) / total)).append (STRINGS[19]);

				sb.append (AuditFrame.lineEnd);
			}   // for filter
		}
		sb.append (STRINGS[1]);
		sb.append (STRINGS[14]);

		sb.append (STRINGS[6]); // append footer

		sortOrder = saveSortOrder;           // restore options
		filter = saveFilter;
		operator = saveOperator;

		// Rerun after restoring so the counts the panel draws reflect the user's options, not the
		// last report row.
		Recalc ();
		return sb.toString();
	}

	//  buildReport

	@Override
	public void paint (Graphics g)
	{
	    super.paint(g);
	    Dimension r2 = getSize ();
        Dimension r1 = controlPanel.getSize();
        // The chart area starts below the control panel's height and fills the rest of the panel.
        Rectangle r = new Rectangle (0, r1.height, r2.width, r2.height - r1.height);
		Draw ((Graphics2D) g, r, false);
	}

	@Override
	public void Draw (Graphics2D g, Rectangle r, boolean printing)
	{
		int i;
		// R keeps the original bounds for the axis labels while r is narrowed in place to the plot
		// area.
		Rectangle R = new Rectangle (r);
		
		if (printing)
		{
			g.setColor (Color.white);
		    g.fillRect (R.x, R.y, R.width, R.height);
		}

		Font font = FontFactory.getFont (false, printing ? 8 : 11, 0);
		int h = g.getFontMetrics (font).getHeight ();
		int w = g.getFontMetrics (font).charWidth ('X');
		g.setFont (font);

		r.width -= w;
		r.y += h;
		// The plot is shifted right by the width of maxCount's text so the widest Y label fits.
		String s = maxCount + " ";  // shift left to accomodate Y scale
		int s1 = g.getFontMetrics (font).stringWidth (s);

		r.x += s1;
		r.width -= s1;
		r.height -= 2 * h;

		g.setColor (Color.black);
		if (xLabel.length () > 0)
	    {
			// draw X axis label
			int k = g.getFontMetrics (font).stringWidth (xLabel);
			g.drawString (xLabel, R.x + R.width / 2 - k / 2, R.y + R.height - g.getFontMetrics (font).getDescent ());
			r.height -= h + g.getFontMetrics (font).getDescent ();
		}

		if (yLabel.length () > 0)
	    {
			// draw Y axis label
			int k = g.getFontMetrics (font).stringWidth (yLabel);
			g.drawString (yLabel, R.x + 2, R.y + R.height / 2);
			r.x += w + k;
			r.width -= w + k;
		}

		AuditFrame.FadeRect (g, r, frame.darkColorB);
		try
		{
			// If draw3DRect throws, a plain rectangle is drawn instead.
			g.draw3DRect (r.x, r.y, r.width, r.height, false);
		}
		catch (Exception e)
		{
			g.drawRect (r.x, r.y, r.width, r.height);
		}

		g.setColor (Color.black);
		g.drawLine (r.x, r.y, r.x, r.y + r.height);  // Y axis line
		g.drawLine (r.x, r.y + r.height, r.x + r.width, r.y + r.height); // X axis line

		int n = 1;    // draw Y scale
		double y = 1;

		// scale step grows by 2 and 5 alternately
		for (; y < maxCount / 20.0; n = (n == 0) ? 1 : 0)
		{
			if (n != 0)
			{
				y *= 2;
			}
			else
			{
				y *= 5;
			}
		}

		for (double v = y; v <= maxCount; v += y)
		{
			// Each label sits v/maxCount of the plot height above the X axis.
			i = r.y + r.height - (int) (r.height * v / maxCount);

			g.drawLine (r.x - w / 3, i, r.x, i);
			s = NumberFormat.getInstance ().format (v);
			n = g.getFontMetrics (font).stringWidth (s);
			g.drawString (s, r.x - n - 4, i + g.getFontMetrics (font).getDescent ());
		}

		n = counts.length;      // draw X scale
		int x;
		// Bins share the width by integer division, so a leftover strip of up to n-1 pixels stays
		// on the right.
		int w1 = r.width / n;
		double t = startX;

		for (i=0; i<n; i++)
		{
			x = r.x + i * w1 + w1 / 2;
			// On screen every bin gets a tick and every second a label; when printing, only even
			// bins get ticks and every fourth a label.
			if (i % 2 == 0 || !printing)
			{
				g.drawLine (x, r.y + r.height + h / 3, x, r.y + r.height);
			}

			int k = (printing) ? 4 : 2;
			if (i % k == 0)
			{
				s = NumberFormat.getNumberInstance ().format (t);
				int s2 = g.getFontMetrics (font).stringWidth (s);
				g.drawString (s, x - s2 / 2, r.y + r.height + g.getFontMetrics (font).getAscent () + 4);
			}
			// t is advanced through roundToStep rather than by plain addition.
			t = roundToStep (t + stepX);
		}

		// Vertical marker at minValue on the bin scale; with minValue 0 it falls at the centre of
		// bin 20.
		i = r.x + (int) ((minValue - startX) * w1 / stepX + w1 / 2);
		g.drawLine (i, r.y + r.height, i, r.y);
		g.drawString (STRINGS[23], i, r.y - g.getFontMetrics (font).getDescent () - 2);

		for (i=0; i<n; i++)
		{
			if (counts[i] <= 0)
			{
				continue;
			}

			int x5 = r.x + i * w1;
			int y2 = r.y + r.height;
			// Bar height is scaled to maxCount with integer division and one pixel added, so any
			// nonzero bin stays visible.
			int m = (counts[i] * r.height / maxCount) + 1;

			g.setColor (Color.lightGray);
			g.fillRect (x5, y2 - m, w1, m);
			g.setColor (Color.black);
			g.drawRect (x5, y2 - m, w1, m);

		}
	}

	//  Draw
}

// class ResultPanel
