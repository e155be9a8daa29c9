/*
 * Lets the user pick among exams that need validation and that the current user may validate, then
 * runs an access check before validation. getValidateActiveExams builds the set of candidate exam
 * indexes by walking every exam record of the tree. Callers pass that set to the constructor,
 * which shows it in a RecordTablePanel. On OK, the ticked rows are gathered and wrapped in an
 * ExamStateSession for the authentication manager. validateExams takes such a list of rows,
 * validates each row's exam, and saves the frame only if none failed.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.DataAccessController;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * QuickValidate dialog. 
 **/
public class QuickValidateDialog extends BasicDialog {
    /** Exams display table. */
    RecordTablePanel examPanel = null;
    /** Active tree. */
    RecordTree tree = null;
    /** Main data frame. */
    DataFrame frame = null;
    /** Exams to be validated. */
    HashSet<Integer> selectedExams = null;

    /**
     * examsToValidate is kept by reference as selectedExams and handed to the table panel, and the
     * title text comes from the resource bundle.
     */
    public QuickValidateDialog(DataFrame frame, HashSet<Integer> examsToValidate) {
        super(AGlobal.getFrame(), DataFrame.getResource().getString(strings[1]), true);
        this.tree = frame.recordTree;
        this.frame = frame;

        selectedExams = examsToValidate;
        examPanel = new com.miroria.app.datascreen.RecordTablePanel(this, tree, selectedExams);
        add(examPanel);
        examPanel.setFocusable(false);
        pack();

        // Focus goes to the OK button because the table panel was made non-focusable.
        ok.requestFocusInWindow();
    }

    /**
     * Get the set of exam (indexes) that can be validated,
     * Having started with the set of exams that needs validation.
     **/
    public static HashSet<Integer> getValidateActiveExams(RecordTree tree, HostSystem host) {
        HashSet<Integer> exams = new HashSet<Integer>();
        // A null tree yields an empty set rather than an exception.
        if (tree == null) {
            return exams;
        }
        int noOfExams = tree.getRecordCount(strings[0]);
        // The current exam record is saved so the finally block can restore it after the loop
        // moves it.
        int oldRec = tree.getCurrentRecord(strings[0]);
        boolean accessExists = true;

        // Without a host the tree is never moved, and every exam that needs validation is
        // accepted.
        if (host != null) {
            tree.setTempFire(false);
        }
        try {
            for (int iExam = 0; iExam < noOfExams; iExam++) {

                boolean needs = DataAccessController.getDataController().validationEnabledForExam(tree, iExam);
                if (needs) {
                    // This is reset for each exam so that a denial for one exam does not carry
                    // over to the next.
                    accessExists = true;
                    // Determine if the current access rights allow us to validate the exam.
                    if (host != null) {
                        // canValidateExam reads the tree, so the exam must be made current first.
                        tree.setCurrentRecord(strings[0], iExam);
                        accessExists = host.canValidateExam(tree);
                    }
                    if (accessExists) {
                        exams.add(iExam);
                    }
                }
            }
        }
        catch (Throwable t) {
            // Any failure stops the scan, but the exams added so far are still returned.
            t.printStackTrace();
        }
        finally {
            if (host != null) {
                tree.setCurrentRecord(strings[0], oldRec);
                tree.setTempFire(false);
            }
        }
        return exams;
    }

    @Override
    public void onOK() {
        // Get the list of Arraylists.
        Iterator iter = examPanel.getExamListState().iterator();
        // Column 0 of each row holds the tick-box value, and only ticked rows are kept.
        ArrayList<ExamRow> validatedExams = new ArrayList<ExamRow>();
        while (iter.hasNext()) {
            ExamRow row = (ExamRow) iter.next();
            Boolean selected = (Boolean) row.rowValues.get(0);
            if (!selected.booleanValue()) {
                continue;
            }
            validatedExams.add(row);
        }
        // If nothing is ticked there is no authentication prompt, and the dialog closes either way
        // through super.onOK.
        if (validatedExams.size() > 0) {
            // If there are any exams to be validated, go through the security.
            com.miroria.api.setup.authentication.AuthenticationMngr authMngr = com.miroria.api.setup.authentication.AuthenticationMngr.getAuthMngr();
            ExamStateSession session = new ExamStateSession(this, validatedExams);
            // The selected rows travel inside the session object, passed with an interaction
            // object built from two resource strings and an AccessFilter for this dialog.
            authMngr.checkAccessAuthenticate(com.miroria.api.utils.AGlobal.getCurrentUser(),
                    22,
                    session,
                    AGlobal.getAuthenticationProvider()
                            .getAuthenticationInteractionObject(
                                    DataFrame.getResource().getString(strings[2]),
                                    DataFrame.getResource().getString(strings[3]),
                                    new AccessFilter(this)));
        }
        super.onOK();
    }

    /**
     * Validate the exams in the specified list.
     **/

    final void validateExams(ArrayList<ExamRow> validatedExams) {
        boolean failure = false;
        Iterator iter = validatedExams.iterator();
        while (iter.hasNext()) {
            ExamRow row = (ExamRow) iter.next();
            // Column 2 holds a one-based exam number, so a row showing 3 passes index 2 to
            // validateExam.
            Integer iIndex = (Integer) row.rowValues.get(2);
            iIndex = iIndex.intValue() - 1;
            try {
                DataAccessController.getDataController().
                        validateExam(tree, AGlobal.getCurrentUser().getUserName(), iIndex);
            }
            catch (Throwable e) {
                // A failing exam is logged and the loop moves on, so later exams are still
                // validated.
                MiroriaLogger.log(Level.SEVERE, strings[4], e);
                failure = true;
            }
        }
        // The frame is saved only when no exam threw; an empty list also leads to a save.
        if (!failure) {
            frame.save(false);
        }
    }


    @Override
    public Dimension getPreferredSize() {
        // The dialog asks for a fixed size whatever the table holds.
        return new Dimension(360, 400);
    }

    private static final String[] strings;

    static {
        // Each entry is rebuilt at class load by XOR of each char with mask[i % 5] and then
        // interned, and strings is assigned only after all five are built.
        final String[] tmp = new String[5];
        final String[] encoded = new String[]{"", "", "", "", ""};
        char mask[] = {'y', 'U', 'p', ' ', 'N'};
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            for (int i = 0; i < c.length; i++) {
                c[i] ^= mask[i % mask.length];
            }
            tmp[n] = new String(c).intern();
        }
        strings = tmp;
    }

}
