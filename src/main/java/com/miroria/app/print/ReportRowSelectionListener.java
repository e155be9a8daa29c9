/*
 * Runs on each change of row selection in the selector's file table. It reads the ReportDescriptor
 * of the selected row from column 1 of the model and shows the correspondents table, the images
 * check box and the charts check box only where that report supports them. With no row selected,
 * all three are hidden.
 */
package com.miroria.app.print;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This action class handles the report information dataset row selection events.
 * It shows the correspondent, image and chart options the selected report supports.
 */
class ReportRowSelectionListener implements ListSelectionListener {

    final ReportSelector selector;
    final ReportTableModel model;

    ReportRowSelectionListener(ReportSelector selector, ReportTableModel model) {
        this.selector = selector;
        this.model = model;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

        // Forces column 0 to be the selected column whenever the row selection changes.
        selector.fileTable.setColumnSelectionInterval(0, 0);
        // getSelectedRow returns -1 when nothing is selected, which leaves all three flags false.
        int selectionIndex = selector.fileTable.getSelectedRow();

        boolean cf = Printer.skipChecks;

        boolean correspondentsAllowed = false;
        boolean imagesAllowed = false;
        boolean chartsAllowed = false;

        if (!cf) {

            if (selectionIndex >= 0) {

                // Column 1 of the model must hold a ReportDescriptor, or the cast throws
                // ClassCastException.
                ReportDescriptor reportDescriptor = (ReportDescriptor) model.getValueAt(selectionIndex, 1);

                correspondentsAllowed = reportDescriptor.hasCorrespondents();
                imagesAllowed = reportDescriptor.hasImages();
                chartsAllowed = reportDescriptor.hasCharts();

            }

            selector.correspondentsTable.setVisible(correspondentsAllowed);
            selector.imagesCheckBox.setVisible(imagesAllowed);
            selector.chartsCheckBox.setVisible(chartsAllowed);
            
        }
    }

}
