/*
 * Runs a statement for a ResultFrame: it loads the SQL result into the frame's model and selects
 * the first row if there are any rows. On success it puts the frame on the owner's desktop pane.
 * On failure it closes the model instead, and in either case any message window is disposed at the
 * end.
 */
package com.miroria.app.query;

import java.sql.Statement;

import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;

class ResultLoadTask
        extends StatementThread {

    final JWindow msgWindow;
    final ResultFrame resultFrame;

    ResultLoadTask(ResultFrame resultFrame, Statement statement, String sql, JWindow msgWindow) {
        super(resultFrame,statement, sql);
        this.resultFrame = resultFrame;
        this.msgWindow = msgWindow;
    }

    @Override
    public void run() {
        // This load result decides the rest: true shows the frame, false closes the model without
        // showing it.
        boolean proceed = resultFrame.model.load(statement, sql);
        if (proceed) {
            int rc = resultFrame.model.getRowCount();
            if (rc > 0) {
                resultFrame.table.setRowSelectionInterval(0, 0);
            }
        }
        resultFrame.table.setOrientation();
        if (proceed) {
            JDesktopPane desktopPane = (JDesktopPane) resultFrame.owner.getParent();
            if (desktopPane != null) {
                desktopPane.add(resultFrame, JLayeredPane.MODAL_LAYER);
                try {
                    // Any exception from selecting is ignored, so the frame is still brought to
                    // the front and made visible.
                    resultFrame.setSelected(true);
                } catch (Exception exception) {
                }
                desktopPane.moveToFront(resultFrame);
                resultFrame.setVisible(true);
            }
        } else {
            resultFrame.model.close();
        }
        if (msgWindow != null) {
            msgWindow.dispose();
        }
    }
}
