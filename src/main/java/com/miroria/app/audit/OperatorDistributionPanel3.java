package com.miroria.app.audit;

import com.miroria.api.controls.AComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

//------------------------------------------------------------------------------
// OperatorDistributionPanel3
//------------------------------------------------------------------------------

class OperatorDistributionPanel3 extends DistributionPanel {
  private static final String[] labels = { decode(""), decode(""), decode("") };

  /**
   * Unmask a stored string (each character XOR-ed with a five-value key)
   */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0: key = 83; break;
        case 1: key = 29; break;
        case 2: key = 38; break;
        case 3: key = 58; break;
        default: key = 33; break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    return new String(chars).intern();
  }

    public Operator operator;
    JPanel comboPanel;
    AComboBox operatorCombo;

  /**
   * Constructor
   */
  public OperatorDistributionPanel3(AuditFrame frame) {
    super(frame);
    this.operator = Operator.getOperatorAll();
    this.comboPanel = new JPanel();
    this.operatorCombo = new AComboBox();
    this.caption = labels[2];
    this.label = "";

    // set histogram resolution and bounds
    this.startX = -0.4;
    this.stepX = 0.05;
    this.tickText = 17;
    this.highlightColor = new Color(0, 128, 0);

    // set risk thresholds
    this.center = 0.0;
    this.bandwidth = 0.12505;
    this.setThresholds(50, -0.075, 0.075, 0.75, 1.25);

    // size distribution array
    this.counts = new int[this.tickText];
    
    // recalculate when component appears
    setLayout(new BorderLayout());
    addComponentListener(new RecalcOnShowListener3(this));
    

    // add components to panel
    setLayout(new BorderLayout());
    
    // add combo panel to panel
    this.comboPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
    this.comboPanel.setSize(400, 20);
    add(this.comboPanel, labels[0]);
    this.comboPanel.add(new JLabel(AuditFrame.getResource().getString(labels[1])));
    this.comboPanel.add(this.operatorCombo);
    
    
    // listen for operator selection
    this.operatorCombo.addItemListener(new OperatorSelectionListener2(this));
  }
  
  /**
   * Refill operator combo box items
   */
  void refillOperators() {
    this.operatorCombo.removeAllItems();
    for (Iterator i = Operator.iterator(); i.hasNext();) {
      this.operatorCombo.addItem(i.next());
    }    
  }

  /**
   * Repaint panel
   */
  public void paint(Graphics g) {
    super.paint(g);
    Dimension p = this.getSize();
    Dimension q = this.comboPanel.getSize();
    Rectangle r = new Rectangle(0, q.height, p.width, p.height - q.height);
    Draw((Graphics2D)g, r, false);
  }

  /** Recalculate statistics*/
  public void Recalc() {

    // initialize local variables
    stats.clear();   
    HashSet ids = new HashSet();

    // clear zone elements
    for (int i = 0; i < this.tickText; i++) {
      this.counts[i] = 0;
    }

    // iterate over data items
    for (int i = 0; i != frame.data.size(); i++) {
      DataItem item = frame.data.elementAt(i);

      // filter for operator: by code if the item has one, else by name
      boolean operatorMatch;
      if (this.operator.getCode() == 0) {
        operatorMatch = true;
      } else if (item.operatorCode > 0) {
        operatorMatch = this.operator.getCode() == item.operatorCode;
      } else {
        operatorMatch = this.operator.toString().equalsIgnoreCase(item.operatorName);
      }

      // filter for: operator / time period
      Date date = item.date;
      if (operatorMatch && date != null && !date.before(frame.fromDate) && !date.after(frame.toDate)) {
        if (item.ratio > 0.0 && !Double.isNaN(item.ratio)) {
          
          // handle duplicate records
          if (!ids.contains(item.id)) {
            ids.add(item.id);

            // calculate data point
            double x_data = Math.log10(item.ratio);
            stats.addValue(x_data);

            // calculate zone limits for data point
            int zone = (int)((x_data - this.startX) / this.stepX);
            if (zone >= 0 && zone < this.tickText) {
              this.counts[zone]++;
            }
          }
        }
      }
    }
    super.Recalc();
  }
}
