/*
 * Prints a result frame's query: it builds a PagedQueryPrinter, gives it the frame's title and its
 * sql field, then opens the print dialog.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//print button listener

class PrintActionListener implements ActionListener {
	
	final ResultFrame owner;
	
	PrintActionListener(ResultFrame owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		QueryReportPrinter qp = new PagedQueryPrinter(this);
		qp.setTitle(owner.getTitle());
		qp.setSql(owner.sql);
		qp.PrintDialog();
	}
}
