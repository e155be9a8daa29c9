/*
 * Lab interface that only requests results: canRequestResults reports true, while canSendOrder,
 * peekResults and sendOrder report false. requestResults shows a Request window for the record
 * tree and turns its cancel state into the result. Any exception goes to ErrorReport under
 * errorTag and gives false.
 */
package com.miroria.app.interfaces.lifecycle;

import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.LabInterface;
import com.miroria.api.utils.ErrorReport;

public class LifeCycle implements LabInterface {
    private static final String errorTag;

    @Override
    public boolean canSendOrder(RecordTree r) {
        return false;
    }

    @Override
    public boolean canRequestResults(RecordTree r) {
        return true;
    }

    // Methods
    @Override
    public boolean peekResults(RecordTree r) {
        return false;
    }

    @Override
    public boolean sendOrder(RecordTree r) {
        return false;
    }

    @Override
    public boolean requestResults(RecordTree r) {
        try {
            Request gui = new Request(r);
            gui.setVisible(true);
            boolean b = gui.isCancelled();
            // With skipChecks off, the result is true when the window was not cancelled; with it
            // set, isCancelled is returned as is.
            if (!LCMessage.skipChecks)
                b = !b;
            return b;
        } catch (Exception e) {
            ErrorReport.process(e, errorTag);
            return false;
        }
    }

    // Decodes the XOR-obfuscated error tag
    static {
        char[] rt = "".toCharArray();
        for (int i = 0; i < rt.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 0x1f; break;
                case 1: key = 0x6f; break;
                case 2: key = 0x4c; break;
                case 3: key = 0x14; break;
                default: key = 0x6a; break;
            }
            rt[i] = (char) (rt[i] ^ key);
        }
        errorTag = new String(rt).intern();
    }
}
