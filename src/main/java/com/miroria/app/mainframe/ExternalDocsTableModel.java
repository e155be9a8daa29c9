/*
 * Table model over ExternalDocs in which only the first column can be edited, and storing true
 * switches on the first control of the docs' control panel.
 */
package com.miroria.app.mainframe;

import javax.swing.table.DefaultTableModel;

class ExternalDocsTableModel extends DefaultTableModel
{
    final ExternalDocs docs;

    ExternalDocsTableModel(ExternalDocs docs)
    {
        this.docs = docs;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        boolean b = column == 0;
        return b;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column)
    {
        super.setValueAt(aValue, row, column);
        boolean isBool = aValue instanceof Boolean;
        if (!isBool)
            return;
        boolean on = ((Boolean)aValue).booleanValue();
        // False or non-Boolean values are still stored but leave that control as it is.
        if (!on)
            return;
        this.docs.getControlPanel().getComponent(0).setEnabled(true);
    }
}
