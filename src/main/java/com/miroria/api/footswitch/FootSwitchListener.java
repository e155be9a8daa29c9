/*
 * A foot switch listener is an ActionListener, so it receives its presses as ActionEvents.
 */
package com.miroria.api.footswitch;

import java.awt.event.ActionListener;

public interface FootSwitchListener extends ActionListener {
}
