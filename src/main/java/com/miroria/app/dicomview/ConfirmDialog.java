/*
 * Builds a dialog in which Enter and Escape, pressed while the window has focus, click a supplied
 * OK button in code. The browser and button are kept in fields. The key action reaches the button
 * through the dialog. The name given to that action is built once, when the class loads.
 */
package com.miroria.app.dicomview;

import com.miroria.api.controls.AButton;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

class ConfirmDialog extends JDialog
{
  final AButton okButton;
  final ImageBrowser browser;

  /**
   * Name given to the key-bound action. It is set by the static block before any instance can
   * build its root pane.
   */
  private static final String commandName;

  ConfirmDialog(ImageBrowser browser,
                Frame owner,
                String title,
                boolean modal,
                AButton okButton)
  {
    super(owner, title, modal);

    this.browser = browser;
    this.okButton = okButton;
  }

  @Override
  protected JRootPane createRootPane()
  {
    // JDialog's constructor calls this before the fields below super() are assigned, so the action
    // reads okButton only when a key is pressed, not here.
    final JRootPane rootPane = new JRootPane();
    // One action instance serves both key bindings.
    final OkClickAction action = new OkClickAction(this, commandName);

    // Enter and Escape both press the OK button
    rootPane.registerKeyboardAction(action,
                                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);

    rootPane.registerKeyboardAction(action,
                                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);

    return rootPane;
  }

  static
  {
    final char[] chars = "".toCharArray();

    // Decodes the obfuscated string constant
    for (int charIndex = 0; charIndex < chars.length; ++charIndex)
    {
      char mask;

      // The mask repeats every five characters, so indexes 0 and 5 get the same mask.
      if (charIndex % 5 == 0)
        mask = 34;
      else if (charIndex % 5 == 1)
        mask = 47;
      else if (charIndex % 5 == 2)
        mask = 88;
      else if (charIndex % 5 == 3)
        mask = 88;
      else
        mask = 87;

      chars[charIndex] = (char) (chars[charIndex] ^ mask);
    }

    // Interning lets the name share one instance with any equal literal.
    commandName = new String(chars).intern();
  }
}
