/*
 * Modal dialog for choosing which charts to print and in how many columns. getInstance hands out
 * one shared instance and rebuilds it when the UI locale changes. load fills the left-hand lists
 * from the print source and from the given records, and the listener objects wired up in the
 * constructor work on selectedItems, which is shown on the right. Callers read the outcome through
 * hasSelection, getSelectedItems, getColumns and isInitialized. The dirty flag ties getInstance
 * and load together, so the lists are refilled once per getInstance call.
 */
package com.miroria.app.print;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.ARadioButton;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.StackLayout;
import com.miroria.app.print.source.SQLSource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ChartSelector extends JDialog {

    JList selectedCharts = new JList();
    JList chartList;
    JList columnList;
    AButton addButton;
    AButton removeButton;
    AButton clearButton;
    AButton okButton;
    ACheckBox checkBox;
    /**
     * Backs the selectedCharts list; load clears it and hands it to that list.
     */
    Vector<ChartEntry> selectedItems = new Vector<ChartEntry>();
    Vector<ChartSet> chartSets = new Vector<ChartSet>();
    /**
     * Starts at 3, matching the radio button preselected in the constructor.
     */
    int columns = 3;
    RecordTree records;
    boolean initialized = true;
    boolean dirty = false;
    /**
     * Locale the cached instance was built for; it is set at the end of the constructor.
     */
    static Locale currentLocale = null;
    /**
     * Shared by all instances; load asks it to fill chartSets.
     */
    static PrintSource source = new SQLSource();

    static ChartSelector getInstance() {
        if (!Printer.skipChecks) {
            // Compared by reference, so any different Locale object returned by Lang forces a
            // rebuild, giving the dialog new labels and orientation after a language switch.
            if (instance == null ||
                    currentLocale == null ||
                    currentLocale != Lang.getCurrentLocale()) {
                instance = new ChartSelector();
            }
        }
        // Resetting dirty lets the next load refill the lists even when the cached instance is
        // reused.
        instance.dirty = false;
        return instance;
    }

    private static ChartSelector instance;

    /**
     * Labels come from the ReportPrinter resource bundle, keyed by entries of strings; the modal
     * flag passed to super makes setVisible(true) block until the dialog is hidden.
     */
    private ChartSelector() {
        super(AGlobal.getFrame(), ReportPrinter.getResource().getString(strings[5]), true);
        // Closing only hides the dialog, so the cached instance can be shown again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();
        leftPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 8));
        rightPanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 4));
        getContentPane().add(leftPanel, strings[8]);
        getContentPane().add(rightPanel, strings[0]);
        leftPanel.setLayout(new StackLayout(4));
        rightPanel.setLayout(new BorderLayout());
        leftPanel.add(new JLabel(ReportPrinter.getResource().getString(strings[13])));
        chartList = new JList();
        leftPanel.add(new JScrollPane(chartList));
        chartList.setVisibleRowCount(8);
        addButton = new AButton(ReportPrinter.getResource().getString(strings[3]));
        leftPanel.add(addButton);
        addButton.setEnabled(false);
        addButton.addActionListener(new AddChartListener(this));
        chartList.addListSelectionListener(new ChartListSelectionListener(this));
        chartList.addMouseListener(new ChartListClickListener(this));
        leftPanel.add(new JLabel(ReportPrinter.getResource().getString(strings[1])));
        columnList = new JList();
        leftPanel.add(new JScrollPane(columnList));
        columnList.setVisibleRowCount(16);
        columnList.addMouseListener(new ChartAddClickListener(this));
        rightPanel.add(new JLabel(ReportPrinter.getResource().getString(strings[7])), strings[4]);
        rightPanel.add(new JScrollPane(selectedCharts), strings[0]);
        selectedCharts.addMouseListener(new ChartRemoveClickListener(this));
        JPanel rightBottomPanel = new JPanel();
        rightBottomPanel.setLayout(new StackLayout(4));
        rightPanel.add(rightBottomPanel, strings[6]);
        JPanel topBottomPanel = new JPanel();
        JPanel bottomPanel = new JPanel();
        rightBottomPanel.add(topBottomPanel);
        rightBottomPanel.add(bottomPanel);
        topBottomPanel.add(new JLabel(ReportPrinter.getResource().getString(strings[12])));
        ButtonGroup buttonGroup = new ButtonGroup();
        // Offers 2, 3 and 4 columns in one ButtonGroup, so selecting one clears the others; 3 is
        // preselected to agree with the columns field.
        for (int i = 2; i < 5; i++) {
            ARadioButton radioButton = new ARadioButton("" + i);
            buttonGroup.add(radioButton);
            topBottomPanel.add(radioButton);
            if (Printer.skipChecks) {
                return;
            }
            if (i == 3) {
                radioButton.setSelected(true);
            }
            radioButton.addActionListener(new ColumnsListener(this));
        }
        checkBox = new ACheckBox(ReportPrinter.getResource().getString(strings[9]));
        checkBox.setSelected(true);
        topBottomPanel.add(checkBox);
        checkBox.addActionListener(new ChartSelectorCheckListener(this));
        removeButton = new AButton(ReportPrinter.getResource().getString(strings[11]));
        bottomPanel.add(removeButton);
        removeButton.addActionListener(new DeleteChartSetListener(this));
        clearButton = new AButton(ReportPrinter.getResource().getString(strings[2]));
        bottomPanel.add(clearButton);
        clearButton.addActionListener(new ChartSelectorClearAction(this));
        okButton = new AButton(ReportPrinter.getResource().getString(strings[10]));
        bottomPanel.add(okButton);
        okButton.addActionListener(new ChartSelectorCloseListener(this));
        // OK is the default button, so pressing Enter in the dialog triggers it.
        getRootPane().setDefaultButton(okButton);
        pack();
        // Recorded after building, so getInstance can detect a later locale change.
        currentLocale = Lang.getCurrentLocale();
        Lang.setOrientation(this);
    }

    void load(RecordTree records) {
        this.records = records;
        if (!Printer.skipChecks) {
            // A second load after the same getInstance call keeps the current lists and selection,
            // although records has already been replaced above.
            if (dirty) return;
            chartSets.removeAllElements();
        }
        source.getChartSets(chartSets);

        chartList.setListData(chartSets);
        ChartCollector collector = new ChartCollector(records);
        columnList.setListData(collector.collectCharts());
        JList list = columnList;
        if (!Printer.skipChecks) {
            // Guarded so that an empty column list, for example when the records yield no charts,
            // is left without a selection.
            if (columnList.getModel().getSize() > 0) {
                columnList.setSelectedIndex(0);
            }
            selectedItems.clear();
            list = selectedCharts;
        }
        list.setListData(selectedItems);
        pack();
        dirty = true;
    }

    @Override
    public void setVisible(boolean visible) {
        if (!Printer.skipChecks) {
            if (visible) {
                Rectangle bounds = getParent().getBounds();
                Dimension size = getSize();
                // Centers over the parent: for a parent at x 100 with width 800 and a dialog width
                // of 400, x is 100 + (800 - 400) / 2 = 300; y is worked out the same way.
                setLocation(bounds.x + (bounds.width - size.width) / 2,
                        bounds.y + (bounds.height - size.height) / 2);
            }
            super.setVisible(visible);
        }
    }

    boolean hasSelection() {
        int size = selectedItems.size();
        if (!Printer.skipChecks) {
            // Normalizing the count to 0 or 1 first keeps the odd-bit test correct: four
            // selections give 1 and so true, whereas 4 & 1 alone would be 0.
            size = size > 0 ? 1 : 0;
        }
        return (size & 1) != 0;
    }

    Vector<ChartEntry> getSelectedItems() {
        // Returns the same vector the dialog keeps and shows, not a copy, so changes made by the
        // caller alter the dialog's selection.
        return selectedItems;
    }

    int getColumns() {
        return columns;
    }

    boolean isInitialized() {
        return initialized;
    }

    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] strs = new String[encoded.length];
        for (int val = 0; val < encoded.length; val++) {
            // Each character is XORed with a key picked by its position modulo 5, then interned;
            // indices into strings follow the order of the encoded array.
            char[] buff = encoded[val].toCharArray();
            for (int position = 0; position < buff.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 42;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 63;
                        break;
                    default:
                        key = 99;
                        break;
                }
                buff[position] = (char) (buff[position] ^ key);
            }
            strs[val] = new String(buff).intern();
        }
        strings = strs;
    }
}
