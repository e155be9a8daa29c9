/*
 * Cancels the given JDBC statement whenever an action fires, such as a button press; JDBC allows
 * cancel from a thread other than the one running the statement.
 */
package com.miroria.app.audit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;

class StatementCancelListener implements ActionListener {
    final Statement statement;
    final DataArray data;

    StatementCancelListener(DataArray data, Statement statement) {
        this.data = data;
        this.statement = statement;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            statement.cancel();
        } catch (SQLException sqlEx) {
        }
    }
}
