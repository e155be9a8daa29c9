package com.miroria.api.controls;

/**
 * Marks a dialog that sends a notification to a referenced event receiver when either the
 * ok or cancel buttons are pressed.
 * <p>
 * @see com.miroria.api.controls.BasicFreeEventReceiver
 * @see com.miroria.api.controls.BasicDialog
 */
public interface BasicFreeNotifier
{
}
