/*
 * Renders boolean table cells with one check box reused for every cell.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class BooleanRenderer extends DefaultTableCellRenderer
{

    public BooleanRenderer()
    {
        checkBox = new ACheckBox();
    }

    /**
     * obj must be a non-null Boolean, as in the editor. Each call resets the checked state and
     * orientation on the shared box, so the previous cell's state never carries over.
     */
    public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j)
    {
        checkBox.setSelected(((Boolean)obj).booleanValue());
        Lang.setOrientation(checkBox);
        return checkBox;
    }

    /**
     * Overrides the renderer's own width with the check box's preferred width, so any caller
     * sizing a column from this renderer gets that figure.
     */
    public int getWidth()
    {
        return checkBox.getPreferredSize().width;
    }

    private ACheckBox checkBox;
}
