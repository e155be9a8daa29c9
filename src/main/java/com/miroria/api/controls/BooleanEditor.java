/*
 * Table cell editor that edits a boolean column with a leading-aligned check box supplied by the
 * caller.
 */
package com.miroria.api.controls;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class BooleanEditor extends DefaultCellEditor
{

    public BooleanEditor(JCheckBox jcheckbox)
    {
        super(jcheckbox);
        jcheckbox.setHorizontalAlignment(SwingConstants.LEADING);
    }

    /**
     * obj must be a non-null Boolean: another type fails the cast, and null fails on
     * booleanValue(). Only the checked state is copied, and the other arguments are ignored.
     */
    public Component getTableCellEditorComponent(JTable jtable, Object obj, boolean flag, int i, int j)
    {
        JCheckBox acheckbox = (JCheckBox)getComponent();
        acheckbox.setSelected(((Boolean)obj).booleanValue());
        return acheckbox;
    }
}
