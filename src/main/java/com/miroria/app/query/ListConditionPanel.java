/*
 * Edits a list condition for a QueryItem with a three-entry operator combo and a table of
 * checkable values shown in a scroll pane. updateState builds a new CheckableListTableModel for
 * the current condition value, ticks the ids the condition holds and selects the matching
 * operator. commit writes the chosen operator back to owner.model, sending the ticked ids for the
 * list operator. The value table is shown only while that list operator is committed.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.BooleanEditor;
import com.miroria.api.controls.BooleanRenderer;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

class ListConditionPanel
        extends ConditionPanel {

    final QueryItem owner;
    AComboBox operatorBox = new AComboBox();
    JTable valueTable = new JTable();
    JScrollPane valueScroll = new JScrollPane(valueTable);

    ListConditionPanel(QueryItem owner) {
        super(owner);
        this.owner = owner;
        add(operatorBox, 1, 2);
        add(valueScroll, 1, 3);
        operatorBox.setEditable(false);
        operatorBox.addItem(QueryFrame.resources.getString(""));
        operatorBox.addItem(QueryFrame.resources.getString(""));
        operatorBox.addItem(QueryFrame.resources.getString(""));
        valueScroll.setVisible(false);
        operatorBox.addActionListener(new NodeItemListener(this,owner));
        // The viewport has a fixed preferred size of 300 by 100, and the table selects whole rows
        // only.
        valueScroll.setPreferredSize(new Dimension(300, 100));
        valueTable.setColumnSelectionAllowed(false);
        valueTable.setCellSelectionEnabled(false);
        valueTable.setRowSelectionAllowed(true);
        valueTable.setShowVerticalLines(false);
        enableCondition(false);
    }

    @Override
    void enableCondition(boolean enable) {
        // Disabling resets the model operator to 0 once a condition value is bound, and hides the
        // value list.
        if (!enable && (conditionValue != null)) {
          owner.model.setOperator(conditionValue,0);
        }
        operatorBox.setVisible(enable);
        valueScroll.setVisible(false);
    }

    @Override
    void updateState(OperatorCondition condition) {
        super.updateState(condition);
        valueScroll.setVisible(false);
        // A new model is built on each update and bound to the current conditionValue, so the
        // ticks match the condition passed in. Column 0 is set up again after setModel because the
        // table rebuilds its columns from the new model.
        CheckableListTableModel tableModel=new CheckableListTableModel(this,conditionValue);
        valueTable.setModel(tableModel);
        TableColumn col0=valueTable.getColumnModel().getColumn(0);
        col0.setCellRenderer(new BooleanRenderer());
        col0.setCellEditor(new BooleanEditor(new JCheckBox()));
        col0.setWidth(20);
        col0.setMaxWidth(20);
        tableModel.checkIds(condition);
        operatorBox.setSelectedIndex(-1);
        if (condition == null) {
            return;
        }
        checkBox.setSelected(true);
        // Code 2 maps to index 0, 1 to 1 and 5 to 2; any other code leaves nothing selected.
        if (condition.getOperator() == 2) {
            operatorBox.setSelectedIndex(0);
            return;
        }
        if (condition.getOperator() == 1) {
            operatorBox.setSelectedIndex(1);
            return;
        }
        if (condition.getOperator() == 5) {
            operatorBox.setSelectedIndex(2);
        }
    }

    void commit() {
        switch (operatorBox.getSelectedIndex()) {
            case 0:
                owner.model.setOperator(conditionValue,2);
                valueScroll.setVisible(false);
                break;
            case 1:
                owner.model.setOperator(conditionValue,1);
                valueScroll.setVisible(false);
                break;
            case 2:
                // The cast relies on updateState having installed a CheckableListTableModel on the
                // table.
                CheckableListTableModel tableModel=(CheckableListTableModel)valueTable.getModel();
                // If no rows are ticked the operator falls back to 0 rather than an empty id list,
                // yet the table stays visible so values can still be ticked.
                if (tableModel.countChecked()==0) {
                    owner.model.setOperator(conditionValue,0);
                }
                else {
                    owner.model.setCondition(conditionValue,5,tableModel.getCheckedIds());
                }
                valueScroll.setVisible(true);
                break;
            default:
                owner.model.setOperator(conditionValue,0);
                valueScroll.setVisible(false);
                break;
        }
    }
}
