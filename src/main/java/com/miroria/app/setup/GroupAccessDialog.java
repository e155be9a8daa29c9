/*
 * Dialog for viewing and editing a user group: its name, its description, a table of its member
 * users and one check box per facility from the authentication manager. loadGroup fills these from
 * a group id and a permissions XML string. It ticks each box whose facility appears as an
 * attribute of the root element and locks every box for group 1. onOK reads the widgets back and
 * rebuilds the permissions XML from the ticked boxes, then runs the base dialog's OK handling. It
 * leaves the results in the name, description and XML fields.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.OverwritableTextArea;
import com.miroria.api.controls.OverwritableTextField;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.hs.formlayout.FormPanel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class GroupAccessDialog extends BasicDialog
{
    OverwritableTextField nameField = new OverwritableTextField(40);
    OverwritableTextArea descriptionArea = new OverwritableTextArea(2, 40);
    JTable userTable = new JTable();
    /**
     * One box per facility, in the order getFacilities iterates, including the one box kept off
     * the form; loadGroup matches boxes to facilities by this position.
     */
    ArrayList<PermissionCheckBox> permissionBoxes = new ArrayList<PermissionCheckBox>();

    /**
     * These hold the values last loaded, and onOK overwrites them from the widgets.
     */
    String groupName;
    String groupDescription;
    String permissionsXml;

    private static final String[] strings;
    static
    {
        // each string is XOR-decoded with a cycle of five keys
        final String[] st = new String[]
        {   "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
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
                case 0: c ^= 76; break;
                case 1: c ^= 11; break;
                case 2: c ^= 9; break;
                case 3: c ^= 24; break;
                default: c ^= 43; break;
                }
                sb[i].append(c);
                p++;
            }
            st[i] = sb[i].toString();
        }
        strings = st;
    }

    public GroupAccessDialog(Frame par)
    {
        // The title and the name label use the same resource key.
        super(par, SetupDialog.getResource().getString(strings[0]));
        FormPanel panel = (FormPanel)getContentPanel();
        panel.add(new JLabel(SetupDialog.getResource().getString(strings[0])), nameField, 1, 1);
        panel.add(new JLabel(SetupDialog.getResource().getString(strings[2])), descriptionArea, 2, 1);

        // make a jtable for the users in the group

        JScrollPane js = new JScrollPane(userTable);
        panel.add(new JLabel(SetupDialog.getResource().getString(strings[5])), js, 3, 1);
        js.setPreferredSize(new Dimension(400, 80));

        // make a check box for each permission on the system:

        panel.add(new JLabel(SetupDialog.getResource().getString(strings[1]) + ""), 4, 1);
        // The counter starts at -1 so the first placed box gets index 0. Boxes fill two per row:
        // index 0 goes to row 5 column 2, index 1 to row 5 column 1, index 2 to row 6 column 2,
        // and so on.
        int numPerms = -1;
        for (Map.Entry<String, String> me : AuthenticationMngr.getAuthMngr().getFacilities())
        {
            PermissionCheckBox checkBox = new PermissionCheckBox(me.getValue());
            permissionBoxes.add(checkBox);
            // The excluded facility's box is still kept in permissionBoxes, so loadGroup can tick
            // it and onOK still writes it when it is on.
            if (!checkBox.getPermissionId().equals(strings[3]))
            {
                ++numPerms;
                panel.add(checkBox, 5 + (numPerms / 2), 1 + ((numPerms + 1) % 2));
                // Only this one facility's box gets a CheckBoxSelectListener.
                if (checkBox.getPermissionId().equals(strings[4]))
                    checkBox.addItemListener(new CheckBoxSelectListener(this));
            }
        }

        pack();
        cancel.addActionListener(new ClearFieldListener(this));
    }

    /**
     * permissions must be non-null for getBytes. Boxes are only ever ticked here and never
     * cleared, so ticks from an earlier load stay. A failed parse returns before the user table is
     * filled or group 1 is locked.
     */
    void loadGroup(final int groupId, final String name, final String desc, final String permissions)
    {
        groupName = name;
        groupDescription = desc;
        permissionsXml = permissions;
        nameField.setText(name);
        descriptionArea.setText(desc);

        // parse the permissions xml:

        Document doc = new DocumentReader(strings[11], false).readDocument(new ByteArrayInputStream(permissions.getBytes()));
        if (null == doc)
            return;

        Element rootElem = doc.getDocumentElement();
        rootElem.normalize();
        // A root with any other tag leaves every box as it was, but the user table below is still
        // filled.
        if (rootElem.getTagName().equals(strings[9]))
        {
            // select the check box of each permission present in the xml:

            AttributeMap attrs = new AttributeMap(rootElem.getAttributes());
            // nc counts facilities from 1, so box nc - 1 is the one built for the same entry, as
            // long as getFacilities iterates in the same order as in the constructor.
            int nc = 0;
            for (Map.Entry<String, String> me : AuthenticationMngr.getAuthMngr().getFacilities())
            {
                nc++;
                // Only whether the attribute is present matters; its value is not read further.
                String password = attrs.getString(me.getValue());
                if (null != password)
                    permissionBoxes.get(nc - 1).setSelected(true);
            }
        }

        // list the users of the group in a table model:

        DefaultTableModel dtm = new DefaultTableModel();
        dtm.addColumn(SetupDialog.getResource().getString(strings[10]));
        try
        {
            ArrayList<UserAccountInfo> userlist = AGlobal.getAuthenticationProvider().getUsersByGroup(groupId, false);
            for (UserAccountInfo info : userlist)
            {
                Vector<String> rowData = new Vector<String>();
                rowData.add(info.getUserName());
                dtm.addRow(rowData);
            }
        }
        catch (Exception e)
        {
            // A lookup failure is reported, and the table is left with only its header column.
            ErrorReport.process(e);
        }

        // group 1 gets every permission, and none can be changed:

        if (groupId == 1)
        {
            // This runs after the XML ticks, so for group 1 it overrides whatever the XML held.
            for (PermissionCheckBox box : permissionBoxes)
            {
                box.setEnabled(false);
                box.setSelected(true);
            }
        }

        // The new model is set only here, after all rows exist.
        userTable.setModel(dtm);
    }

    @Override
    public void onOK()
    {
        // get all the data from the dialog and put it into a string, then
        // call super.onOK

        groupName = nameField.getText();
        groupDescription = descriptionArea.getText();

        // build the permissions as an xml string:

        permissionsXml = strings[7];

        // Each box for which permissionOn is true appends its id and a separator between the
        // opening and closing parts, in facility order. With no box on, the result is just those
        // two parts joined.
        for (PermissionCheckBox box : permissionBoxes)
        {
            if (box.permissionOn())
            {
                permissionsXml += box.getPermissionId();
                permissionsXml += strings[6];
            }
        }
        permissionsXml += strings[8];
        // The three fields are filled before the base OK handling runs, so they are ready by the
        // time it finishes.
        super.onOK();
    }
}
