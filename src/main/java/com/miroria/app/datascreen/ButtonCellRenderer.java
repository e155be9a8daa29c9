/*
 * Renders a table cell as a button with a fixed caption when the cell is selected, and as an empty
 * label otherwise. The caption is built once in the static initializer and shared by every
 * instance. Each renderer keeps one reusable JLabel and the TableField given at construction.
 */
package com.miroria.app.datascreen;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class ButtonCellRenderer extends JButton implements TableCellRenderer
{
    final TableField tableField;
    JLabel label;
    
    /**
     * Caption shown on the button; assigned once by the static initializer below and the same for
     * every instance.
     */
    private static final String defaultText;
    
    ButtonCellRenderer(TableField tablefield)
    {
        label = new JLabel();
        tableField = tablefield;
    }
    
    // selected cells show a button, all others an empty label
    @Override
    public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j)
    {
        // On the normal path (DataFrame.DISABLED false), an unselected cell gets the shared blank
        // label, since flag is the isSelected argument. A selected cell takes the table's
        // selection colours.
        boolean flag2 = DataFrame.DISABLED;
        if(!flag2)
        {
            if(!flag)
                return label;
            setForeground(jtable.getSelectionForeground());
            setBackground(jtable.getSelectionBackground());
        }
        if(!flag2)
        {
            // The same JButton instance is returned for every selected cell, so its text and
            // colours are set again on each call before it is returned.
            setText(defaultText);
            return this;                        
        }
        return label;
    }
    
    /**
     * Builds the caption by XOR-ing each character of the source string with a key that cycles
     * through five values, chosen by the character's position modulo 5. The result is then
     * interned.
     */
    static 
    {
        char ac[] = "".toCharArray();
        int i = ac.length;
        int j = 0;
        int k = i;
        char ac1[] = ac;
        int l = i == 1 ? 0 : 1;
        do
        {
            if(l == 0)
            {
                char ac2[] = ac1;
                int i1 = j;
                do
                {
                    char c = ac2[i1];
                    int j1;
                    switch(j % 5)
                    {
                    case 0:
                        j1 = 3;
                        break;
                    case 1:
                        j1 = 127;
                        break;
                    case 2:
                        j1 = 2;
                        break;
                    case 3:
                        j1 = 41;
                        break;
                    default:
                        j1 = 31;
                        break;
                    }
                    ac2[i1] = (char)(c ^ j1);
                    j++;
                    if(k != 0)
                        break;
                    ac2 = ac1;
                    i1 = k;
                } while(true);
                l = 1;
            } else
            {
                if(k <= j)
                    break;
                l = 0;
            }
        } while(true);
        defaultText = (new String(ac1)).intern();
    }
        
}
