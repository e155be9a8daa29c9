/*
 * Builds the audit tab for the four cumulative curves. A top bar holds a group list, a selection
 * list and from and to date fields, and a 2 by 2 grid below holds one CurvePanel for each mode.
 * Group changes only repaint the tab. Selection and date changes go to their own listeners, and
 * DateRangeSyncListener reacts to this tab's component events. refresh rebuilds the group list
 * from the loaded data.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.DateField;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Stroke;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.metal.MetalLookAndFeel;

/** Audit tab with the cumulative log10 (CUSUM) curves of the four curve values, one CurvePanel each. */
class CurveChart extends AuditTabBase
{
    AComboBox groupCombo = new AComboBox();
    AComboBox selectionBox = new AComboBox();
    String selection;
    DateField fromDatePicker = new DateField();
    DateField toDatePicker = new DateField();
    Font titleFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.BOLD, 12);
    Font labelFont = MetalLookAndFeel.getControlTextFont().deriveFont(Font.PLAIN, 10);
    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    Stroke lineStroke = new BasicStroke(1.0f);
    Stroke markerStroke = new BasicStroke(2.0f);
    /**
     * Index i holds the panel built with mode i, from 0 to 3, so the array length fixes how many
     * curves are shown.
     */
    final CurvePanel[] curves = new CurvePanel[4];

    CurveChart(AuditFrame frame)
    {
        super(frame);
        setLayout(new BorderLayout());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
        top.add(groupCombo);
        top.add(selectionBox);
        top.add(new JLabel(AuditFrame.getResource().getString("")));
        top.add(fromDatePicker);
        top.add(new JLabel(AuditFrame.getResource().getString("")));
        top.add(toDatePicker);
        add(top, BorderLayout.NORTH);
        // Two rows by two columns with 4-pixel gaps give one cell to each of the four curve
        // panels.
        JPanel grid = new JPanel(new GridLayout(2, 2, 4, 4));
        for (int mode = 0; mode < curves.length; mode++)
        {
            curves[mode] = new CurvePanel(this, mode);
            grid.add(curves[mode]);
        }
        add(grid, BorderLayout.CENTER);
        groupCombo.addItem(AuditFrame.getResource().getString(""));
        // Changing the group only repaints the tab; the curve panels take the group from the combo
        // when they paint.
        groupCombo.addActionListener(e -> repaint());
        selectionBox.addItemListener(new PanelSelectionListener(this));
        fromDatePicker.addDateChangeListener(new FromDateListener(this));
        toDatePicker.addDateChangeListener(new ToDateListener(this));
        // The frame is passed along so the date fields can be kept in step with the audit period
        // as the tab changes.
        addComponentListener(new DateRangeSyncListener(this, frame));
    }

    /** Fills the group list from the loaded items. */
    void refresh()
    {
        // The fixed first entry is added again after clearing, so it stays at index 0 and the
        // group names follow in the order of data.groupNames.
        groupCombo.removeAllItems();
        groupCombo.addItem(AuditFrame.getResource().getString(""));
        for (String name : frame.data.groupNames)
            groupCombo.addItem(name);
        repaint();
    }
}
