/*
 * Lets a JTable column show each cell as a button that reacts to a single click. The one object
 * serves as renderer, drawing every cell with a single shared button, and as editor, handing out
 * the button passed to the constructor. Both paths look up the cell value in iconMap to pick an
 * icon and fall back to the value's text. Starting an edit records the row, column and value,
 * which getLastClickedRow and getCellEditorValue then return.
 */
package com.miroria.app.diary;

import java.awt.Component;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ButtonIconCellEditor extends DefaultCellEditor  implements
        // each cell's rendererComponent
        TableCellRenderer {

    int lastClickedRow = 0;
    int lastClickedColumn = 0;
    Object cellValue = null;
    JComponent rendererComponent;
    Map<String, ? extends Icon> iconMap = new HashMap<String, Icon>();

    // DefaultCellEditor(JCheckBox) constructor
    public ButtonIconCellEditor(JButton editorComponent) {
        // DefaultCellEditor has no JButton constructor, so a throwaway JCheckBox satisfies super,
        // and the protected editorComponent field is then replaced with the given button.
        super(new JCheckBox());
        setClickCountToStart(1);
        editorComponent.addActionListener(new EditorStopListener(this));
        // super constructor editorComponent
        this.editorComponent = editorComponent;
        rendererComponent = new JButton();
        // Copying the editor's preferred size keeps the drawn button and the clicked button the
        // same size.
        rendererComponent.setPreferredSize(editorComponent.getPreferredSize());
    }

    public ButtonIconCellEditor(JButton editorComponent,
                                Map<String, ? extends Icon> iconMap) {
        this(editorComponent);
        this.iconMap = iconMap;
    }

    public int getLastClickedRow() {
        return lastClickedRow;
    }

    /**
     * Overriding here makes the protected method callable from other classes in this package, not
     * only from the javax.swing package.
     */
    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    @Override
    public Object getCellEditorValue() {
        return cellValue;
    }

    @Override
    public boolean shouldSelectCell(EventObject eo) {
        return false;
    }

    @Override
    public Component getTableCellEditorComponent(JTable aTable, Object aValue, boolean aSelected,
                                                 int aRow, int aColumn) {
        // a mapped icon is shown instead of the value's text
        Icon icon = iconMap.get(aValue);
        // Example: a value with a map entry shows that icon, an unmapped value 5 shows the text
        // "5", and null leaves the button as it was.
        if (icon != null) {
            ((JButton) editorComponent).setIcon(icon);
        } else if (aValue != null) {
            ((JButton) editorComponent).setText(aValue.toString());
        }
        lastClickedRow = aRow;
        lastClickedColumn = aColumn;
        cellValue = aValue;
        return editorComponent;
    }

    @Override
    public Component getTableCellRendererComponent(JTable aTable, Object aValue, boolean aSelected, boolean aCellHasFocus,
                                                   int aRow, int aColumn) {
        Icon icon = iconMap.get(aValue);
        if (icon != null) {
            ((JButton) rendererComponent).setIcon(icon);
        } else if (aValue != null) {
            ((JButton) rendererComponent).setText(aValue.toString());
        }
        return rendererComponent;
    }
}
