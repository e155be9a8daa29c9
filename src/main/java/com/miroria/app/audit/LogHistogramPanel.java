/*
 * Builds a histogram of base-10 logarithms of positive item values inside the frame's audit
 * period, optionally limited to one category, and derives centiles plus the share of values below
 * a lower reference limit. The constructor sets the bins and reads the reference mean and spread.
 * Recalc fills counts, stats and the centile fields before delegating to DistributionPanel.Recalc.
 * Summary builds a text report by recalculating over all items, then restores caption and label
 * and ends with Recalc(false).
 */
package com.miroria.app.audit;

import com.miroria.api.utils.CentileArray;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;

//------------------------------------------------------------------------------
// LogHistogramPanel
//------------------------------------------------------------------------------

class LogHistogramPanel extends DistributionPanel {
  private static final String[] labels = {
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode("")
  };

  /**
   * Unmask a stored string (each character XOR-ed with a five-value key)
   */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0: key = 40; break;
        case 1: key = 92; break;
        case 2: key = 26; break;
        case 3: key = 119; break;
        default: key = 114; break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    return new String(chars).intern();
  }
  
  /**
   * Constructor
   */
  public LogHistogramPanel(AuditFrame frame) {
    super(frame);
    
    this.caption = AuditFrame.getResource().getString(labels[11]);
    this.label = "";

    
    // set histogram resolution and bounds
    this.startX = -1.0;
    this.stepX = 0.05;
    // With 41 bins of width 0.05 from -1.0, the histogram spans log10 values -1.0 to 1.05, i.e.
    // values from 0.1 to about 11.2.
    this.tickText = 41;
    this.highlightColor = new Color(0, 255, 0);
    
    // load reference distribution parameters
    double[] p = new double[2];
    // p[0] becomes the mean and p[1] the spread, both in log10 units, since they are later used as
    // powers of ten.
    frame.risk.getNormalDistribution(labels[12], p);
    this.center = p[0];
    this.bandwidth = p[1];
    
    // size distribution array
    this.counts = new int[this.tickText];
    
    // recalculate when panel is shown
    addComponentListener(new RecalcOnShowAdapter(this));
  }

  /**
   * Repaint panel
   */
  public void paint(Graphics g) {
    super.paint(g);
    Draw((Graphics2D)g, getBounds(), false);
  }
  
  /**
   * Recalculate statistics
   */
  public void Recalc() { Recalc(false); }
  public void Recalc(boolean any) {
    
    // initialize local variables
    stats.clear();
    CentileArray centiles = new CentileArray(frame.data.size());
    HashSet ids = new HashSet();
    
    // clear zone elements
    for (int i = 0; i < this.tickText; i++) {
      this.counts[i] = 0;
    }
    
    // iterate over data items
    for (int i = 0; i != frame.data.size(); i++) {
      DataItem item = frame.data.elementAt(i);

      // filter for valid date within the audit period
      if (item.date != null && !item.date.before(frame.fromDate) && !item.date.after(frame.toDate)) {
        if (item.value > 0.0 && !Double.isNaN(item.value)) {
          // When any is true the category filter is skipped; otherwise an item passes when label
          // equals AuditFrame.caption or when its category equals label.
          if (any  || this.label.equals(AuditFrame.caption)
                   || item.category.equals(this.label)) {

            // handle duplicate records
            if (!ids.contains(item.id)) {
              ids.add(item.id);

              // calculate data point
              double x_data = Math.log(item.value) / Math.log(10.0);
              stats.addValue(x_data);
              
              // calculate zone limits for data point
              int zone = (int)((x_data - this.startX) / this.stepX);
              if (zone >= 0 && zone < this.tickText) {
                this.counts[zone]++;
                centiles.addElement(item.value);
              }
            }
          }
        }
      }
    }

    // calculate centiles
    this.minValue = centiles.getCentile(5.0);
    this.rangeStart = centiles.getCentile(10.0);
    this.median = centiles.getCentile(50.0);
    this.rangeEnd = centiles.getCentile(90.0);
    this.step = centiles.getCentile(95.0);
    
    // calculate percent of values below the
    // reference limit mu - 1.645 sigma
    if (centiles.getSize() > 0) {
      int n = 0;
      // k is 10 raised to mu minus 1.645 sigma, the one-sided 5 percent lower limit of the
      // reference normal distribution, back in value units.
      double k = Math.pow(10, this.center - 1.645 * this.bandwidth);
      
      // Counting stops at the first element not below k, so n is the length of the leading run of
      // elements under k.
      for (int i = 0; i < centiles.getSize() - 1; i++) {
        if (centiles.getElementAt(i) < k) {
          ++n;
        } else {
          break;
        }
      }
      
      // For example, 3 such elements out of 40 gives 7.5 percent.
      this.percent = (double)(100 * n) / (double)(centiles.getSize());
    }

    super.Recalc();
  }
  
  /**
   *  Risk summary
   */
  public String Summary() {
    
    // recalculate statistics for all items
    Recalc(true);
    // An empty string is returned when no item qualifies.
    if (total() < 1) return "";
    
    // set summary title
    String caption1 = this.caption;
    String caption2 = this.label;
    StringBuilder summary = new StringBuilder(labels[5]);
      summary.append(labels[9]);
      summary.append(labels[1]);
    
    // initialize number formatters
    DecimalFormat p = new DecimalFormat(labels[6]);
    DecimalFormat d = new DecimalFormat(labels[2]);
      d.setMinimumFractionDigits(3);

    // append summary for each entry
    for (Iterator i = frame.data.operators.iterator(); i.hasNext();) {
      
      String operator = (String)i.next();
      Recalc(true);
      if (total() > 0) {
        
        // Each row holds the operator, the item count, the 5th centile, the median, the 95th
        // centile and the percent below the lower limit; d prints at least three decimals.
        summary.append(labels[10]).append(operator).append(labels[3]);
        summary.append(total()).append(labels[3]);
        summary.append(d.format(this.minValue)).append(labels[3]);
        summary.append(d.format(this.median)).append(labels[3]);
        summary.append(d.format(this.step)).append(labels[3]);
        summary.append(p.format(this.percent)).append(labels[7]);
      }
    }
    
    // append reference distribution limits
    summary.append(labels[4]);
    // The reference row back-transforms lower limit, mean and upper limit; for example center 0
    // and bandwidth 0.1 give 0.685, 1.000 and 1.460.
    summary.append(d.format(Math.pow(10, this.center - 1.645 * this.bandwidth))).append(labels[3]);
    summary.append(d.format(Math.pow(10, this.center))).append(labels[3]);
    summary.append(d.format(Math.pow(10, this.center + 1.645 * this.bandwidth))).append(labels[0]);
    summary.append(labels[8]);
    
    // restore panel to original state
    this.caption = caption1;
    this.label = caption2;
    // This final pass rebuilds the histogram under the restored label, so the panel shows its own
    // filter again after Summary returns.
    Recalc(false);
    
    return summary.toString();
  }
}
