/*
 * Cancels a JDBC statement when its button fires; it keeps the loader that created it together
 * with the statement to cancel.
 */
package com.miroria.app.audit2b;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.sql.Statement;

class StatementCancelListener implements ActionListener {

	StatementCancelListener(AuditDataLoader2 dl, Statement st) {
		dataLoader = dl;
		statement = st;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A failed cancel is ignored
		try {
			// Statement.cancel is called here on the event thread while another thread may still
			// be running the query.
			statement.cancel();
		} catch (SQLException ex) {
		}
	}

	final AuditDataLoader2 dataLoader;
	final Statement statement;
}
