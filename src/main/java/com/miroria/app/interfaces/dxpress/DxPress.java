/*
 * Connects the host framework to a lab system for fetching results only: canSendOrder and
 * sendOrder always return false, while canRequestResults always returns true. peekResults reads a
 * value from the record tree and asks Request.peek whether the database holds a matching row.
 * requestResults opens a Request dialog and derives its answer from the dialog's cancelled state.
 * The recordKey key and the shared Request.launchCount decide what the peek and request paths
 * return.
 */
package com.miroria.app.interfaces.dxpress;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.LabInterface;

/**
 * The <i>DxPress</i> interface requests laboratory results for the current record.
 */
public class DxPress implements LabInterface {
    /**
     * Tree key read by peekResults, built once when the class loads.
     */
    private static final String recordKey = decode("");
    public DxPress() { }

    @Override
    public boolean canSendOrder(RecordTree tree) {
        return false;
    }

    @Override
    public boolean canRequestResults(RecordTree tree) {
        return true;
    }

    @Override
    public boolean peekResults(RecordTree tree) {
        Variable variable = tree.get(recordKey, null);
        return (variable == null && Request.launchCount == 0) ? false : Request.peek(variable.toString());
    }

    @Override
    public boolean sendOrder(RecordTree tree) {
        return false;
    }

    @Override
    public boolean requestResults(RecordTree tree) {
        // The constructor fills and lays out the dialog; isCancelled is read right after
        // setVisible returns.
        Request request = new Request(tree);
        request.setVisible(true);
        boolean cancelled = request.isCancelled();
        return (Request.launchCount == 0) ? !cancelled : cancelled;
    }

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String encoded) {
        // Undoes a position-based XOR: each char is XORed with one of five masks picked by index %
        // 5, so a 7-char string uses the masks for positions 0, 1, 2, 3, 4, 0, 1.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 85;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 48;
                    break;
                case 3:
                    mask = 46;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[index] ^= mask;
        }
        // Interning returns the pooled instance, so equal decoded constants share one String
        // object.
        return new String(chars).intern();
    }
}
