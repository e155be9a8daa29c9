/*
 * Tests the Oracle view connection settings as currently typed: it opens a JDBC connection with
 * them, closes it at once and reports success or the error message in a dialog.
 */
package com.miroria.app.plist.interfaces;

import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.JOptionPane;

/** Tries a connection with the settings typed into the Oracle view settings and tells the result. */
class ConnectButtonListener implements ActionListener
{
    final ORCLViewInterface owner;
    final ATextField host;
    final NumericTextField port;
    final ATextField serviceName;
    final ATextField user;
    final APasswordField password;
    final BasicDialog dialog;

    ConnectButtonListener(ORCLViewInterface owner, ATextField host, NumericTextField port, ATextField serviceName,
            ATextField user, APasswordField password, BasicDialog dialog)
    {
        this.owner = owner;
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
        this.user = user;
        this.password = password;
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Loads the driver class named in the interface's strings before asking DriverManager
            // for a connection.
            Class.forName(ORCLViewInterface.strings[24]);
            // The URL is that string prefix followed by the trimmed host, port and service name.
            // The password char array becomes a String only for this call.
            Connection connection = DriverManager.getConnection(ORCLViewInterface.strings[17] + host.getText().trim() + ""
                    + port.getText().trim() + "" + serviceName.getText().trim(), user.getText().trim(),
                    new String(password.getPassword()));
            // Only whether the connection opens matters, so it is closed straight away.
            connection.close();
            // Both messages use the settings dialog as parent and the interface's name as title.
            JOptionPane.showMessageDialog(dialog, "OK", owner.toString(), JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception x)
        {
            // Any failure lands here, including a missing driver class or a bad port, and its
            // message is shown as an error.
            JOptionPane.showMessageDialog(dialog, x.getMessage(), owner.toString(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
