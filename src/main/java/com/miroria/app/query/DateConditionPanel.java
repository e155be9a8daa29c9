/*
 * Edits a date condition for a QueryItem through an eight-entry operator combo plus start and end
 * date fields and a range label. updateState reads a model condition into the widgets by mapping
 * its operator code to a combo index. commit maps the selected index back to a code and writes it,
 * with any dates, to owner.model. Which date widgets are visible follows the chosen operator:
 * none, the start field alone, or start, label and end for the range.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.DateField;

import javax.swing.JLabel;

class DateConditionPanel
        extends ConditionPanel {

    final QueryItem owner;
    AComboBox operatorBox = new AComboBox();
    /**
     * The single-date operators use only the start field; the range operator uses both this field
     * and the end field.
     */
    DateField startDateField = new DateField();
    DateField endDateField = new DateField();
    JLabel rangeLabel = new JLabel(QueryFrame.resources.getString(""));

    DateConditionPanel(QueryItem owner) {
        super(owner);
        this.owner=owner;
        add(operatorBox, 1, 2);
        add(startDateField, 1, 2);
        add(rangeLabel, 1, 3);
        add(endDateField, 1, 3);
        operatorBox.addItem(QueryFrame.resources.getString(""));
        operatorBox.addItem(QueryFrame.resources.getString(""));
        operatorBox.addItem(QueryFrame.resources.getString(""));
        operatorBox.addItem(QueryFrame.resources.getString(""));
        operatorBox.addItem(QueryFrame.resources.getString(""));
        operatorBox.addItem(QueryFrame.resources.getString(""));
        operatorBox.addItem(QueryFrame.resources.getString(""));
        operatorBox.addItem(QueryFrame.resources.getString(""));
        // All date widgets start hidden; commit shows them only for operators that take a date.
        startDateField.setVisible(false);
        rangeLabel.setVisible(false);
        endDateField.setVisible(false);
        operatorBox.addActionListener(new ModelItemListener(this,owner));
        startDateField.setInputVerifier(new StartDateVerifier(this,owner));
        endDateField.setInputVerifier(new EndDateVerifier(this,owner));
        // Starts with the operator combo hidden and both date texts empty.
        enableCondition(false);
    }

    @Override
    void enableCondition(boolean enable) {
        // Disabling resets the model operator to 0, but only once a condition value is bound; both
        // date texts are cleared so old dates do not come back when the panel is enabled again.
        if (!enable && (conditionValue != null)) {
            owner.model.setOperator(conditionValue, 0);
        }
        operatorBox.setVisible(enable);
        startDateField.setVisible(false);
        rangeLabel.setVisible(false);
        endDateField.setVisible(false);
        startDateField.setText("");
        endDateField.setText("");
    }

    @Override
    void updateState(OperatorCondition condition) {
        super.updateState(condition);
        startDateField.setVisible(false);
        rangeLabel.setVisible(false);
        endDateField.setVisible(false);
        // Clearing the selection first means a null condition or an unmatched operator code leaves
        // the combo empty.
        operatorBox.setSelectedItem(null);
        if (condition == null) {
            return;
        }
        checkBox.setSelected(true);
        // Maps the model code to a combo index, the inverse of commit: 2 to 0, 1 to 1, 5 to 2, 9
        // to 3, 8 to 4, 11 to 5, 10 to 6, 7 to 7. The single-date codes parse arg1 with the
        // owner's date parser into the start field.
        if (condition.getOperator() == 2) {
            operatorBox.setSelectedIndex(0);
            return;
        }
        if (condition.getOperator() == 1) {
            operatorBox.setSelectedIndex(1);
            return;
        }
        if (condition.getOperator() == 5) {
            startDateField.setDate(owner.dateParser.parse(condition.getArg1().toString()));
            operatorBox.setSelectedIndex(2);
            return;
        }
        if (condition.getOperator() == 9) {
            startDateField.setDate(owner.dateParser.parse(condition.getArg1().toString()));
            operatorBox.setSelectedIndex(3);
            return;
        }
        if (condition.getOperator() == 8) {
            startDateField.setDate(owner.dateParser.parse(condition.getArg1().toString()));
            operatorBox.setSelectedIndex(4);
            return;
        }
        if (condition.getOperator() == 11) {
            startDateField.setDate(owner.dateParser.parse(condition.getArg1().toString()));
            operatorBox.setSelectedIndex(5);
            return;
        }
        if (condition.getOperator() == 10) {
            startDateField.setDate(owner.dateParser.parse(condition.getArg1().toString()));
            operatorBox.setSelectedIndex(6);
            return;
        }
        if (condition.getOperator() == 7) {
            // The range code also parses arg2 into the end field.
            rangeLabel.setVisible(true);
            startDateField.setDate(owner.dateParser.parse(condition.getArg1().toString()));
            endDateField.setDate(owner.dateParser.parse(condition.getArg2().toString()));
            operatorBox.setSelectedIndex(7);
        }
    }

    void commit() {
        startDateField.setVisible(false);
        rangeLabel.setVisible(false);
        endDateField.setVisible(false);
        // Index 0 and 1 write a bare operator, 2 to 6 write a condition with the start date, and 7
        // writes start and end. Example: index 3 calls setCondition(conditionValue, 9, start date)
        // and shows the start field.
        switch (operatorBox.getSelectedIndex()) {
            case 0:
                owner.model.setOperator(conditionValue, 2);
                break;
            case 1:
                owner.model.setOperator(conditionValue, 1);
                break;
            case 2:
                owner.model.setCondition(conditionValue, 5, startDateField.getDate());
                startDateField.setVisible(true);
                break;
            case 3:
                owner.model.setCondition(conditionValue, 9, startDateField.getDate());
                startDateField.setVisible(true);
                break;
            case 4:
                owner.model.setCondition(conditionValue, 8, startDateField.getDate());
                startDateField.setVisible(true);
                break;
            case 5:
                owner.model.setCondition(conditionValue, 11, startDateField.getDate());
                startDateField.setVisible(true);
                break;
            case 6:
                owner.model.setCondition(conditionValue, 10, startDateField.getDate());
                startDateField.setVisible(true);
                break;
            case 7:
                owner.model.setCondition(conditionValue, 7, startDateField.getDate(), endDateField.getDate());
                startDateField.setVisible(true);
                rangeLabel.setVisible(true);
                endDateField.setVisible(true);
                break;
            // Reached for -1, when nothing is selected, which resets the model operator to 0.
            default:
                owner.model.setOperator(conditionValue, 0);
        }
    }
}
