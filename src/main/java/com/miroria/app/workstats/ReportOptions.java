/*
 * Dialog that preselects the last finished quarter and, on OK, copies the year, zero-based quarter
 * index, quarter label and print-or-preview choice into fields that KC65Printer reads afterwards.
 */
package com.miroria.app.workstats;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.utils.AGlobal;

import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Options of the quarterly report: the year and quarter, and whether the report is printed
 * (action 0) or previewed (action 1); action stays -1 when the dialog is cancelled.
 */
class ReportOptions extends BasicDialog
{
    private static final long serialVersionUID = 1L;

    final KC65Printer printer;
    int action = -1;
    int year;
    int quarter;
    String periodLabel;

    final JSpinner yearSpinner;
    final JComboBox<String> quarterBox = new JComboBox<String>(new String[] { "Q1", "Q2", "Q3", "Q4" });
    final JRadioButton printButton = new JRadioButton("Print", true);
    final JRadioButton previewButton = new JRadioButton("Preview");

    ReportOptions(KC65Printer printer)
    {
        super(AGlobal.getFrame(), "KC65");
        this.printer = printer;
        Calendar now = Calendar.getInstance();
        // the last quarter that has ended
        now.add(Calendar.MONTH, -3);
        year = now.get(Calendar.YEAR);
        quarter = now.get(Calendar.MONTH) / 3;
        // The computed year must lie between 1990 and 2100, or the SpinnerNumberModel constructor
        // throws.
        yearSpinner = new JSpinner(new SpinnerNumberModel(year, 1990, 2100, 1));
        // The "#" pattern shows the year without a grouping separator.
        yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "#"));
        quarterBox.setSelectedIndex(quarter);
        ButtonGroup group = new ButtonGroup();
        group.add(printButton);
        group.add(previewButton);
        getContentPanel().setLayout(new GridLayout(2, 2, 8, 8));
        getContentPanel().add(yearSpinner);
        getContentPanel().add(quarterBox);
        getContentPanel().add(printButton);
        getContentPanel().add(previewButton);
        pack();
    }

    @Override
    public void onOK()
    {
        year = ((Number)yearSpinner.getValue()).intValue();
        // quarter is the zero-based index 0 to 3, while periodLabel keeps the shown text Q1 to Q4.
        quarter = quarterBox.getSelectedIndex();
        periodLabel = (String)quarterBox.getSelectedItem();
        action = printButton.isSelected() ? 0 : 1;
        super.onOK();
    }

    @Override
    public void onCancel()
    {
        // Reset so a cancel is seen even when an earlier OK had set an action.
        action = -1;
        super.onCancel();
    }
}
