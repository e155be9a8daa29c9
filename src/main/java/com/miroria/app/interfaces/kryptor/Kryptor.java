/*
 * Adapts the kryptor tools to the LabInterface contract. Sending an order opens a Request window
 * bound to the record's attributes. Requesting results runs a Result scan, shows it and copies
 * each accepted "name;value" line into the RecordTree. It then marks the record with doneKey. Both
 * send and request are always allowed, and peeking always reports no results.
 */
package com.miroria.app.interfaces.kryptor;

import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.LabInterface;

public class Kryptor implements LabInterface {

    /**
     * Attribute key stored with the value 1 once results have been copied into a record.
     */
    private static final String doneKey;

    // Decodes the obfuscated string constant.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int end = length;
        char[] buffer = chars;
        int phase;
        if (length == 1) {
            phase = 0;
        } else {
            phase = 1;
        }
        String value;
        while (true) {
            if (phase == 0) {
                char[] work = buffer;
                int at = pos;
                while (true) {
                    char c = work[at];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 107;
                            break;
                        case 1:
                            key = 88;
                            break;
                        case 2:
                            key = 110;
                            break;
                        case 3:
                            key = 30;
                            break;
                        default:
                            key = 114;
                            break;
                    }
                    work[at] = (char) (c ^ key);
                    pos++;
                    if (end != 0) {
                        break;
                    }
                    work = buffer;
                    at = end;
                }
                phase = 1;
                continue;
            }
            if (end <= pos) {
                value = new String(buffer).intern();
                break;
            }
            phase = 0;
        }
        doneKey = value;
    }

    @Override
    public boolean canSendOrder(RecordTree attrs) {
        return true;
    }

    @Override
    public boolean canRequestResults(RecordTree attrs) {
        return true;
    }

    @Override
    public boolean peekResults(RecordTree attrs) {
        return false;
    }

    @Override
    public boolean sendOrder(RecordTree attrs) {
        // The window is only shown here, and true is returned whatever the user then does in it.
        new com.miroria.app.interfaces.kryptor.Request(attrs).setVisible(true);
        return true;
    }

    @Override
    public boolean requestResults(RecordTree attrs) {
        boolean l = Setup.l;
        boolean res = false;
        Result r = new Result();
        // If the scan reports nothing, false is returned without building or showing the result
        // window.
        res = r.scan(attrs);
        if (!l && res) {
            r.buildResult();
            r.setVisible(true);
            // A cancelled dialog makes the method return false and leaves the attributes
            // untouched.
            res = r.isCancelled();
            if (!res) {
                for (String s : r.getResults()) {
                    // Each entry is split at its first ';'. Entries with no ';' or a leading one
                    // (colon <= 0) are skipped; "weight;12.5" gives the name "weight" and the text
                    // "12.5".
                    int colon = s.indexOf(';');
                    if (l || colon > 0) {
                        String propName = s.substring(0, colon);
                        String propType = Dictionary.getType(propName);
                        // When Dictionary reports an empty type, the text after ';' is stored
                        // under the name.
                        if (!l && propType.equals("")) {
                            attrs.store(propName, s.substring(colon + 1), null);
                        }
                        if (propType.equals("")) {
                            attrs.store(propName, Double.parseDouble(s.substring(colon + 1)), null);
                        }
                    }
                    if (l) {
                        break;
                    }
                }
                if (l) {
                    attrs.store(doneKey, 1, null);
                } else if (attrs.get(doneKey, null) == null) {
                    attrs.store(doneKey, 1, null);
                }
                // A completed, uncancelled copy reports success.
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }
}
