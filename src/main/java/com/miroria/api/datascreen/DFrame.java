package com.miroria.api.datascreen;

import com.miroria.api.data.RecordTree;
import com.miroria.api.framework.MethodNotSupportedException;
import com.miroria.api.setup.UserAction;

import java.awt.Component;

/**
 * <B>DFrame</B> defines the minimal methods required of a DATAmax data entry
 * frame for it to be usable by the DS... package.
 */
public interface DFrame {
    /**
     * Returns the default RecordTree.
     *
     * @return <B>RecordTree</B> the default record tree.
     */
    RecordTree getRecordTree();

    /**
     * This routine is used to find out which component of the frame has the
     * current focus.
     *
     * @return the focused Component.
     */
    Component getFocusOwner();

    /**
     * Returns the (user-perceived) width of the current screen.
     *
     * @return integer representing the user-perceived width of the current
     *      screen.
     */
    int getUserWidth();

    /**
     * Checks data values on the screens.
     *
     * @return true if the values are valid.
     * @param validAll perform data validation on all screens.
     * @param showError whether errors are shown.
     */
    boolean CheckScreens(boolean validAll, boolean showError);

    /**
     * Moves to the given screen.
     *
     * @return true if the screen changed successfully.
     * @param block the block to which this screen belongs.
     * @param sequence the sequence to which this screen belongs.
     * @param data read data from Screen
     * @param screen the screen to move to.
     */
    boolean setSequence(int block, int sequence, boolean data, String screen);

    /**
     * Adds the RecordSummary to the DFrame and loads it.
     *
     * @return boolean which gives the result of this method.
     */
    boolean setSummary();

    /**
     * Returns the user action of this frame.
     *
     * @return  UserAction of this frame
     */
    UserAction getUserAction();

    /** This routine removes all buttons from the user screen.
     */
    boolean hideSequences();
    
    /** This routine change frame to read-only or edit mode
     *
     */
    void setReadOnly(boolean readOnly) throws  MethodNotSupportedException;
}
