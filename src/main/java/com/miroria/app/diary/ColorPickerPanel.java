/*
 * Shows the appointment types in a table backed by an AppointmentTypeTableModel over its own
 * repository, next to a colour swatch built on a shared ColorSelectionModel. A listener on the
 * table's selection and one on the colour model link the chosen row and the swatch colour. The add
 * and delete buttons act on the table through their own listeners. save must be called to write
 * the rows back.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.AButton;

import java.awt.BorderLayout;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.colorchooser.DefaultColorSelectionModel;

/** The appointment types of the diary setup, each with its colour, duration and description. */
class ColorPickerPanel extends JPanel {
    ListSelectionModel selectionModel = new DefaultListSelectionModel();
    AppointmentTypeTableModel colorTableModel = new AppointmentTypeTableModel(this, new AppointmentTypeRepository());
    ColorSelectionModel colorModel = new DefaultColorSelectionModel();
    JTable table = new JTable(colorTableModel);

    ColorPickerPanel() {
        super(new BorderLayout());
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionModel(selectionModel);
        selectionModel.addListSelectionListener(new ColorSelectionListener(this));
        colorModel.addChangeListener(new ColorChangeListener(this));
        ColorSwatchPanel swatch = new ColorSwatchPanel(colorModel);
        JPanel buttons = new JPanel();
        AButton addButton = new AButton(DiaryFrame.getResource().getString(""));
        AButton deleteButton = new AButton(DiaryFrame.getResource().getString(""));
        addButton.addActionListener(new AddAppointmentTypeListener(this));
        deleteButton.addActionListener(new DeleteRowListener(this));
        buttons.add(addButton);
        buttons.add(deleteButton);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(swatch, BorderLayout.EAST);
        add(buttons, BorderLayout.SOUTH);
    }

    void save() {
        // A cell still being edited holds its value in the editor, not in the model, so editing is
        // stopped first or that last change would not be saved.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        colorTableModel.saveValues();
    }
}
