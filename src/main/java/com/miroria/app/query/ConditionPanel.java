/*
 * Form panel that lets a query condition be switched on or off through a check box at the top,
 * labelled from QueryFrame.bundle. Subclasses supply enableCondition to enable or disable their
 * own input controls. setConditionValue stores the value text and then calls updateState, which
 * sets the box and the controls from whether an OperatorCondition is present. Clicking the box
 * goes to an EnableOnSelectListener that holds both this panel and the owning QueryItem. The
 * bundle key for the label is built once in the static initializer.
 */
package com.miroria.app.query;

import com.miroria.api.controls.ACheckBox;

import javax.swing.JLabel;

import org.hs.formlayout.FormPanel;

abstract class ConditionPanel extends FormPanel {
    ACheckBox checkBox;
    String conditionValue;
    /**
     * Item this condition belongs to; the check box listener gets it as well.
     */
    final QueryItem owner;
    private static final String strings;

    ConditionPanel(QueryItem owner) {
        super(6, 6, 8, 8);
        this.checkBox = new ACheckBox(QueryFrame.bundle.getString(strings));
        this.owner = owner;
        this.add(new JLabel(" "), this.checkBox, 1, 1);
        // The listener is added only after checkBox is assigned, so it never sees a null box.
        this.checkBox.addActionListener(new EnableOnSelectListener(this, owner));
    }

    void setConditionValue(String conditionValue, OperatorCondition condition) {
        this.conditionValue = conditionValue;
        // The value is stored before updateState runs, so an enableCondition implementation can
        // already read the new conditionValue.
        this.updateState(condition);
    }

    abstract void enableCondition(boolean enabled);

    /**
     * When QueryFrame.controlFlag is 0, a non-null condition selects the box and enables the
     * controls, and a null one clears the box and disables them. When the flag is nonzero, the box
     * is selected in both cases and the controls are enabled only for a non-null condition.
     */
    void updateState(OperatorCondition condition) {
        int controlFlag = QueryFrame.controlFlag;
        if (controlFlag == 0) {
            if (condition != null) {
                this.checkBox.setSelected(true);
                // The condition is known to be non-null here, so this call always enables.
                this.enableCondition(condition != null);
                return;
            }

            this.checkBox.setSelected(false);
        }

        if (controlFlag != 0) {
            this.checkBox.setSelected(true);
        }

        this.enableCondition(condition != null);
    }

    static {
        // Builds the label key one character at a time. Phase 0 XORs the character at position
        // with one of five keys chosen by position mod 5 and advances position. Phase 1 interns
        // the buffer into strings once position reaches the length, and otherwise returns to phase
        // 0.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        int limit = length;
        char[] buffer = chars;
        int phase;
        if (length == 1) {
            phase = 0;
        } else {
            phase = 1;
        }

        while (true) {
            if (phase == 0) {
                char[] work = buffer;
                int at = position;
                while (true) {
                    char ch = work[at];
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 71;
                            break;
                        case 1:
                            key = 91;
                            break;
                        case 2:
                            key = 4;
                            break;
                        case 3:
                            key = 109;
                            break;
                        default:
                            key = 49;
                            break;
                    }

                    work[at] = (char) (ch ^ key);
                    position++;
                    if (limit != 0) {
                        break;
                    }

                    work = buffer;
                    at = limit;
                }

                phase = 1;
                continue;
            }

            if (limit <= position) {
                String decoded = new String(buffer).intern();
                strings = decoded;
                break;
            }

            phase = 0;
        }
    }
}
