/*
 * Modal picker. fill loads the search results into a single-selection table and selects the first
 * row. OK or a double click stores the selected row and closes, while Cancel or Escape closes with
 * nothing chosen, so getDate and getClinic then return null. rows is set only by fill, so fill
 * must succeed before the dialog is used.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.AButton;
import com.miroria.api.diary.models.DiaryDetailsType;
import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/** Lists the appointments that a diary search found; the chosen one gives the day and clinic to show. */
class ApptPickerDialog extends JDialog {
    ScreenWidthTable table = new ScreenWidthTable(this);
    AButton okButton = new AButton(DiaryFrame.getResource().getString(""));
    AButton cancelButton = new AButton(DiaryFrame.getResource().getString(""));
    private List<DiaryDetailsType> rows;
    private DiaryDetailsType chosen;

    ApptPickerDialog() {
        super(AGlobal.getFrame(), DiaryFrame.getResource().getString(""), true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        okButton.addActionListener(e -> choose());
        cancelButton.addActionListener(e -> dispose());
        // A double click picks the selected row, the same as OK.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    choose();
                }
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        // Escape is bound through the action map to a proxy action named cancel.
        getRootPane().getActionMap().put("cancel", new ClickProxyAction(this, "cancel"));
    }

    /** Shows the found appointments; false when there are none. */
    @SuppressWarnings("unchecked")
    boolean fill(List list) {
        // A null or empty result leaves the dialog unfilled and unsized.
        if (list == null || list.isEmpty()) {
            return false;
        }
        rows = list;
        table.setModel(new DetailsTableModel(this, rows));
        // Selecting row 0 lets OK work without a click.
        table.setRowSelectionInterval(0, 0);
        pack();
        setLocationRelativeTo(getOwner());
        return true;
    }

    private void choose() {
        int row = table.getSelectedRow();
        // With no selection the dialog stays open.
        if (row >= 0) {
            chosen = rows.get(row);
            dispose();
        }
    }

    /**
     * Null when the dialog closed without a choice.
     */
    Date getDate() {
        return chosen == null ? null : chosen.date;
    }

    /** The name of the chosen appointment's clinic. */
    String getClinic() {
        return chosen == null ? null : chosen.location;
    }
}
