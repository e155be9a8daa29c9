/*
 * Rebuilds the result table each time the sample box fires. The selected index picks one sample's
 * list from the Result dialog. The first item of that list is skipped, and each following
 * Parser.Result becomes a row of code, name, value and unit.
 */
package com.miroria.app.interfaces.edifact;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

/** Shows the results of the sample chosen in the result dialog. */
class SampleSelectListener implements ActionListener
{
    final Result result;

    SampleSelectListener(Result result)
    {
        this.result = result;
    }

    public void actionPerformed(ActionEvent e)
    {
        int index = result.sampleBox.getSelectedIndex();
        DefaultTableModel model = new DefaultTableModel(new Object[] {"", "", "", ""}, 0);
        // With no selection the index is -1, and the table is set to an empty model.
        if (index >= 0)
        {
            ArrayList<Object> sample = result.results.get(index);
            for (int i = 1; i < sample.size(); i++)
            {
                Parser.Result r = (Parser.Result) sample.get(i);
                model.addRow(new Object[] {r.testCode, r.testName, Double.valueOf(r.value), r.unit});
            }
        }
        result.resultTable.setModel(model);
    }
}
