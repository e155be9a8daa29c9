package com.miroria.api.controls;

/**
 * This interface receives the notifications of a dialog: when the ok or cancel buttons
 * are pressed, the dialog will send a notification to its receiver.
 * <p>
 * @see com.miroria.api.controls.BasicFreeNotifier
 * @see com.miroria.api.controls.BasicFreeDialog
 */
public interface BasicFreeEventReceiver
{
    /**
     * This event indicates that the OK button was pressed in the related dialog.
     *
     * @param n The dialog sending the notification
     */
    public abstract void okEvent(BasicFreeNotifier n);

    /**
     * This event indicates that the Cancel button was pressed on the related dialog.
     *
     * @param n The dialog sending the notification
     */
    public abstract void cancelEvent(BasicFreeNotifier n);
}
