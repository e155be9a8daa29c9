/*
 * Risk chart panel that paints its own graph: a grid with y from 0 to 8 and x from 45 to 84, up to
 * three curves from Trim1Risk when one exists, and a marker for each data item passing operator,
 * category, date and positive-value tests. The constructor builds a row of controls and attaches
 * listeners to them; Draw reads operator, operatorFilter, mode and limit, and applyLimit sets
 * limit from the numeric field. Each Draw clears pointLabels and registers every drawn marker
 * through addPoint.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.utils.FontFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.talrilia.Trim1Risk;

class RiskGraphPanel extends BaseChartPanel {
    private static final String[] strings;

    /**
     * Operator whose items Draw plots; any Operator whose code is 0 lets every item through the
     * operator test.
     */
    public Operator operator;

    /**
     * Chooses how Draw walks the items: 2 scans from the last item backward, 0 and 3 have no
     * effective marker cap, 3 skips the first limit − 1 matches, and any other value stops after
     * limit markers.
     */
    public int mode;
    /**
     * Marker cap, or in mode 3 the skip threshold; applyLimit sets it.
     */
    public int limit;
    /**
     * Category that items must equal, ignoring case, unless it equals the resource text of
     * matchCombo's first entry, which turns the category test off.
     */
    public String operatorFilter;

    JLabel operatorLabel;
    AComboBox operatorCombo;

    JLabel analyteLabel;
    AComboBox analyteCombo;

    JLabel valueLabel;
    AComboBox matchCombo;
    NumericTextField valueField;

    boolean active;

    JPanel controlPanel;

    public RiskGraphPanel(AuditFrame parent) {
        super(parent);
        operator = Operator.getOperatorAll();
        operatorFilter = AuditFrame.getResource().getString(strings[7]);
        operatorLabel = new JLabel();
        operatorCombo = new AComboBox();
        analyteLabel = new JLabel();
        analyteCombo = new AComboBox();
        valueLabel = new JLabel();
        matchCombo = new AComboBox();
        valueField = new NumericTextField("", 5);
        controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        controlPanel.setSize(400, 20);
        add(controlPanel, strings[6]);
        operatorLabel.setText(AuditFrame.getResource().getString(strings[2]));
        controlPanel.add(operatorLabel);
        controlPanel.add(operatorCombo);
        analyteLabel.setText(AuditFrame.getResource().getString(strings[0]));
        controlPanel.add(analyteLabel);
        controlPanel.add(analyteCombo);
        // This first entry uses the same resource text that Draw compares operatorFilter against
        // to mean no category filter, and operatorFilter starts with that text.
        matchCombo.addItem(AuditFrame.getResource().getString(strings[7]));
        matchCombo.addItem(AuditFrame.getResource().getString(strings[8]));
        matchCombo.addItem(AuditFrame.getResource().getString(strings[3]));
        matchCombo.addItem(AuditFrame.getResource().getString(strings[4]));
        controlPanel.add(matchCombo);
        controlPanel.add(valueField);
        valueField.setEnabled(false);
        valueField.setHorizontalAlignment(SwingConstants.RIGHT);
        final DecimalFormat format = new DecimalFormat(strings[5]);
        // With integer-only parsing the format stops at the decimal point, so 12.7 parses as 12.
        format.setParseIntegerOnly(true);
        valueField.setFormat(format);
        valueLabel.setText(AuditFrame.getResource().getString(strings[1]));
        controlPanel.add(valueLabel);
        // Listeners are attached only after matchCombo is filled, so the addItem calls above raise
        // no events to them.
        operatorCombo.addItemListener(new OperatorItemListener(this));
        analyteCombo.addItemListener(new ItemResetListener(this));
        matchCombo.addItemListener(new PrecisionSelectListener(this));
        valueField.getDocument().addDocumentListener(new ValueFieldChangeListener(this));
        addComponentListener(new ShownListener(this));
    }

    void loadOperators() {
        final boolean loaded = AuditFrame.loaded;
        operatorCombo.removeAllItems();
        // Refills the combo in the order Operator.iterator() yields operators.
        Iterator iterator = Operator.iterator();
        while (iterator.hasNext()) {
            operatorCombo.addItem(iterator.next());
            if (loaded) break;
        }
    }

    /**
     * Shows analyteCombo, filled in iteration order from data.items.operators, only when that
     * collection holds more than two entries; with two or fewer the combo and its label are hidden
     * and left empty. Example: three entries show the combo with three choices.
     */
    void loadAnalytes() {
        final boolean loaded = AuditFrame.loaded;
        analyteCombo.removeAllItems();
        final RiskGraphPanel riskGraphPanel = this;
        if (!loaded) {
            if (riskGraphPanel.data.items.operators.size() > 2) {
                analyteLabel.setVisible(true);
                analyteCombo.setVisible(true);
                final Iterator<String> iterator = data.items.operators.iterator();
                while (iterator.hasNext()) {
                    analyteCombo.addItem(iterator.next());
                    if (loaded) return;
                    if (loaded) break;
                }
                // Returning here keeps the hide calls below from undoing the show.
                if (!loaded) return;
            }
            analyteLabel.setVisible(false);
        }
        analyteCombo.setVisible(false);
    }

    /**
     * Draw paints its own title, axes and values and calls none of these hooks, so they return
     * null, 0, 1 or 0.0.
     */
    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected int getMax() {
        return 0;
    }

    @Override
    protected int getInc() {
        return 1;
    }

    @Override
    protected String getAnalyte() {
        return null;
    }

    @Override
    protected double getValue(DataItem data) {
        return 0.0;
    }

    @Override
    protected String getKit(DataItem data) {
        return null;
    }

    /**
     * Any exception while reading, for example from unparsable text, keeps the old limit and skips
     * the repaint; intValue keeps the low 32 bits, so 4294967297 becomes 1.
     */
    protected void applyLimit() {
        try {
            limit = valueField.getLongValue().intValue();
            repaint();
        }
        catch (Exception e) {
        }
    }

    /**
     * Lays out text and plot area inside bounds, paints axes, ticks and risk curves, then plots
     * matching items. The colour flag picks font size 8 and a white background, otherwise size 11
     * and no fill. Branches on loaded take the full drawing path only while AuditFrame.loaded is
     * false, the path these notes follow.
     */
    @Override
    public void Draw(Graphics2D g2, Rectangle bounds, boolean colour) {
        final boolean loaded = AuditFrame.loaded;
        final Stroke origStroke = g2.getStroke();
        int fontSize = colour ? 1 : 0;
        if (!loaded) {
            fontSize = fontSize != 0 ? 8 : 11;
        }
        final Font f = FontFactory.getFont(false, fontSize, Font.PLAIN);
        final int fh = g2.getFontMetrics(f).getHeight();
        final int fw = g2.getFontMetrics(f).charWidth('X');
        g2.setFont(f);
        // r starts as a copy of bounds and is shrunk to the plot area: one X width off the right,
        // one line off the top, the width of strings[10] off the left, and room at the bottom for
        // tick labels and the x caption.
        final Rectangle r = new Rectangle(bounds);
        int leftMargin = colour ? 1 : 0;
        if (!loaded) {
            if (leftMargin != 0) {
                g2.setColor(Color.white);
                g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            r.width -= fw;
            r.y += fh;
            leftMargin = g2.getFontMetrics(f).stringWidth(strings[10]);
        }
        final int sw = leftMargin;
        r.x += sw;
        r.width -= sw;
        r.height -= fh * 2;
        g2.setColor(Color.black);
        String s = AuditFrame.getResource().getString(strings[12]);
        final int xw = g2.getFontMetrics(f).stringWidth(s);
        // The x caption is centred on bounds, with its baseline one descent above the bottom edge.
        g2.drawString(s, bounds.x + bounds.width / 2 - xw / 2, bounds.y + bounds.height - g2.getFontMetrics(f).getDescent());
        r.height -= fh + g2.getFontMetrics(f).getDescent();
        final int yw = g2.getFontMetrics(f).stringWidth(strings[9]);
        // The y caption sits at the left edge halfway down, and the plot area then moves right
        // past it.
        g2.drawString(strings[9], bounds.x + 2, bounds.y + bounds.height / 2);
        r.x += fw + yw;
        r.width -= fw + yw;
        AuditFrame.FadeRect(g2, r, AuditColors.fadeColor);
        try {
            g2.draw3DRect(r.x, r.y, r.width, r.height, false);
        }
        catch (Exception e) {
            g2.drawRect(r.x, r.y, r.width, r.height);
        }
        g2.setColor(Color.black);
        g2.drawLine(r.x, r.y, r.x, r.y + r.height);
        g2.drawLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height);
        // Values map linearly from 0 at the bottom of r to 8 at the top; with r.height 400, a
        // value of 2 sits 100 pixels above the bottom.
        final double maxY = 8.0;
        final DecimalFormat df = new DecimalFormat(strings[11]);
        double d = 0.0;
        int labelWidth;
        // Seventeen ticks at 0, 0.5 … 8, each labelled right-aligned 4 pixels left of the axis;
        // once d passes 8 the loop ends with labelWidth 45, which becomes minX.
        while (true) {
            if (d <= maxY) {
                final int y = r.y + r.height - (int)(r.height * d / maxY);
                g2.drawLine(r.x - fh / 3, y, r.x, y);
                final String yStr = df.format(d);
                labelWidth = g2.getFontMetrics(f).stringWidth(yStr);
                if (loaded) break;
                g2.drawString(yStr, r.x - labelWidth - 4, y + g2.getFontMetrics(f).getDescent());
                d += 0.5;
                if (!loaded) continue;
            }
            labelWidth = 45;
            break;
        }
        final int minX = labelWidth;
        // Every integer from 45 to 84 gets a position, but only multiples of 5 get a tick and
        // label; with r.width 390, tick 50 lies at r.x + 390*5/39 = r.x + 50.
        int maxX = 84;
        int tick = minX;
        while (tick <= maxX) {
            // Multiplying before dividing keeps integer precision; (tick - minX) / (maxX - minX)
            // alone would be 0 below 84.
            final int x = r.x + r.width * (tick - minX) / (maxX - minX);
            if (!loaded) {
                if (tick % 5 == 0) {
                    g2.drawLine(x, r.y + r.height + fh / 3, x, r.y + r.height);
                    final String xStr = NumberFormat.getNumberInstance().format(tick);
                    g2.drawString(xStr, x - g2.getFontMetrics(f).stringWidth(xStr) / 2, r.y + r.height + g2.getFontMetrics(f).getAscent() + 4);
                }
                ++tick;
            }
            if (loaded) break;
        }
        // Curves are drawn only when getRisk returns an object; either way start ends as 0, so the
        // point scan begins at the first item.
        final Trim1Risk trim1Risk = Trim1Risk.getRisk();
        int start;
        riskCurve: {
            if (trim1Risk != null) {
                g2.setStroke(new BasicStroke(2.0f));
                int prevX = 0;
                int prevValY = 0;
                int prevScoreY = 0;
                int prevOeY = 0;
                int first = 1;
                final Color c3 = new Color(0, 128, 0);
                final Color c4 = new Color(64, 255, 64);
                int pos = minX;
                // For each x from 45 to 84, ntValue with 0 is drawn in dark green and with -1 and
                // 1 in light green, each joined to the previous x by a line of width 2; first
                // suppresses the line before the first point.
                do {
                    if (trim1Risk == null) break;
                    start = pos;
                    if (loaded || loaded) break riskCurve;
                    if (start > maxX) break;
                    final int curveX = r.x + r.width * (pos - minX) / (maxX - minX);
                    final double valR = trim1Risk.ntValue(pos, 0);
                    final int valY = r.y + r.height - (int)(r.height * valR / maxY);
                    final double score = trim1Risk.ntValue(pos, -1);
                    final int scoreY = r.y + r.height - (int)(r.height * score / maxY);
                    final double oe = trim1Risk.ntValue(pos, 1);
                    final int oeY = r.y + r.height - (int)(r.height * oe / maxY);
                    int next = first;
                    if (!loaded) {
                        if (next == 0) {
                            g2.setColor(c3);
                            g2.drawLine(prevX, prevValY, curveX, valY);
                            g2.setColor(c4);
                            g2.drawLine(prevX, prevScoreY, curveX, scoreY);
                            g2.drawLine(prevX, prevOeY, curveX, oeY);
                        }
                        first = 0;
                        prevX = curveX;
                        prevValY = valY;
                        prevScoreY = scoreY;
                        next = oeY;
                    }
                    // next holds oeY at this point, so prevOeY takes the current point's value.
                    prevOeY = next;
                    ++pos;
                } while (!loaded);
            }
            start = 0;
        }
        int i = start;
        int ref = data.items.size();
        int inc = 1;
        int stop = mode;
        if (!loaded) {
            if (stop == 2) {
                // Mode 2 reverses the scan: i starts at the last index and the loop ends when i
                // reaches -1.
                i = ref - 1;
                ref = -1;
                inc = -1;
            }
            stop = limit;
        }
        int maxPoints = stop;
        if (!loaded) {
            // modes 0 and 3 draw every matching point
            if (mode == 0 || mode == 3) {
                maxPoints = ref;
            }
        } else {
            maxPoints = mode;
        }
        pointLabels.clear();
        g2.setStroke(origStroke);
        int drawn = 0;
        int counted = 0;
        points:
        while (i != ref) {
            final DataItem testData = data.items.elementAt(i);
            if (loaded) return;
            next: {
                boolean match;
                // Code 0 accepts every item; items with a positive operatorCode are compared by
                // code, others by operator name ignoring case. match records whether
                // operatorFilter is the no-filter text.
                if (operator.getCode() == 0) {
                    match = operatorFilter.equals(AuditFrame.getResource().getString(strings[7]));
                } else if (testData.operatorCode > 0) {
                    if (operator.getCode() != testData.operatorCode) break next;
                    match = operatorFilter.equals(AuditFrame.getResource().getString(strings[7]));
                } else {
                    if (!operator.toString().equalsIgnoreCase(testData.operatorName)) break next;
                    match = operatorFilter.equals(AuditFrame.getResource().getString(strings[7]));
                }
                // Without the no-filter text, the item's category must equal operatorFilter
                // ignoring case.
                if (!match && !operatorFilter.equalsIgnoreCase(testData.category)) break next;
                final Date date = testData.date;
                if (date == null) break next;
                // before and after are strict, so items dated exactly fromDate or toDate are kept.
                if (date.before(data.fromDate)) break next;
                if (testData.date.after(data.toDate)) break next;
                if (testData.crl <= 0.0f) break next;
                if (testData.yValue <= 0.0f) break next;
                if (mode == 3) {
                    // mode 3 skips matching points until the limit is reached
                    ++counted;
                    // Example: with limit 5 the first four matches are skipped and drawing starts
                    // at the fifth; a limit of 1 or less skips none.
                    if (counted < limit) break next;
                }
                // crl uses the same 45–84 scale as the x ticks, so a crl below 45 lands left of
                // the axis.
                final int pointX = r.x + (int)(r.width * (testData.crl - minX) / (maxX - minX));
                if (testData.yValue > maxY) {
                    // The clamp to 8 is written back into the DataItem itself.
                    testData.yValue = (float) maxY;
                }
                final int pointY = r.y + r.height - (int)(r.height * testData.yValue / maxY);
                int marker = testData.markerType;
                if (marker == 2 && testData.markerFlag != 1) {
                    marker = 3;
                }
                drawMarker(g2, pointX, pointY, fw / 2, marker);
                addPoint(new Point(pointX, pointY), testData.labelNumber);
                ++drawn;
                // The cap is checked after counting, so in modes 1 and 2 a limit of 0 or less
                // still draws one marker.
                if (drawn >= maxPoints) {
                    break points;
                }
            }
            i += inc;
            if (loaded) break;
        }
        g2.setStroke(origStroke);
    }

    static {
        // Each entry is XOR-ed character by character with a key chosen by position modulo 5, so
        // position 3 uses key 6; the interned results fill strings before any instance is built.
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // a string of one character is decoded once before the length is checked
            boolean force = chars.length == 1;
            while (force || pos < chars.length) {
                force = false;
                final int key;
                switch (pos % 5) {
                    case 0:
                        key = 9;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 28;
                        break;
                    case 3:
                        key = 6;
                        break;
                    default:
                        key = 90;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
