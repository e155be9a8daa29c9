/*
 * Opens the record behind the selected row of a query result. The record id is read from the row's
 * access column. If the query's owner has a callback, the id is passed to it; otherwise the record
 * is loaded into a new data frame on the result frame's desktop. Load messages are shown in a
 * dialog afterwards.
 */
package com.miroria.app.query;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.datascreen.DataFrame;
import com.miroria.app.mainframe.MessageDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JLayeredPane;

class RecordOpenAction implements ActionListener
{
    final ResultFrame resultFrame;

    RecordOpenAction(ResultFrame frame)
    {
        this.resultFrame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        int row = resultFrame.table.getSelectedRow();
        // The id is read from the column QueryUtil.access picks for this table model, in the
        // currently selected row.
        Integer pmid = (Integer)resultFrame.model.getValueAt(row,
                QueryUtil.access(resultFrame.model));

        // A callback takes precedence: it gets the id and 0, and no frame is created.
        if (resultFrame.owner.getCallback() != null) {
            resultFrame.owner.getCallback().open(pmid, 0);
            return;    
        }

        RecordTree messages = new RecordTree();
        DataFrame dataFrame = new DataFrame();

        // The new frame is shown only when load returns true; its notices are gathered in messages
        // either way.
        boolean create = dataFrame.load(
            messages, recordKey, pmid.intValue(), 1, false,
                resultFrame.owner.isOpenReadOnly());
        
        if (create) {

            resultFrame.getDesktopPane().add(dataFrame, JLayeredPane.POPUP_LAYER);
            dataFrame.setVisible(true);
            dataFrame.setLocation(0, 0);
            dataFrame.sizeWindow();

            // When the result frame cannot be iconified, the data frame copies that restriction
            // and is maximized to fill the desktop.
            if (resultFrame.isIconifiable() == false) {
                dataFrame.setIconifiable(false);
                dataFrame.setMaximizable(false);

                try {   // Make the frame maximized.

                    dataFrame.setMaximum(true);

                } catch (PropertyVetoException ex) {

                    ex.printStackTrace();
                }
            }
            // A veto when selecting goes to ErrorReport, while a veto when maximizing only prints
            // a stack trace.
            try {
                // Bring the frame to the front.

                dataFrame.setSelected(true);

            } catch (PropertyVetoException ex) {

                ErrorReport.process(ex);
            }

            // The dialog opens only after a successful load that left messages.
            if (MessageDialog.hasMessage(messages))
                (new MessageDialog(
                    AGlobal.getFrame(), messages, false)).setVisible(true);
        }
    }


    private static final String recordKey = "";
}
