/*
 * Plots one category's measurements over days 98 to 126 inside the area ConfigPanel hands to Draw.
 * The constructor puts compound and kit combo boxes into the inherited control strip, and setTypes
 * and setKits refill them from frame.data. Draw frames the plot and draws a 0 to 150 value axis
 * and a week axis. It then traces a median curve for selectedCompound and places one marker per
 * item rank for filtered items, recording each marker point through addPoint.
 */
package com.miroria.app.audit2b;

import com.miroria.api.biochemistry.Biochemistry;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.utils.FontFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashSet;

import javax.swing.JLabel;

class TrendChart
    extends ConfigPanel {

    /**
     * Key for each item's Measurement, for the kit names in namesByKey and for the title beside
     * the value axis.
     */
    private
    String categoryName;

    /**
     * Filters that Draw applies to items; selectedCompound also picks the median curve.
     */
    String selectedCompound = "";
    String selectedKit = "";

    private static final String[] strings;

    // string table, decoded once when the class is loaded
    static {
        String[] encoded = { "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * Each character is XORed with a key chosen by its position modulo 5, so index 7 uses 86, and
     * the result is interned.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Adds the compound label and box, then the kit label and box, to the control strip in that
     * order.
     */
    public
    TrendChart(AuditFrame frame, String Category) {
        super(frame);
        categoryName = Category;
        final JLabel infoLabel = new JLabel();
        infoLabel.setText(AuditFrame.messages.getString(strings[0]));
        controlPanel.add(infoLabel);
        controlPanel.add(compoundBox);
        compoundBox.addItemListener(new RecordSelectionListener(this));
        final JLabel label1 = new JLabel();
        label1.setText(AuditFrame.messages.getString(strings[1]));
        controlPanel.add(label1);
        controlPanel.add(kitBox);
        kitBox.addItemListener(new ComboItemListener(this));

    }

    /**
     * Refills compoundBox from frame.data.names and then selects frame.data.counter.getMax().
     * While halted, it stops after adding the first name and skips the selection.
     */
    void setTypes() {
        boolean exc = AuditFrame.halted;
        compoundBox.removeAllItems();

        for (String name: frame.data.names) {
            compoundBox.addItem(name);
            if (exc)
                return;
            if (exc)
                break;
        }

        compoundBox.setSelectedItem(frame.data.counter.getMax());
    }

    /**
     * Refills kitBox with the names listed for categoryName; while halted, at most the first is
     * added.
     */
    void setKits() {
        final boolean B = AuditFrame.halted;

        kitBox.removeAllItems();

        for (String name: frame.data.namesByKey.get(categoryName)) {
            kitBox.addItem(name);
            if (B)
                break;
        }
    }

    /**
     * Shrinks rc into rcChart as follows: one font line comes off the top and two lines plus a
     * descent off the bottom. The widths of strings[4], the category title and one character come
     * off the left, and one character off the right. It then paints background, axes, ticks,
     * median curve and markers in that order.
     */
    public void Draw(Graphics2D g, Rectangle rc, boolean memory) {
    
        final boolean halted = AuditFrame.halted;

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final Stroke defaultStroke = g.getStroke();

        final Font font = FontFactory.getFont(false, 11, 0);
        final int fontHeight = g.getFontMetrics(font).getHeight();
        final int avgCharWidth = g.getFontMetrics(font).charWidth('X');
        g.setFont(font);
        final Rectangle rcChart = new Rectangle(rc);
        rcChart.width -= avgCharWidth;
        rcChart.y += fontHeight;
        int ch = g.getFontMetrics(font).stringWidth(strings[4]);
        rcChart.x += ch;
        rcChart.width -= ch;
        rcChart.height -= fontHeight * 2;
        g.setColor(Color.black);
        ch = g.getFontMetrics(font).stringWidth(strings[6]);
        // Centred on rc.width/2, with its descenders resting on rc's bottom edge.
        g.drawString(strings[6], rc.width / 2 - ch / 2, rc.y + rc.height - g.getFontMetrics(font).getDescent());
        rcChart.height -= fontHeight + g.getFontMetrics(font).getDescent();

        final String name = AuditFrame.getCategoryTitle(categoryName);
        ch = g.getFontMetrics(font).stringWidth(name);
        g.drawString(name, 2, rc.y + rc.height / 2);
        rcChart.x += avgCharWidth + ch;
        rcChart.width -= avgCharWidth + ch;
        Graphics2D     G = g;
        // Printing gets a flat near-white fill with a black frame. The screen gets a fade fill in
        // frame.darkColorB and a lowered 3D border, with a plain rectangle if draw3DRect throws.
        if (!halted && G instanceof PrintGraphics) {
            g.setColor(new Color(250, 250, 250));
            g.fillRect(rcChart.x, rcChart.y, rcChart.width, rcChart.height);
            g.setColor(Color.black);
            g.drawRect(rcChart.x, rcChart.y, rcChart.width, rcChart.height);
        }
        else
        {
            if (!halted) {
                AuditFrame.FadeRect(g, rcChart, frame.darkColorB);
                G = g;
            }

            try {
                G.draw3DRect(rcChart.x, rcChart.y, rcChart.width, rcChart.height, false);
            }
            catch (Exception localException) {
                g.drawRect(rcChart.x, rcChart.y, rcChart.width, rcChart.height);
            }
        }
        
        // draw and color axes
        
        g.setColor(Color.black);
        g.drawLine(rcChart.x, rcChart.y, rcChart.x, rcChart.y + rcChart.height);
        g.drawLine(rcChart.x, rcChart.y + rcChart.height, rcChart.x + rcChart.width, rcChart.y + rcChart.height);

        // The value axis runs from 0 at the bottom to maxRecord at the top; with a 450 px plot, a
        // value of 50 sits 150 px above the axis.
        double   gpunits = 0;
        final double   maxRecord = 150;

        final DecimalFormat localPlotFormat = new DecimalFormat(strings[5]);

        // Draws 16 ticks from 0 to 150; adding 10.0 stays exact for these integers, so 150 itself
        // is reached. Labels use the strings[5] pattern, right-aligned 4 px left of the axis. If
        // halted, only the first tick is drawn, without a label.
        for (; gpunits <= maxRecord;) {
            final int y = rcChart.y + rcChart.height - (int) (rcChart.height * gpunits / maxRecord);
            g.drawLine(rcChart.x - avgCharWidth / 3, y, rcChart.x, y);
            final String str = localPlotFormat.format(gpunits);
            ch = g.getFontMetrics(font).stringWidth(str);
            if (!halted) {
                g.drawString(str, rcChart.x - ch - 4, y + g.getFontMetrics(font).getDescent());
                gpunits += 10.000000000000000;

                if (!halted) {
                    continue;
                }
            }
            break;
        }

        // x = rcChart.x + width·(day−98)/29, so day 126 lands at 28/29 of the width. Ticks fall on
        // multiples of 7 and are labelled with the week number, from 98 → 14 up to 126 → 18.
        int startDay = 98;
        int endDay = 98+28;

        // week ticks along the day axis
        for (int days = startDay; days <= endDay; ) {
            final int x = rcChart.x + (rcChart.width * (days - startDay)) / ((endDay - startDay) + 1);

            if (!halted) {

                if ((days % 7) == 0) {
                    g.drawLine(x, rcChart.y + rcChart.height + (fontHeight / 3), x, rcChart.y + rcChart.height);
                    final String str = NumberFormat.getNumberInstance().format(days / 7);
                    g.drawString(str, x - (g.getFontMetrics(font).stringWidth(str) / 2), rcChart.y + rcChart.height + g.getFontMetrics(font).getAscent() + 4);
                }
                days++;
                if (!halted) {
                    continue;
                }
            }

            break;

        }

        g.setStroke(new BasicStroke(1.5f));

        final Color                        color = new Color(0, 128, 0);
        int                        prevY=0,prevX=0;//y,x;

        int Attempt;

        // Covers days 99 to 125, with each day converted to fractional weeks (105 → 15.0) for
        // bcMedian.
        for(int day = startDay+1; day < endDay; day++)
        {
            double gpunitsPerDay = ((double)day)/7;
            int     dayX           = rcChart.x + (rcChart.width * (day - startDay)) / ((endDay - startDay) + 1);

            double           unit;
            int             y;

            g.setColor(color);
            unit = Biochemistry.bcMedian(strings[3], selectedCompound, gpunitsPerDay);

            // Non-positive medians are skipped without resetting prevX, so the line bridges across
            // them. A prevX of 0 means nothing is plotted yet, so the first positive value only
            // sets the start.
            if((!(unit <= 0))||halted)
            {
                y = rcChart.y + rcChart.height - (int) ((rcChart.height * unit) / maxRecord);
                if((prevX!=0)||halted)
                {
                    g.drawLine(prevX, prevY, dayX, y);
                }
                prevY = y;
                prevX = dayX;
            }

        }


        // Ranks already marked; only the first qualifying item of each rank is drawn.
        final HashSet<Object> together = new HashSet<Object>();
        
        // draw measures

        labels.clear();

        // Drops the 1.5 px curve stroke; labels was just emptied, so it will hold only markers
        // from this paint.
        g.setStroke(defaultStroke);

        final String selectedAll = AuditFrame.messages.getString(strings[2]);
        int i=0;
        for(; i!=frame.data.size(); i++)
        {

            DataItem item = frame.data.elementAt(i);

            if (halted) {
                return;
            }
            
            if(!halted)
            {
                // An item needs a start date within fromDate..toDate inclusive, a measurement for
                // categoryName, and a raw value that is neither NaN nor zero.
                if(item.startDate != null)
                {
                    if (item.startDate.before(frame.fromDate)) continue;

                    if (item.startDate.after(frame.toDate)) continue;

                    final Measurement measure1 = item.attributes.get(categoryName);
                    if (measure1 == null) continue;

                    if(!Double.isNaN(measure1.rawValue))
                    {
                        double           unit2;

                        unit2 = measure1.rawValue;

                        if (unit2 != 0) {
                            // rateItem true means filtered out. An item passes when
                            // selectedCompound is the localised "all" text or equals item.label,
                            // and likewise for selectedKit against the measurement's label.
                            boolean rateItem = !(selectedCompound.equals(selectedAll) || item.label.equals(selectedCompound));
                            if (!rateItem) {
                                rateItem = !(selectedKit.equals(selectedAll) || measure1.label.equals(selectedKit));
                                if (!rateItem) {
                                    if (!together.contains(item.rank)) {
                                        together.add(item.rank);
                                        // x treats item.limit as a day on the 98–126 scale; values
                                        // above 150 are clamped, so 200 plots at the top edge.
                                        final int dayX = rcChart.x + (rcChart.width * (item.limit - startDay)) / ((endDay - startDay) + 1);
                                        final int y = rcChart.y + rcChart.height - (int) ((rcChart.height * ((unit2 <= maxRecord) ? unit2 : maxRecord)) / maxRecord);
                                        // Mode comes from item.index, except that mode 2 with a
                                        // quantity other than 1 becomes 3, the blue square.
                                        Attempt = item.index;
                                        if (Attempt == 2) {
                                            int voters = item.quantity;
                                            if (voters != 1)
                                                Attempt = 3;
                                        }

                                        drawMarker(g, dayX, y, avgCharWidth / 2, Attempt);
                                        // Items landing on the same pixel accumulate their keys
                                        // under one point.
                                        addPoint(new Point(dayX, y), item.itemKey);
                                    }
                                }
                            }
                        }

                    }

                }
            }
        }
        
        // Undoes the 2 px stroke that drawMarker leaves on g.
        g.setStroke(defaultStroke);

    }

    /**
     * Initialisers run after super(frame) returns and before the constructor body, so both boxes
     * exist when the constructor adds them.
     */
    AComboBox compoundBox = new AComboBox();
    AComboBox kitBox = new AComboBox();

}
