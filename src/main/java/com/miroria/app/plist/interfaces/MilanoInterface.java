package com.miroria.app.plist.interfaces;

import com.miroria.api.framework.HISInterfaceException;
import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

/**
 * Patient search in the Milano hospital database (a query as the Mount Sinai search, with its own
 * settings). When several patients fit, they are listed and the user picks one with Enter.
 */
public class MilanoInterface extends MtSinaiInterface
{
    /** Flow flag of the interfaces of this package; false in normal operation. */
    public static boolean alternateFlow;

    JTable table;
    private JDialog dialog;

    public MilanoInterface()
    {
    }

    @Override
    public String toString()
    {
        return "Milano";
    }

    @Override
    String prefix()
    {
        return "Milano.";
    }

    @Override
    public int search(String lastName, String firstName, java.sql.Date birthDate, String siteNumber, String pasNumber)
            throws HISInterfaceException
    {
        int n = super.search(lastName, firstName, birthDate, siteNumber, pasNumber);
        if (n > 1)
        {
            pick();
        }
        return rows.size();
    }

    private void pick()
    {
        ArrayList<String> columns = new ArrayList<String>(rows.get(0).keySet());
        DefaultTableModel model = new DefaultTableModel(columns.toArray(), 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        for (LinkedHashMap<String, Object> row : rows)
        {
            Object[] cells = new Object[columns.size()];
            for (int c = 0; c < cells.length; c++)
            {
                cells[c] = row.get(columns.get(c));
            }
            model.addRow(cells);
        }
        table = new JTable(model);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "pick");
        table.getActionMap().put("pick", new OkAction(this));
        dialog = new JDialog(AGlobal.getFrame(), toString(), true);
        dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        dialog.pack();
        dialog.setVisible(true);
        if (dialog.isDisplayable())
        {
            // closed without a choice
            clear();
            dialog.dispose();
        }
    }

    /** Keeps the chosen patient as the only result and closes the list. */
    void onOK()
    {
        LinkedHashMap<String, Object> chosen = rows.get(table.getSelectedRow());
        clear();
        rows.add(chosen);
        dialog.dispose();
    }
}
