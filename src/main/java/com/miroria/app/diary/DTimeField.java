package com.miroria.app.diary;

import com.miroria.api.controls.Messages;
import com.miroria.api.controls.OverwritableTextField;
import com.miroria.api.utils.ATime;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * A {@code DTimeField} is a component especially
 * designed for accepting a time of day.
 *
 */

public class DTimeField extends OverwritableTextField implements KeyListener {

    private static final long serialVersionUID = 8509856349728625290L;
    protected String  emptyText = "";
    protected ATime   time;
    protected ATime   earliest;
    protected ATime   latest;
    protected boolean allowNull;

    /**
     * Constructs a {@code DTimeField}.
     *
     * @param earliest
     *     earliest time to accept
     * @param latest
     *     latest time to accept
     * @param allowNull
     *     if {@code true} the field may be empty
     */

    public DTimeField(ATime earliest, ATime latest, boolean allowNull) {
        super(5);

        this.earliest  = earliest;
        this.latest    = latest;
        this.allowNull = allowNull;

        setColumns(5);
        setHorizontalAlignment(RIGHT);

        setDoubleBuffered(false);

        // Use text cursor.

        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        setSize(0, 0);

        // Set input verifier for validate and restore if invalid.

        setInputVerifier(new TimeFieldVerifier(this));

        addFocusListener(new TimeFieldFocusAdapter(this));

        // Add key listener to consume uncharacteristic input.

        addKeyListener(this);

    }

    /**
     * Check if overwrite mode is active.  This field always overwrites.
     *
     * @return
     *     {@code true}
     */

    @Override
    public boolean isOverwriting() {
        return true;
    }

    /**
     * Set block caret for overwriting field.
     */

    @Override
    protected void installOverwriteCaret() {
        super.setCaret(overwriteCaret);
    }

    /**
     * Constructs a {@code DTimeField}.
     */

    public DTimeField() {
        this(null, null, true);
    }

    /**
     * Sets the displayed time.
     *
     * @param time
     *     time to set
     */

    public void setTime(ATime time) {
        this.time = time;
        setText(this.time.toString());
    }

    /**
     * Gets the time. Note that the caller has no control over the
     * time returned by this method, and it may therefore be modified
     * by this component.
     *
     * @return
     *     the time
     */

    public ATime getTime() {
        return time;
    }

    /*
     * Keyboard event processing.  Digits and navigation keys pass,
     * delete, backspace and everything else is consumed.
     */

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DELETE && e.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
            if ((e.getKeyChar() >= 48 && e.getKeyChar() <= 57)
                    || e.getKeyCode() == KeyEvent.VK_TAB
                    || e.getKeyCode() == KeyEvent.VK_RIGHT
                    || e.getKeyCode() == KeyEvent.VK_LEFT
                    || e.getKeyCode() == KeyEvent.VK_UP
                    || e.getKeyCode() == KeyEvent.VK_DOWN
                    || e.getKeyCode() == KeyEvent.VK_SHIFT
                    || e.getKeyCode() == KeyEvent.VK_ENTER)
                return;
        }
        e.consume();
    }

    /*
     * Keyboard event processing.
     */

    @Override
    public void keyReleased(KeyEvent e) {
    }

    /*
     * Keyboard event processing.
     */

    @Override
    public void keyTyped(KeyEvent e) {
        if (e.getKeyCode() != KeyEvent.VK_DELETE && e.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
            if ((e.getKeyChar() >= 48 && e.getKeyChar() <= 57)
                    || e.getKeyCode() == KeyEvent.VK_TAB
                    || e.getKeyCode() == KeyEvent.VK_RIGHT
                    || e.getKeyCode() == KeyEvent.VK_LEFT
                    || e.getKeyCode() == KeyEvent.VK_UP
                    || e.getKeyCode() == KeyEvent.VK_DOWN
                    || e.getKeyCode() == KeyEvent.VK_SHIFT
                    || e.getKeyCode() == KeyEvent.VK_ENTER)
                return;
        }
        e.consume();
    }

    @Override
    public void replaceSelection(String content) {

        setSelectionEnd(getSelectionEnd());

        // Specific overwriting rules: a digit typed over the separator
        // keeps the separator in front of it.

        setCaretPosition(getSelectionStart());
        if (content != null && content.length() > 0 && Character.isDigit(content.charAt(0))
                && getCaretPosition() < getText().length()) {
            char c = getText().charAt(getCaretPosition());
            if (c == ':')
                content = ":" + content;
        }

        super.replaceSelection(content);
    }

    /*
     * Validate and apply time.
     */

    protected boolean validateAndApply() {

        // Remove all leading and trailing whitespace.

        String s = getText().trim();
        if (s.length() == 0) {
            if (allowNull)
                time = null;
            return false;
        }

        // Attempt parse.

        try {
            ATime value = ATime.valueOf(s);
            value.setLong(false);

            if (earliest != null && value != null && value.compare(earliest) < 0) {
                time = earliest;
                setText(time.toString());
                throw new Exception();
            }

            if (latest != null && value != null && value.compare(latest) > 0) {
                time = latest;
                setText(time.toString());
                throw new Exception();
            }

            time = value;
            setText(time.toString());
            return true;
        } catch (Exception e) {
            Messages.sound(1);
            return false;
        }
    }

    /**
     * Set minimum time to accept.
     *
     * @param earliest
     *     earliest time to accept
     */

    public void setEarliest(ATime earliest) {
        this.earliest = earliest;
    }

    /**
     * Set maximum time to accept.
     *
     * @param latest
     *     latest time to accept
     */

    public void setLatest(ATime latest) {
        this.latest = latest;
    }

    /**
     * Permit or disallow the field to be empty.
     *
     * @param allowNull
     *     if {@code true} the field may be empty
     */

    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

}
