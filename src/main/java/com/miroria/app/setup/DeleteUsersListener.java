/*
 * Deletes the users ticked in the license panel's table and records the result. It gets the
 * current Trim1Risk instance and does nothing if there is none. For each row whose first column is
 * true, it deletes the user named in the third column. Only names whose deletion succeeded are
 * joined with a separator. If any succeeded, the panel is refreshed, the operator list is
 * rechecked and the joined names are written to a new audit trail entry.
 */
package com.miroria.app.setup;

import com.miroria.api.data.OperatorList;
import com.miroria.api.utils.AuditTrail;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.table.DefaultTableModel;

import org.talrilia.Trim1Risk;

class DeleteUsersListener implements ActionListener
{
    final LicensePanel panel;

    DeleteUsersListener(final LicensePanel panel)
    {
        this.panel = panel;
    }

    private static final String[] strings;
    static
    {
        // each string is XOR-decoded with a cycle of five keys
        final String[] st = new String[]
        {   "",
            "",
            ""
        };

        StringBuilder[] sb = new StringBuilder[st.length];
        for (int i = 0; i < st.length; i++)
        {
            sb[i] = new StringBuilder();
            char[] carray = st[i].toCharArray();
            int p = 0;
            for (char c : carray)
            {
                switch (p % 5)
                {
                case 0: c ^= 31; break;
                case 1: c ^= 17; break;
                case 2: c ^= 121; break;
                case 3: c ^= 44; break;
                default: c ^= '+'; break;
                }
                sb[i].append(c);
                p++;
            }
            st[i] = sb[i].toString();
        }
        strings = st;
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        DefaultTableModel tableModel = (DefaultTableModel)panel.table.getModel();
        Trim1Risk risk = Trim1Risk.getRisk();
        if (null == risk)
            return;
        StringBuilder userNames = new StringBuilder();
        // Column 0 must hold non-null Boolean values and column 2 String user names, or the casts
        // and unboxing throw.
        for (int i = 0; i < tableModel.getRowCount(); i++)
            if (((Boolean)tableModel.getValueAt(i, 0)).booleanValue())
            {
                String userToDelete = (String)tableModel.getValueAt(i, 2);
                if (risk.deleteUser(userToDelete))
                {
                    // The separator goes only between names, so deleting a and then b yields a,
                    // separator, b, with no leading separator.
                    if (userNames.length() > 0)
                        userNames.append(strings[2]);
                    userNames.append(userToDelete);
                }
            }

        // Nothing is refreshed or audited when no deletion succeeded, and that includes the case
        // where no rows were ticked.
        if (userNames.length() > 0)
        {
            panel.refresh();
            OperatorList.checkList();
            try
            {
                AuditTrail trail = new AuditTrail();
                trail.getOutputStream().write(userNames.toString().getBytes());
                // store runs only after the names have been written to the trail's output stream,
                // so the stored entry carries them.
                trail.store(0, 0, 'F', strings[1]);
            }
            catch (IOException e)
            {
                // A write or store failure is reported and not rethrown, and the refresh and list
                // check above have already happened by then.
                ErrorReport.process(e, strings[0]);
            }
        }
    }
}
