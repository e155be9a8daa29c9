/*
 * Base for report tabs: builds a labelled checkbox whose initial state is read from the record
 * tree under texts[1] plus the sheet number, and leaves the report text to subclasses.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.data.RecordTree;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JPanel;

abstract class ReportPanel
    extends JPanel {

  ACheckBox                        checkBox;
  final RiskMassHandler                             handler;
  private final static String[]                     texts
    = {
      "",
      ""
    };


    ReportPanel(
        final RiskMassHandler handler,
        final RecordTree r,
        final int sheetNum
    ) {
        super(new BorderLayout());
        // Needs RiskMassHandler.resources already loaded, which ReportDialog ensures before
        // building panels.
        checkBox = new ACheckBox(RiskMassHandler.resources
          .getString(
            texts[0]
          )
        );
        this.handler = handler;
        // Insets are top 0, left 12, bottom 8, right 0.
        checkBox.setMargin(
                new Insets(
                        0,
                        12,
                        8,
                        0
                )
        );
        final Variable checked = r.get(
                        texts[1]
                                +sheetNum,
                        null
                );
        // A missing variable leaves the box unchecked.
        checkBox.setSelected(
                checked != null
                        && checked.isTrue()
        );
    }


  boolean isChecked() {
    return checkBox.isSelected();
  }

    /**
     * May return null; ReportDialog then stores the checked state but no text.
     */
    abstract String getReportText();
}
