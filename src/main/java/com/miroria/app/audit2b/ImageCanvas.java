/*
 * Builds a panel with a filter row (analyte combo, type combo, start and end date fields) above a
 * set of tabs, one per frame analyte, each pairing a ChartPanel3 with a StatsPanel built on this
 * panel. refresh fills seven lists of NamedValueTable bins from frame.data. It keeps items whose
 * label matches the analyteCombo choice and that pass the date, limit, mode and rank filters. Each
 * kept item adds per-analyte sums to one range bin and to the final all-items bin of each list.
 * The same pass keeps a running sample standard deviation of log10 concentration per analyte in
 * stdDevByAnalyte. The bin lists stay empty until refresh has run.
 */
package com.miroria.app.audit2b;

import com.miroria.api.biochemistry.Biochemistry;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.DateField;
import com.miroria.api.data.Dictionary;
import com.miroria.api.utils.AResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.metal.MetalLookAndFeel;

class ImageCanvas extends FilterPanel {
    /**
     * Set up in the constructor with grouping off and at least three fraction digits, so 2 formats
     * as "2.000" and 12345 shows no separator.
     */
    DecimalFormat valueFormat;
    /**
     * Initial capacities of the bin lists; rebuildBins fills each list using literal loop bounds
     * of the same size, so a change here must be matched there.
     */
    private final int mainBinCount = 7;
    private final int phBinCount = 9;
    private final int nBinCount = 6;
    private final int pairBinCount = 3;
    private final int tripleBinCount = 3;
    private final int quadBinCount = 3;
    private final int quintBinCount = 3;
    DateField startDate;
    AComboBox analyteCombo;
    AComboBox typeCombo;
    String selectedType;
    ArrayList<NamedValueTable> mainBins;
    ArrayList<NamedValueTable> phBins;
    ArrayList<NamedValueTable> nBins;
    ArrayList<NamedValueTable> pairBins;
    ArrayList<NamedValueTable> tripleBins;
    ArrayList<NamedValueTable> quadBins;
    ArrayList<NamedValueTable> quintBins;
    DecimalFormat ratioFormat;
    /**
     * Sample standard deviation of log10 concentration per analyte, written by rebuildBins. It is
     * not cleared there, so an analyte with no kept item in a later pass keeps its earlier value.
     */
    Hashtable<String, Double> stdDevByAnalyte;
    Font titleFont;
    Font labelFont;
    Font boldFont;
    /**
     * Group filter used by rebuildBins: 1 keeps group 2, 2 keeps group 1, 3 keeps groups of 0 or
     * less, and any other value keeps all groups.
     */
    int mode;
    DateField endDate;
    /**
     * Layout constraints, labels, format patterns and resource keys, filled once by the static
     * block below.
     */
    private static final String[] STRINGS;

    // Decodes the layout constants, labels, format patterns and resource keys used by this panel.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                // The XOR mask cycles through five values by character position, so the same loop
                // turns each entry back into its text.
                switch (pos % 5) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            // Interning lets equal entries share one String instance.
            STRINGS[index] = new String(chars).intern();
        }
    }

    /**
     * Lays out the filter row and the tabs and wires the controls. It fills no bins; that waits
     * for refresh.
     */
    public ImageCanvas(AuditFrame frame) {
        super(frame);
        this.mainBins = new ArrayList(this.mainBinCount);
        this.phBins = new ArrayList(this.phBinCount);
        this.nBins = new ArrayList(this.nBinCount);
        this.pairBins = new ArrayList(this.pairBinCount);
        this.tripleBins = new ArrayList(this.tripleBinCount);
        this.quadBins = new ArrayList(this.quadBinCount);
        this.quintBins = new ArrayList(this.quintBinCount);
        this.startDate = new DateField();
        this.endDate = new DateField();
        this.analyteCombo = new AComboBox();
        this.typeCombo = new AComboBox();
        this.stdDevByAnalyte = new Hashtable();
        boolean flag = AuditFrame.controlFlag;
        this.setLayout(new BorderLayout());
        JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        this.add(filterPanel, STRINGS[6]);
        filterPanel.add(new JLabel(STRINGS[2]));
        filterPanel.add(this.analyteCombo);
        this.analyteCombo.addItemListener(new SelectedItemListener(this));
        filterPanel.add(new JLabel(STRINGS[7]));
        filterPanel.add(this.typeCombo);
        // The four type items go in before the listener is attached, so these additions reach no
        // listener.
        this.typeCombo.addItem(STRINGS[8]);
        this.typeCombo.addItem(STRINGS[0]);
        this.typeCombo.addItem(STRINGS[11]);
        this.typeCombo.addItem(STRINGS[5]);
        this.typeCombo.addItemListener(new SelectedIndexListener(this));
        // The date labels are looked up in the frame's message bundle, while the other labels use
        // STRINGS directly.
        filterPanel.add(new JLabel(AuditFrame.messages.getString(STRINGS[9])));
        filterPanel.add(this.startDate);
        filterPanel.add(new JLabel(AuditFrame.messages.getString(STRINGS[10])));
        filterPanel.add(this.endDate);
        // Each date field gets its own listener object bound to this panel.
        this.startDate.addDateChangeListener(new DateRangeRefreshListener(this));
        this.endDate.addDateChangeListener(new DateRangeRefreshListener2(this));
        this.valueFormat = new DecimalFormat(STRINGS[1]);
        this.valueFormat.setGroupingUsed(false);
        this.valueFormat.setMinimumFractionDigits(3);
        this.ratioFormat = new DecimalFormat(STRINGS[3]);
        // All three fonts derive from the Metal control text font: 16 pt bold for titles, 11 pt
        // plain and 11 pt bold for labels.
        this.titleFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.BOLD, 16.0F);
        this.labelFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.PLAIN, 11.0F);
        this.boldFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.BOLD, 11.0F);
        JTabbedPane tabs = new JTabbedPane();
        this.add(tabs, STRINGS[4]);
        // Tabs follow the order of frame.analytes; each tab title is the dictionary label of the
        // analyte's biochemistry value.
        Iterator analyteIterator = frame.analytes.iterator();

        while (analyteIterator.hasNext()) {
            String analyte = (String) analyteIterator.next();
            JPanel tabPanel = new JPanel();
            // One row, two columns with a 10 px gap, so the chart sits left and the stats panel
            // right.
            tabPanel.setLayout(new GridLayout(1, 2, 10, 0));
            tabs.addTab(Dictionary.getLabel(Biochemistry.getAnalyteValue(analyte)), tabPanel);
            tabPanel.add(new ChartPanel3(this, analyte));
            tabPanel.add(new StatsPanel(this, analyte));
            if (flag) {
                AResource.verbose = !AResource.verbose;
                break;
            }
        }

    }

    /**
     * Refills analyteCombo from frame.data.names, skipping empty names and the name equal to the
     * bundle text for the STRINGS[8] key, then preselects frame.data.counter.getMax().
     */
    @Override
    void setTypes() {
        boolean flag = AuditFrame.controlFlag;
        this.analyteCombo.removeAllItems();
        Iterator typeIterator = frame.data.names.iterator();

        do {
            if (!typeIterator.hasNext()) {
                break;
            }

            String type = (String) typeIterator.next();
            if (flag) {
                return;
            }
            if (type.length() > 0 && !type.equals(AuditFrame.messages.getString(STRINGS[8]))) {
                this.analyteCombo.addItem(type);
            }
        } while (!flag);

        this.analyteCombo.setSelectedItem(frame.data.counter.getMax());
    }

    /**
     * Does nothing here; this panel keeps no kit control.
     */
    @Override
    void setKits() {
    }

    /**
     * Bins are rebuilt before the repaint request so that painting sees the new sums.
     */
    final void refresh() {
        this.rebuildBins();
        this.repaint(0L);
    }

    /**
     * Replaces every bin table, then walks frame.data once, filtering items and spreading each
     * kept item over the bin lists and the per-analyte deviation sums.
     */
    private void rebuildBins() {
        boolean flag = AuditFrame.controlFlag;

        // New tables on each call keep earlier sums from carrying over. Sizes are: main 6 ranges
        // plus all, ph 8 plus all, n 5 plus all, and the last four 2 plus all.
        this.mainBins.clear();
        for (int index = 0; index < 7; index++) {
            this.mainBins.add(new NamedValueTable(this));
            if (flag) {
                break;
            }
        }

        this.phBins.clear();
        for (int index = 0; index < 9; index++) {
            this.phBins.add(new NamedValueTable(this));
            if (flag) {
                break;
            }
        }

        this.nBins.clear();
        for (int index = 0; index < 6; index++) {
            this.nBins.add(new NamedValueTable(this));
            if (flag) {
                break;
            }
        }

        this.pairBins.clear();
        for (int index = 0; index < 3; index++) {
            this.pairBins.add(new NamedValueTable(this));
            if (flag) {
                break;
            }
        }

        this.tripleBins.clear();
        for (int index = 0; index < 3; index++) {
            this.tripleBins.add(new NamedValueTable(this));
            if (flag) {
                break;
            }
        }

        this.quadBins.clear();
        for (int index = 0; index < 3; index++) {
            this.quadBins.add(new NamedValueTable(this));
            if (flag) {
                break;
            }
        }

        this.quintBins.clear();
        for (int index = 0; index < 3; index++) {
            this.quintBins.add(new NamedValueTable(this));
            if (flag) {
                break;
            }
        }

        // A null date leaves that end of the range open.
        Date from = this.startDate.getDate();
        Date to = this.endDate.getDate();
        String selected = (String) this.analyteCombo.getSelectedItem();
        // Only the first item seen for a given rank is counted; later items with the same rank are
        // skipped.
        HashSet seenRanks = new HashSet();
        // Local ItemStats per analyte: rate holds the sum of log10 values, limit the sum of their
        // squares, and index the count.
        Hashtable statsByAnalyte = new Hashtable();
        Iterator itemIterator = frame.data.iterator();

        while (itemIterator.hasNext()) {
            DataItem item = (DataItem) itemIterator.next();
            // An item without an end date is dropped even when both date fields are empty.
            if (item.endDate == null) {
                continue;
            }
            if (!item.label.equals(selected)) {
                continue;
            }
            if (from != null && item.endDate.before(from)) {
                continue;
            }
            if (to != null && item.endDate.after(to)) {
                continue;
            }
            // A zero or negative limit excludes the item from every bin, not only the limit bins.
            if (item.limit <= 0) {
                continue;
            }
            if (this.mode == 1 && item.group != 2) {
                continue;
            }
            if (this.mode == 2 && item.group != 1) {
                continue;
            }
            if (this.mode == 3 && item.group > 0) {
                continue;
            }
            if (seenRanks.contains(item.rank)) {
                continue;
            }
            seenRanks.add(item.rank);

            // The last bin of each list collects every item; the others split by value.
            int bin = item.limit / 7 - 14;
            // Integer division maps limits 98 to 139 onto bins 0 to 5. For example 105/7 = 15
            // gives bin 1; 97 gives -1 and 140 gives 6, so both reach only the all-items bin 6.
            if (bin >= 0 && bin < 6) {
                this.addToBins(item, this.mainBins.get(bin), (double) item.limit);
            }

            this.addToBins(item, this.mainBins.get(6), (double) item.limit);
            if (item.margin > 0.0F) {
                // Margins from 40 up to just under 120 map to bins 0 to 7, e.g. 53.7 gives 5 - 4 =
                // 1. Margins below 40 give a negative bin, and those from 120 give 8 or more; both
                // are left out. The weight is the margin itself.
                bin = (int) (item.margin / 10.0F) - 4;
                if (bin >= 0 && bin < 8) {
                    this.addToBins(item, this.phBins.get(bin), (double) item.margin);
                }

                this.addToBins(item, this.phBins.get(8), (double) item.margin);
            }

            // Kinds 1 to 5 go to bins 0 to 4 with weight kind - 1; other kinds skip the whole n
            // list, including its all-items bin.
            if (item.kind > 0 && item.kind < 6) {
                this.addToBins(item, this.nBins.get(item.kind - 1), (double) (item.kind - 1));
                this.addToBins(item, this.nBins.get(5), (double) (item.kind - 1));
            }

            // Positions 1 and 2 use bins 0 and 1; levels 0 and 1 below use their own value as the
            // bin.
            if (item.position > 0 && item.position < 3) {
                this.addToBins(item, this.pairBins.get(item.position - 1), (double) (item.position - 1));
                this.addToBins(item, this.pairBins.get(2), (double) (item.position - 1));
            }

            if (item.level >= 0 && item.level < 2) {
                this.addToBins(item, this.tripleBins.get(item.level), (double) item.level);
                this.addToBins(item, this.tripleBins.get(2), (double) item.level);
            }

            // Every kept item lands in the quad and quint lists: bin 1 if the flag is true, 0 if
            // false, with the same number as weight.
            bin = item.enabled ? 1 : 0;
            this.addToBins(item, this.quadBins.get(bin), (double) bin);
            this.addToBins(item, this.quadBins.get(2), (double) bin);
            bin = item.visible ? 1 : 0;
            this.addToBins(item, this.quintBins.get(bin), (double) bin);
            this.addToBins(item, this.quintBins.get(2), (double) bin);
            // Updates the running deviation for each attribute analyte of the kept item,
            // separately from the bin sums.
            Iterator keyIterator = item.attributes.keySet().iterator();

            while (keyIterator.hasNext()) {
                String analyte = (String) keyIterator.next();
                double concentration = item.attributes.get(analyte).concentration;
                if (flag) {
                    return;
                }
                // NaN and non-positive concentrations are skipped because log10 of them is NaN or
                // negative infinity.
                if (!Double.isNaN(concentration) && concentration > 0.0) {
                    double logValue = Math.log10(concentration);
                    ItemStats stats = (ItemStats) statsByAnalyte.get(analyte);
                    if (stats == null) {
                        stats = new ItemStats(this);
                        statsByAnalyte.put(analyte, stats);
                    }

                    stats.rate += logValue;
                    stats.limit += logValue * logValue;
                    ++stats.index;
                    double stdDev = 0.0;
                    // With fewer than two values the deviation is stored as 0.0.
                    if (stats.index >= 2) {
                        double mean = stats.rate / (double) stats.index;
                        // Uses (sum of squares - sum * mean) / (n - 1). For log values 1 and 3:
                        // (10 - 4 * 2) / 1 = 2, so the deviation is about 1.414.
                        stdDev = Math.sqrt((stats.limit - stats.rate * mean) / (double) (stats.index - 1));
                    }

                    // Written after every value, so the last write for an analyte covers all of
                    // its kept values.
                    this.stdDevByAnalyte.put(analyte, stdDev);
                }
            }
        }

    }

    /**
     * Adds one item to a bin table. For each attribute analyte with a positive concentration, it
     * adds the weight to mean, log10 of the concentration to stdDev, and one to sampleSize.
     */
    void addToBins(DataItem item, NamedValueTable table, double weight) {
        boolean flag = AuditFrame.controlFlag;
        Iterator keyIterator = item.attributes.keySet().iterator();

        while (keyIterator.hasNext()) {
            String analyte = (String) keyIterator.next();
            double concentration = item.attributes.get(analyte).concentration;
            if (!Double.isNaN(concentration) && concentration > 0.0) {
                AnalyteStats stats = table.get(analyte);
                if (stats == null) {
                    stats = new AnalyteStats(this);
                    table.put(analyte, stats);
                }

                // These fields hold running sums; dividing by sampleSize gives the average weight
                // and the average log10 concentration.
                stats.mean += weight;
                stats.stdDev += Math.log10(concentration);
                ++stats.sampleSize;
            }

            if (flag) {
                break;
            }
        }

    }

    /**
     * Places the baseline at the rectangle top plus the ascent, so the text hangs from the top
     * edge, and ends it 2 px inside the right edge. With x 10, width 100 and text width 30, it
     * starts at 78.
     */
    static void drawRightAligned(Graphics2D gfx, String text, Rectangle panelRectangle) {
        int width = gfx.getFontMetrics().stringWidth(text);
        int ascent = gfx.getFontMetrics().getAscent();
        gfx.drawString(text, panelRectangle.x + panelRectangle.width - width - 2, panelRectangle.y + ascent);
    }

    /**
     * Centres by halving with integer division. With x 0, width 101 and text width 31, it starts
     * at 50 - 15 = 35, so an odd leftover pixel lands on the right.
     */
    static void drawCentered(Graphics2D gfx, String text, Rectangle bounds) {
        int width = gfx.getFontMetrics().stringWidth(text);
        int ascent = gfx.getFontMetrics().getAscent();
        gfx.drawString(text, bounds.x + bounds.width / 2 - width / 2, bounds.y + ascent);
    }
}
