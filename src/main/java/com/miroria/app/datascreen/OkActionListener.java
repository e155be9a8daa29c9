/*
 * Handles the OK action of a case selector and then closes it. It first chooses a case by one of
 * three boxes. The last existing record or the table's selected row goes through prepareCase.
 * Otherwise, after a case-type license check, a new record is added and stamped with date and
 * type, and history can be copied into it. Next, if the records hold no exam and a property allows
 * it, an exam record timestamped now may be added. Finally the selector loads its case type and is
 * disposed.
 */
package com.miroria.app.datascreen;

import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ATime;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

class OkActionListener implements ActionListener {

    /**
     * Source of the boxes, table, records and frameHelper read here; its caseSelected flag is set
     * on every OK press.
     */
    final CaseSelector caseSelector;
    private static final String[] strings;

    // Decodes the XOR-encoded string table.
    static {
        String[] decoded = new String[5];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        outer:
        while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int mode = chars.length;
            int pos = 0;
            int end = mode;
            char[] buffer = chars;
            if (mode == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key for each character is picked by pos % 5 from a five-value cycle,
                        // as in the loop's XOR step.
                        switch (pos % 5) {
                            case 0:
                                key = 38;
                                break;
                            case 1:
                                key = 39;
                                break;
                            case 2:
                                key = 114;
                                break;
                            case 3:
                                key = 110;
                                break;
                            default:
                                key = 76;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        } else {
                            work = buffer;
                            at = end;
                        }
                    }
                    mode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String value = new String(buffer).intern();
                    int remaining = end;
                    // The first pass has current -1, so default fills slot 0; case k fills slot
                    // k+1, and case 3 fills slot 4 and publishes the table.
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            break;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            break;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            break;
                        case 3:
                            target[index] = value;
                            strings = decoded;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            break;
                    }
                    continue outer;
                } else {
                    mode = 0;
                }
            }
        }
    }

    Dialog dialog;
    DataFrame frame;

    /**
     * Keeps the dialog used as parent for license prompts and the frame whose record tree the host
     * system checks.
     */
    public OkActionListener( CaseSelector caseSelector, Dialog dialog, DataFrame frame ) {
        this.caseSelector = caseSelector;
        this.dialog = dialog;
        this.frame = frame;
    }

    @Override
    public void actionPerformed( ActionEvent evt ) {
        boolean flag = DataFrame.flowFlag;
        // Set before any branch; only a failed license check clears it again.
        caseSelector.caseSelected = true;
        int selected = caseSelector.singleCaseBox.isSelected() ? 1 : 0;
        CaseSelector selector;
        counted:
        {
            chosen:
            {
                if (!flag) {
                    if (selected != 0) {
                        // caseCount - 1 is the index of the last existing case; prepareCase's
                        // set-file result is ignored, and only its read-only side effect on the
                        // frame matters here.
                        caseSelector.frameHelper.prepareCase(dialog, caseSelector.caseCount - 1, caseSelector.records);
                        if (!flag) {
                            break chosen;
                        }
                    }
                    selected = caseSelector.multipleCasesBox.isSelected() ? 1 : 0;
                }
                if (!flag) {
                    if (selected != 0) {
                        // The table's selected row is used directly as the record index.
                        caseSelector.frameHelper.prepareCase(dialog, caseSelector.caseTable.getSelectedRow(), caseSelector.records);
                        if (!flag) {
                            break chosen;
                        }
                    }
                    selected = caseSelector.licensedCaseBox.isSelected() ? 1 : 0;
                }
                if (flag) {
                    break counted;
                }
                if (selected != 0) {
                    CaseTypes caseType = (CaseTypes) caseSelector.caseTypeBox.getSelectedItem();
                    // A denied license clears caseSelected and returns without disposing, so the
                    // selector stays open for another choice.
                    selected = caseSelector.frameHelper.checkCaseTypeLicense(dialog, caseType) ? 1 : 0;
                    if (!flag) {
                        if (selected == 0) {
                            caseSelector.caseSelected = false;
                            return;
                        }
                        // An addRecord result of 0 ends the action with the selector still open.
                        selected = caseSelector.records.addRecord(OkActionListener.strings[0]);
                    }
                    if (!flag) {
                        if (selected == 0) {
                            return;
                        }
                        // The new record is made current at index caseCount, one past the index
                        // caseCount - 1 treated above as the last existing case. Example: with
                        // caseCount 3, the last case is 2 and the new one is 3.
                        caseSelector.records.setCurrentRecord(OkActionListener.strings[0], caseSelector.caseCount);
                        // Stamps the new record with the current date, then with the numeric type
                        // of the chosen CaseTypes entry.
                        caseSelector.records.store(OkActionListener.strings[2], new Date(), null);
                        caseSelector.records.store(OkActionListener.strings[1], CaseTypes.getType(caseType), null);
                        selected = caseSelector.customCaseBox.isSelected() ? 1 : 0;
                    }
                    if (flag) {
                        break counted;
                    }
                    if (selected != 0) {
                        // Passes the previous last index caseCount - 1, so history comes from the
                        // case just before the new one.
                        caseSelector.records.copyHistory(caseSelector.caseCount - 1);
                    }
                }
            }
            selector = caseSelector;
            if (flag) {
                selector.dispose();
                return;
            }
            // selected now holds the exam record count; only a count of 0 leads into the exam
            // block.
            selected = selector.records.getRecordCount(OkActionListener.strings[3]);
        }
        exam:
        {
            if (selected == 0) {
                // The property defaults to false, so exams are added only when it is explicitly
                // enabled.
                boolean addExam = AProperties.getBool(OkActionListener.strings[4], false);
                if (!flag) {
                    if (!addExam) {
                        break exam;
                    }
                    addExam = true;
                }
                boolean canAdd = addExam;
                // With no host system, canAdd stays true; otherwise the host system decides from
                // the frame's record tree.
                HostSystem hostSystem = AGlobal.getHostSystem();
                if (!flag) {
                    if (hostSystem != null) {
                        hostSystem = AGlobal.getHostSystem();
                        canAdd = hostSystem.canAddExam(frame.getRecordTree());
                    }
                } else {
                    canAdd = hostSystem.canAddExam(frame.getRecordTree());
                }
                // A true result from the access check with code 25 blocks adding the exam,
                // whatever the host system allowed.
                boolean checkCurrentUserAccess = AGlobal.checkCurrentUserAccess(25);
                if (!flag) {
                    if (checkCurrentUserAccess) {
                        canAdd = false;
                    }
                    checkCurrentUserAccess = canAdd;
                }
                if (!flag && checkCurrentUserAccess) {
                    // The exam time is set before the exam record is added.
                    caseSelector.records.setExamTime(new ATime(false).toString());
                    caseSelector.records.addRecord(OkActionListener.strings[3]);
                }
            }
        }
        // The layout is cleared before loadCaseType runs, and the selector is disposed only
        // afterwards.
        caseSelector.getContentPane().setLayout(null);
        caseSelector.loadCaseType();
        selector = caseSelector;
        selector.dispose();
    }
}
