/*
 * Forwards every action event to the request's onRecordChanged. It passes the record tree fixed at
 * construction, so the request can tell which tree the event belongs to.
 */
package com.miroria.app.interfaces.kryptor;

import com.miroria.api.data.RecordTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecordTreeActionListener implements ActionListener {
    final RecordTree tree;

    final Request request;

    RecordTreeActionListener(Request request, RecordTree tree) {
        this.request = request;

        this.tree = tree;
    }

    public void actionPerformed(ActionEvent e) {
        request.onRecordChanged(tree);
    }
}
