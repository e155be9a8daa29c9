package com.miroria.api.datascreen;

import javax.swing.JComponent;

/**
 * This class represents a data item. Each data item contains components for
 * the entry of one data item.
 */
public class DSDataItem {
    /**
     * Holds value of property hidden.
     */
    private boolean hidden;
    /** The component making up the data
     * entry part of the data item.
     */
    public JComponent component;

    /** The caption for this data item.
     */
    public ALabel captionLabel;

    public ALabel valueLabel;

    /** The (full) title of the data item.
     */
    public String title;

    /** The row of this data field.
     */
    public int row;

    /** The column in the screen.
     */
    public int column;

    /** The title of the data field, which may be
     * shortened to save space.
     */
    public String text;

    /** The tooltip for the data field.
     */
    public String tooltip;

    /** The expression that decides whether the field can be changed.
     */
    public String editCondition;

    /** The unit to use in the field.
     */
    public String unitText;

    /** Format to use in the field.
     */
    public String format;

    /** Key for the field.
     */
    public String key;

    /** Width of the field, in pixels.
     */
    public int width;

    /**
     * Height of the field, in pixels.
     */
    public int height;

    /** X offset of the caption on the frame.
     */
    public int x;

    /** Y offset of the caption.
     */
    public int y;

    /**
     * A convenience constructor.
     *
     * @param component the actual component which fulfils this task.
     */
    public DSDataItem(JComponent component) {
        this.component = component;
        }

    /**
     * A convenience constructor.
     *
     * @param component the actual component which fulfils this task.
     * @param captionLabel the descriptive label of this component.
     * @param valueLabel the label for computed fields
     */
    public DSDataItem(JComponent component, ALabel captionLabel, ALabel valueLabel) {
        this.component = component;
        this.captionLabel = captionLabel;
        this.valueLabel = valueLabel;
    }

    /**
     * Getter for property hidden.
     *
     * @return Value of property hidden.
     */
    public boolean isHidden() {
        return this.hidden;
        }

    /**
     * Setter for property hidden.
     *
     * @param hidden New value of property hidden.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        }
}
