package com.miroria.api.datascreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

/**
 * The <B>DScreen</B> interface defines the methods required by a screen of the
 * DATAmax data entry program.
 */
public interface DScreen {

    /** The default background color.
     */
    public static final Color backgroundColor = new Color( 222,222,222 );

    /** Returns the currently active frame.
     *
     * @return DFrame the current frame.
     */
    DFrame getFrame();

    /**
     * Returns the <B>block</B> number of the screen.
     *
     * @return integer representing the block number of the screen.
     */
    int getBlock();

    /**
     * Returns the <B>sequence</B> number of the screen.
     *
     * @return integer representing the sequence number of the screen.
     */
    int getSequence();

    /**
     * Returns the container of this screen.
     *
     * @return Container the <B>Container</B> that this screen is in.
     */
    Container getParent();

    /**
     * Returns the most commonly used <B>Font</B> for this screen.
     *
     * @return Font the most commonly used <B>Font</B> for this screen.
     */
    Font getFont();

    /** This routine is called when this element gets the focus.
     *
     * @param c the <B>Component</B> which gained focus.
     */
    void CheckAll( Component c );

    /**
     * Checks data values on the given screen.
     *
     * @return the outcome of the checks, as a boolean value.
     * @param validAll if true, performs data validation.
     */
    boolean CheckScreen(boolean validAll);

    /**
     * Validates all data fields on the current screen.
     *
     * @return boolean the value returned by this routine.
     */
    boolean validateAll();

    /** Shows the chart of the given graph data source.
     *
     */
    void showGraph(GraphDataSource gds);

    /** Makes the given component visible on this screen.
     *
     * @param comp the component to show.
     */
    void setRectVisible( Component comp );

    /** Removes all remaining DataObservers from this screen.
     */
    public void removeDataUsers();

    /**
     * Validates this screen.
     */
    public void validate();
}
